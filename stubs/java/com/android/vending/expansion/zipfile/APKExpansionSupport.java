// Stand-in for the Play APK Expansion zip file library: opens the app's main and patch
// expansion files as one ZipResourceFile.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    private APKExpansionSupport() {
    }

    /**
     * The main and patch .obb files for these version codes that exist at their save paths,
     * as one ZipResourceFile (the patch looked in first); null when neither exists.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion,
            int patchVersion) throws IOException {
        // Unlike the library, this stub neither checks that external storage is mounted nor skips
        // a version code of 0.
        List<String> paths = new ArrayList<String>();
        String main = Helpers.generateSaveFileName(ctx,
                Helpers.getExpansionAPKFileName(ctx, true, mainVersion));
        if (new File(main).exists()) {
            paths.add(main);
        }
        String patch = Helpers.generateSaveFileName(ctx,
                Helpers.getExpansionAPKFileName(ctx, false, patchVersion));
        if (new File(patch).exists()) {
            paths.add(patch);
        }
        if (paths.isEmpty()) {
            return null;
        }
        return new ZipResourceFile(paths.toArray(new String[paths.size()]));
    }
}
