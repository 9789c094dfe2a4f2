/*
 * Copies one packaged asset at a time into the per-version extraction folder and answers its path.
 * getLoadedDestinationForAsset runs extractApkAsset first, so callers that only want a path still
 * get a file on disk. The folder comes from Z2AndroidAppInfo, so that class must already hold a
 * context before either method runs.
 */
package com.peltania.z2common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts the app's own assets into the extracted bundle asset folder of this version code, where
 * native code, Z2Plist and Z2AndroidContentProvider read them as plain files.
 */
public class Z2AndroidAssetLoader {

    /**
     * Copies the asset name into Z2AndroidAppInfo.getExtractedBundleAssetDirectory(). A file
     * already extracted for this version code is kept; a failed copy leaves no file behind.
     */
    public static void extractApkAsset(String name) {
        File dir = Z2AndroidAppInfo.getExtractedBundleAssetDirectory();
        File destination = new File(dir, name);
        // Any file already at this path counts as extracted, even one that other code wrote there.
        // The loader test relies on this to keep a hand-written plist.
        if (destination.exists()) {
            return;
        }
        // The folder must exist before the FileOutputStream below opens, or the copy fails with an
        // IOException.
        dir.mkdirs();
        try {
            InputStream in = Z2AndroidAppInfo.getContext().getAssets().open(name);
            try {
                OutputStream out = new FileOutputStream(destination);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at the end of the asset, which ends the loop; with an
                    // 8192-byte buffer it never returns 0 while data remains.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Z2Log.error("Could not extract asset " + name + ": " + e);
            // Removing the partial file matters, because the exists check above would otherwise
            // keep a truncated copy forever.
            destination.delete();
        }
    }

    /**
     * Extracts the asset if needed and answers the extracted file's absolute path.
     */
    public static String getLoadedDestinationForAsset(String name) {
        extractApkAsset(name);
        return new File(Z2AndroidAppInfo.getExtractedBundleAssetDirectory(), name).getAbsolutePath();
    }
}
