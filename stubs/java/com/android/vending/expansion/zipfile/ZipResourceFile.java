// Stand-in for the Play APK Expansion zip file library: reads entries from a set of zip
// files, later files (the patch) taking precedence over earlier ones (the main file).
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final List<ZipFile> mZipFiles = new ArrayList<ZipFile>();

    /** Opens the zip files, main first, then patch. */
    public ZipResourceFile(String... zipFileNames) throws IOException {
        // The library's constructor takes one file and adds patches with addPatchFile; this stub
        // takes all the files at once.
        for (String name : zipFileNames) {
            mZipFiles.add(new ZipFile(name));
        }
    }

    /** The stream of the entry at assetPath from the last file that has it, or null. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (int i = mZipFiles.size() - 1; i >= 0; i--) {
            ZipFile zip = mZipFiles.get(i);
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry != null) {
                return zip.getInputStream(entry);
            }
        }
        return null;
    }
}
