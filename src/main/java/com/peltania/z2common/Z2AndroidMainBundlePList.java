/*
 * Extracts MainBundleInfo.plist from the APK once per session and serves its entries as strings.
 */
package com.peltania.z2common;

import java.util.Map;

public class Z2AndroidMainBundlePList {

	private static Map<String, Object> plist;
	
    public static void startSession() {
    	
    	//Extract MainBundleInfo.plist from the APK and load its properties
    	Z2Log.info("Extracting MainBundleInfo.plist");
    	Z2AndroidAssetLoader.extractApkAsset("MainBundleInfo.plist");

    	
    	Z2Plist z2plist = new Z2Plist(Z2AndroidAppInfo.getExtractedBundleAssetDirectory().getAbsolutePath() + "/MainBundleInfo.plist");
    	plist = z2plist.getProperties();    	
    }
    
	/**
	 * startSession must run first, or plist is null; a missing key gives null and a non-string
	 * value fails the cast.
	 */
	public static String get(String key)
	{
		return (String)plist.get(key);
	}    
}
