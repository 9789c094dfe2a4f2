/*
 * Holds process-wide static state that the game activity fills in and native code reads back
 * through JNI: the context, activity, GL handle, version code and launch URI. provideAndroidParams
 * is the main entry point. It reads the display metrics, creates the external bundle, internal
 * data, cache and versioned extract directories, and pushes each path, the version code, language,
 * dpi and device identifiers to native setters. Most helpers dereference mContext or activity, so
 * setContext and setActivity must run first. Resource lookups swallow exceptions and return null,
 * and isAndroidEmulator caches its answer in a static int.
 */
package com.peltania.z2common;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

import junit.framework.Assert;

/**
 * Static application state and helpers shared between Java and native code.
 *
 */
public class Z2AndroidAppInfo {
	//For caching the isEmulator check
	private static int cached_isEmulator = -1;
	
    /**
     * Set only by setActivity. getPlatformSpecific, getExternalCacheDirectory and
     * provideAndroidParams dereference it, so they need it set beforehand.
     */
    private static Z2AndroidGameActivity activity = null;
    /**
     * Shared context behind most helpers here, including getPackageName and the resource-lookup
     * overloads that take no context.
     */
    private static Context mContext = null;
    public static void setContext(Context context) {
    	mContext = context;
    }
    public static Context getContext() { return mContext; }
    
    /**
     * Holds the thread started by setupStdErrPipeThread; calling setup again replaces this
     * reference and starts a second thread.
     */
    private static Thread mStdErrPipeThread = null;
    
    private static Uri mLaunchUri = null;
    public static void setLaunchUri(Uri u) { mLaunchUri = u; }
    public static Uri getLaunchUri() { return mLaunchUri; }  
    
    /**
     * Returns the package name of the application.
     * 
     * @return The package name of the application.
     */
    public static String getPackageName() {
                return mContext.getPackageName();
    }
    
    /**
     * Runs pending finalizers, then ends the whole process with status 0, so control never comes
     * back to the caller.
     */
    public static void killApp() {
    	System.runFinalization();
        System.exit(0);
    }
    
    /**
     * Stays 0 until setVersionCode runs. Its text names the extract subfolder and it is also sent
     * to native code, so set it before provideAndroidParams.
     */
    private static int mVersionCode = 0;
    public static void setVersionCode(int versionCode) { mVersionCode = versionCode; }
    public static int getVersionCode() { return mVersionCode; }
    
    /**
     * Parsed once at class load from the SDK string, e.g. "11" gives 11. The >= test in
     * getIsSdkAboveHoneycomb counts level 11 itself as above Honeycomb.
     */
    private static int mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
	
	public static int getSdkVersion() { return mSdkVersion; }
	
	public static boolean getIsSdkAboveHoneycomb() { return mSdkVersion >= Build.VERSION_CODES.HONEYCOMB; }
    
    private static GL10 gl = null;
    public static void setGL(GL10 glInput) { gl = glInput; }
    public static GL10 getGL() { return gl; }
    
    public static void setActivity(Z2AndroidGameActivity activityInput) { activity = activityInput; }
    public static Z2AndroidGameActivity getActivity() { return activity; }
    
    /**
     * Runs the native pipeSTDERRtoLogcat on its own thread, so the caller is not held up while
     * native stderr is forwarded to logcat.
     */
    public static void setupStdErrPipeThread() {
		mStdErrPipeThread = new Thread() {
			public void run() {
				//forward stderr messages to android logcat
				pipeSTDERRtoLogcat();
			}
		};
		mStdErrPipeThread.start();
    }
    
    public static void terminateStdErrPipeThread() {
		Assert.assertNotNull(mStdErrPipeThread);
		//TODO: terminate / cleanup native-allocated stuff...
    }
    
    public static native void pipeSTDERRtoLogcat();
    
    ///////////////////////////////////////
    //EXTERNAL C++ (JNI) METHOD CALLS
    ///////////////////////////////////////
	public static native void onUserLeaveHintNative();
    /**
     * Each native setter below receives one value; provideAndroidParams is the caller that feeds
     * them during startup.
     */
    public static native void receiveVersionCode(int versionCode);
    public static native void receiveLanguageCode(String languageCode);
    public static native void receiveDpi(int dpi);
    public static native void setExternalBundlePath(String path);
    public static native void setExternalCachePath(String path);
    public static native void setInternalDataPath(String path);
    public static native void setExtractedBundleAssetPath(String path);
    ///////////////////////////////////////
    //END EXTERNAL C++ (JNI) METHOD CALLS
    ///////////////////////////////////////
    
    ///////////////////////////////////////
    //BEGIN JAVA MISC COMMON METHOD DEFINITIONS
    ///////////////////////////////////////
    public static void log(String str) {
    	Z2Log.info(str);
    }
    /**
     * Delegates to the activity, so setActivity must have run or this dereferences null.
     */
    public static Z2AndroidPlatformSpecific getPlatformSpecific() {
    	return activity.getPlatformSpecific();
    }
    //The variant taking a context can be used when getContext() isn't set up
    public static String getResourceString(String name) { return getResourceString(name, mContext); }
    /**
     * Resolves the name as a string-type identifier in the context's own package, then fetches the
     * text. An unknown name gives id 0, which makes getString throw a not-found exception; that is
     * printed and null is returned.
     */
    public static String getResourceString(String name, Context context) {
            String s = null;
            try {
                   s = context.getResources().getString(getResourceIdentifier(name, "string", context));
            } catch (Exception ex) {
                   ex.printStackTrace();
            }
            return s;
    }
    public static Integer getResourceIdentifier(String name, String type) { return getResourceIdentifier(name, type, mContext); }
    /**
     * Returns the id from Resources.getIdentifier for the context's package, which is 0 for an
     * unknown name. It returns null only if the lookup itself throws.
     */
    public static Integer getResourceIdentifier(String name, String type, Context context) {
             Integer res = null;
             try {
                      Resources resources = context.getResources();
                      String packageName = context.getPackageName();
                      res = resources.getIdentifier(name, type, packageName);
             } catch (Exception ex) {
                      ex.printStackTrace();
             }
             return res;
    }
    
    /**
     * Builds <external storage>/<package name>. This only forms the path; callers such as
     * provideAndroidParams run mkdirs themselves.
     */
    public static File getExternalBundleDirectory() {
		File extDirectory = Environment.getExternalStorageDirectory();
		String packName = getContext().getPackageName();
		return new File(extDirectory, packName);
    }
    
    /**
     * Nests a folder named after the package inside the app's private files directory. The extract
     * tree and the disk-space check both hang off this path.
     */
    public static File getInternalDataDirectory() {
		File internalDirectory = mContext.getFilesDir();
		String packName = getContext().getPackageName();
		return new File(internalDirectory, packName);
    }
    
    /**
     * Turns mVersionCode into decimal text, e.g. 42 becomes "42". This string is the one subfolder
     * name under extract/ that setupExtractedBundleAssetDirectory keeps.
     */
    public static String getVersionString() {
    	String versionString = "";
    	try { versionString = Integer.toString(mVersionCode);  }
		catch (Exception ex) { }
    	return versionString;
    }
    
    
    public static File getExtractedBundleAssetRootDirectory() {
            return new File(getInternalDataDirectory(), "extract");
    }
    
    /**
     * Gives <internal data>/extract/<version>, e.g. version 42 yields .../extract/42.
     */
    public static File getExtractedBundleAssetDirectory() {
            String versionString = getVersionString();
            return new File(getExtractedBundleAssetRootDirectory(), versionString);
    }
    
    /**
     * Uses the activity's cache directory plus the package name, so it needs setActivity first,
     * unlike the other directory helpers, which use mContext.
     */
    public static File getExternalCacheDirectory() {
    	File extDirectory = activity.getCacheDir();
    	String packName = mContext.getPackageName();
    	return new File(extDirectory, packName);
    }
    
    
    /**
     * Decides once per process. A PRODUCT equal to "sdk", or containing "_sdk" or "sdk_", marks an
     * emulator, e.g. "sdk_x86" matches. The result is stored as 1 or 0, so later calls skip both
     * the checks and the logging.
     */
    public static boolean isAndroidEmulator() {
		if (cached_isEmulator == -1) {
	        boolean isEmulator = false;

	        //NOTE: also could check "generic" here
	        String MODEL = Build.MODEL;
	        log("model=" + MODEL);
	        String PRODUCT = Build.PRODUCT;
	        log("product=" + PRODUCT);
	        if (isEmulator == false) {
	                if (PRODUCT != null) {
	                        if (PRODUCT.equals("sdk") || PRODUCT.contains("_sdk") || PRODUCT.contains("sdk_")) {
	                                isEmulator = true;
	                        }
	                }

	        }

	        log("isEmulator=" + isEmulator);
	        if (isEmulator) {
	        	cached_isEmulator = 1;
	        } else {
	        	cached_isEmulator = 0;
	        }
		}

        return (cached_isEmulator == 1);
	}
    
    
    /**
     * Deletes children depth-first before the entry itself, because File.delete fails on a
     * directory that is not empty.
     */
    public static void deleteRecursive(File fileOrDirectory) {
    	if (fileOrDirectory.isDirectory())
    		for (File child : fileOrDirectory.listFiles())
    			deleteRecursive(child);
    	
    	fileOrDirectory.delete();
    }
    
    /**
     * Keeps only the current version's extract folder, e.g. with version 42 any leftover 41 or 43
     * folder under extract/ is deleted recursively.
     */
    public static void setupExtractedBundleAssetDirectory() {
        //Delete any extract/ subfolders that don't match the current versionCode (obsolete data, or we may be downgrading)
        Z2Log.info("Setting up extracted bundle asset directory");
        // mkdirs here also creates extract/ itself, so the later listFiles has a real directory to
        // list, and the current folder shows up there and is kept.
        getExtractedBundleAssetDirectory().mkdirs();
        setExtractedBundleAssetPath(getExtractedBundleAssetDirectory().getAbsolutePath());
        File[] subdirs = getExtractedBundleAssetRootDirectory().listFiles();
        Z2Log.info("Current version code: " + Z2AndroidAppInfo.getVersionCode());
        Z2Log.info("Current extracted bundle asset directory: " + getExtractedBundleAssetDirectory().getAbsolutePath());
        for (File dir : subdirs) {
            Z2Log.info("Extracted bundle directory found: " + dir.getName());
            if (!dir.getName().equals(getVersionString())) {
                    Z2Log.info("    Deleting extracted bundle directory because it doesn't match version code: " + dir.getName());
                    deleteRecursive(dir);
            }
        }
    }
    
    //only for Z2AndroidGameActivity
    public static void provideAndroidParams() {
        // The metrics are filled only to read densityDpi for receiveDpi.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        receiveVersionCode(getVersionCode());
        
        String languageCode = Locale.getDefault().getLanguage();
        receiveLanguageCode(languageCode);
        
        receiveDpi(metrics.densityDpi);

        //external bundle path
        getExternalBundleDirectory().mkdirs();
        setExternalBundlePath(getExternalBundleDirectory().getAbsolutePath());
        
        getInternalDataDirectory().mkdirs();
        setInternalDataPath(getInternalDataDirectory().getAbsolutePath());
        
        Z2Log.info("Internal data directory: " + getInternalDataDirectory());
        
        /////////////////////
        //Setup cache
        getExternalCacheDirectory().mkdirs();
        setExternalCachePath(getExternalCacheDirectory().getAbsolutePath());

        //////////////////////////////////////////////
        // Setup extracted bundle
        /////////////////////////////////////////////
        setupExtractedBundleAssetDirectory();
        
        //////////////////////////////////////////////
        //Pass PackageName and device identifiers
        //////////////////////////////////////////////
        passIdentifierInfo("packageName", mContext.getPackageName());
        gatherUniqueIdentifiers();
        
        
        //Pipe all STDERR output of the native code to LogCat
        setupStdErrPipeThread();
    }
    
    /**
     * Sends one key/value pair to native code. Keys used here are packageName plus the fields from
     * gatherUniqueIdentifiers.
     */
    public static native void passIdentifierInfo(String key, String value);
    
    /**
     * Called from native code to surface a native error as a Java RuntimeException carrying the
     * given message, so it never returns normally.
     */
    public static void nativeExceptionHandler(String error) {
            Z2Log.error("Throwing Java Exception");
        	Log.e("NativeException", "Throwing Java Exception");
        	throw new RuntimeException(error);
    }


    public static void onUserLeaveHint() {
		onUserLeaveHintNative();
    }


    /**
     * ANDROID_ID and the Wi-Fi MAC are sent only when non-null; the five build-derived strings are
     * always sent. deviceModel carries just the manufacturer, deviceName joins manufacturer and
     * product with no separator, and deviceType reads "MODEL (PRODUCT)".
     */
    public static void gatherUniqueIdentifiers() {
        //AndroidID
        String ANDROID_ID = Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        Z2Log.info("ANDROID_ID: " + ANDROID_ID);
        if (ANDROID_ID != null) {
                passIdentifierInfo("androidID", ANDROID_ID);
        }
                
        //MAC: (only with Wifi)
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		String MAC_RAW = info.getMacAddress();
		Z2Log.info("MAC RAW: " + MAC_RAW);
		if (MAC_RAW != null) {
		        passIdentifierInfo("macAddress", MAC_RAW);
		}
        
        //DeviceName, DeviceType, etc.
		String deviceModel = Build.MANUFACTURER;
		
        String deviceName = Build.MANUFACTURER + Build.PRODUCT;
        String deviceType = Build.MODEL + " (" + Build.PRODUCT + ")";
        String deviceVersion = Build.VERSION.RELEASE;
        // Kernel version with the incremental build in parentheses, e.g. "3.4.0(123)".
        String systemVersion = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
                
        passIdentifierInfo("deviceModel", deviceModel);
        passIdentifierInfo("deviceName", deviceName);
        passIdentifierInfo("deviceType", deviceType);
        passIdentifierInfo("deviceVersion", deviceVersion);
        passIdentifierInfo("systemVersion", systemVersion);
    }
    
    //available space in the internal data directory
    public static long getAvailableDiskspace() {
        String internalDir = getInternalDataDirectory().getAbsolutePath();
        StatFs stat = new StatFs(internalDir);
        long availableBlocks = stat.getAvailableBlocks();
        return stat.getBlockSize() * availableBlocks;
    }
    
	/**
	 * Returns a fresh random UUID string on every call, so it is not a stable identifier across
	 * calls or launches.
	 */
	public static String getJavaUUID() {
		return UUID.randomUUID().toString();
	}
	
	public static void printNativeHeap() {
		Z2Log.info("nativeHeapAllocatedSize: " + Debug.getNativeHeapAllocatedSize());
		Z2Log.info("nativeHeapSize: " + Debug.getNativeHeapSize());
	}
}
