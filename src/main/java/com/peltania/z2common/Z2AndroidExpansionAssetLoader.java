package com.peltania.z2common;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class for loading assets from the main APK Expansion zip matching the app's version code
 */
public class Z2AndroidExpansionAssetLoader {
	/**
     * The ZipResourceFile used by the loader
     */
    ZipResourceFile mExpansionFile;
	
	/**
	 * Constructor
	 */
	Z2AndroidExpansionAssetLoader() {
		// Opens the main and patch expansion files for the same version code. On failure
		// mExpansionFile stays null, so openAsset returns null.
		try {
			int versionCode = Z2AndroidAppInfo.getVersionCode();
	        mExpansionFile =
	                APKExpansionSupport.getAPKExpansionZipFile(Z2AndroidAppInfo.getContext(), versionCode, versionCode);
            if (mExpansionFile == null) {
            	Z2Log.info("mExpansionFile is null for Z2AndroidExpansionAssetLoader with versionCode: " + versionCode);
            }
            
		} catch (Exception ex) {
			Z2Log.info("Could not open/load expansion file for version" + Z2AndroidAppInfo.getVersionCode());
		}
	}
	
	public boolean expansionFileExists() {
		     // Passing true selects the main expansion file name. This checks only that the file
		     // is at its save location, not whether the constructor could open it.
		     String filename = Helpers.getExpansionAPKFileName(Z2AndroidAppInfo.getContext(), true, Z2AndroidAppInfo.getVersionCode());
		     Z2Log.info("expansionFileExists filename is " + filename);
		     String absPathNewFile = Helpers.generateSaveFileName(Z2AndroidAppInfo.getContext(), filename);
		    File f = new File(absPathNewFile);
		    return f.exists();         
	}
	
	/**
	 * Returns an open InputStream for the asset in the expansion file, or null if no expansion file was loaded
	 * @throws IOException if there was an error reading it
	 */
	public InputStream openAsset(String assetPath) throws IOException {
		return (mExpansionFile != null) ? mExpansionFile.getInputStream(assetPath) : null;
	}
}
