/*
 * Wraps the ad SDK in static methods. A session call builds the shared instance, ties impressions
 * to the activity lifecycle and registers a delegate that approves every interstitial and
 * more-apps request and display while only logging the other callbacks. The Activity-only
 * startSession reads the app id and signature from the extracted MainBundleInfo.plist and falls
 * back to nulls on any error. The lifecycle forwarders use cb, which only the three-argument
 * startSession sets, so a session must start before onStart, onStop, onDestroy or onBackPressed.
 */
package com.peltania.z2common;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import java.util.Map;

/**
 * Provides a Java interface to Chartboost
 */
public class Z2AndroidChartboost {
    /**
     * Chartboost object
     */
	private static Chartboost cb;
	
    /**
    * Chartboost delegate that notifies you of content availability
    */
	private static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		// Every should-hook returns true, so the SDK is never held back from requesting or showing
		// content, in the first session included.
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Z2Log.info("SHOULD DISPLAY INTERSTITIAL '"+location+"'?");
			return true;
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			Z2Log.info("SHOULD REQUEST INSTERSTITIAL '"+location+"'?");
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Z2Log.info("INTERSTITIAL '"+location+"' CACHED");
		}

		@Override
		public void didFailToLoadInterstitial(String location) {
			Z2Log.info("INTERSTITIAL '"+location+"' REQUEST FAILED");
		}

		@Override
		public void didDismissInterstitial(String location) {
			Z2Log.info("INTERSTITIAL '"+location+"' DISMISSED");
		}

		@Override
		public void didCloseInterstitial(String location) {
			Z2Log.info("INSTERSTITIAL '"+location+"' CLOSED");
		}

		@Override
		public void didClickInterstitial(String location) {
			Z2Log.info("DID CLICK INTERSTITIAL '"+location+"'");
		}

		@Override
		public void didShowInterstitial(String location) {
			Z2Log.info("INTERSTITIAL '"+location+"' SHOWN");
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			Z2Log.info("SHOULD DISPLAY MORE APPS?");
			return true;
		}

		@Override
		public void didFailToLoadMoreApps() {
			Z2Log.info("MORE APPS REQUEST FAILED");
		}

		@Override
		public void didCacheMoreApps() {
			Z2Log.info("MORE APPS CACHED");
		}

		@Override
		public void didDismissMoreApps() {
			Z2Log.info("MORE APPS DISMISSED");
		}

		@Override
		public void didCloseMoreApps() {
			Z2Log.info("MORE APPS CLOSED");
		}

		@Override
		public void didClickMoreApps() {
			Z2Log.info("MORE APPS CLICKED");
		}

		@Override
		public void didShowMoreApps() {
			Z2Log.info("MORE APPS SHOWED");
		}
		
	};
	
	/**
	 * No-op; the session is started from onCreate()
	 */
	public static void startSession(String aAppID, String aAppSignature) {
		// This overload only logs and never touches cb, so the session has to come from one of the
		// Activity overloads.
		Z2Log.info("chartboost session already initiated in onCreate()");
	}
	
	/**
	 * Replaces cb with the shared instance on each call. The activity, id, signature and delegate
	 * go to onCreate before startSession opens the session.
	 */
	public static void startSession(Activity actv, String aAppID, String aAppSignature) {
		Z2Log.info("chartboost session starting: appID="+aAppID);
    	
        // Configure Chartboost
        cb = Chartboost.sharedChartboost();
        //Chartboost will respect onStart(), onStop(), onDestroy(), onBackPressed() in the activity lifecycle
        cb.setImpressionsUseActivities(true);
        cb.onCreate(actv, aAppID, aAppSignature, chartBoostDelegate);
        cb.startSession();
	}
	
	/**
	 * Extracts the plist asset first so the file exists in the versioned extract directory, then
	 * reads both keys; a missing key simply yields null. Any exception, including one thrown from
	 * the inner startSession, leads to a second call with null id and signature.
	 */
	public static void startSession(Activity actv) {
		try {
	    	//Load bundle info from the assets folder
	    	Z2AndroidAssetLoader.extractApkAsset("MainBundleInfo.plist");
	    	Z2Plist z2plist = new Z2Plist(Z2AndroidAppInfo.getExtractedBundleAssetDirectory().getAbsolutePath() + "/" + "MainBundleInfo.plist");
	    	Map<String, Object> plist = z2plist.getProperties();
	    	startSession(actv, (String)plist.get("ChartboostAppID"), (String)plist.get("ChartboostAppSignature"));    			
		} catch (Exception ex) {
			//not defined, pass in null
			startSession(actv, null, null);
		}
	}
	
	
	/**
	 * Each lifecycle forwarder below dereferences cb, so one of the Activity startSession
	 * overloads must have run first.
	 */
	public static void onStart(Activity actv) {
	    cb.onStart(actv);
	}
	
	public static void onStop(Activity actv) {
	    cb.onStop(actv);
	}
	
	public static void onDestroy(Activity actv) {
	    cb.onDestroy(actv);
	}
	
	/**
	 * To be called from the onBackPressed() method of your Activities
	 */
	public static boolean onBackPressed() {
	    // Passes cb's boolean back unchanged so the activity's back handling can act on it.
	    return cb.onBackPressed();
	}
}
