/*
 * Buffers tracker settings made before startTracker, then forwards calls to a single
 * MobileAppTracker. Each setter either passes its value straight to the tracker or caches it;
 * startTracker creates the tracker once and replays the cached values through the same setters,
 * which then clear the cache.
 */
package com.peltania.z2common;

import com.mobileapptracker.MobileAppTracker;

public class Z2AndroidMobileAppTracker {
	
	private static MobileAppTracker mobileAppTracker = null;
	
	private static boolean cachedAllowDuplicateRequests = false;
	private static boolean cachedDebugEnable = false;
	private static String cachedUserId = null;

	public static void setAllowDuplicates(boolean mode) {
		if(mobileAppTracker != null) {
			mobileAppTracker.setAllowDuplicates(mode);
			cachedAllowDuplicateRequests = false;
		} else {
			cachedAllowDuplicateRequests = mode;
		}
	}
	
	public static void setDebugMode(boolean mode) {
		if(mobileAppTracker != null) {
			mobileAppTracker.setDebugMode(mode);
			cachedDebugEnable = false;
		} else {
			cachedDebugEnable = mode;
		}
	}
	
	public static void setUserId(String userId) {
		if(mobileAppTracker != null) {
			mobileAppTracker.setUserId(userId);
			cachedUserId = null;
		} else {
			cachedUserId = userId;
		}

	}
	
	public static void startTracker(String advertiserId, String conversionKey)
	{
		if(mobileAppTracker == null) {
			mobileAppTracker = new MobileAppTracker(Z2AndroidAppInfo.getActivity(), advertiserId, conversionKey);

			// Apply settings made before the tracker existed
			if(cachedDebugEnable) {
				setDebugMode(cachedDebugEnable);
			}
			if(cachedAllowDuplicateRequests) {
				setAllowDuplicates(cachedAllowDuplicateRequests);
			}
			if(cachedUserId != null) {
				setUserId(cachedUserId);
			}
		} else {
			Z2Log.error("Tried to start MobileAppTracker when mobileAppTracker already exists!");
		}
	}
	
	public static void trackInstall()
	{
		if(mobileAppTracker != null) {
			mobileAppTracker.trackInstall();
		}
	}
	
	/**
	 * Each purchase is reported as action "purchase" in USD; before startTracker, tracking calls
	 * do nothing.
	 */
	public static void trackPurchase(double revenue)
	{
		if(mobileAppTracker != null) {
			mobileAppTracker.trackAction("purchase", revenue, "USD");
		}
	}
}
