/*
 * Bridges Google+ sign-in state and sharing to native code through a lazily created singleton.
 * onConnected and onDisconnected keep a static flag and report each change through native
 * callbacks, while isConnected answers from the game-services sign-in and not from that flag.
 * publishStory builds a plain-text share intent and launches it from the current activity only
 * when signed in, and connectToService starts a game-services login when not signed in. The
 * lifecycle hooks only log.
 */
package com.peltania.z2common;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;

public class Z2AndroidGooglePlusService{ 

	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static PlusClient mPlusClient;
	private static boolean isConnected = false;	
	
	private static Z2AndroidGooglePlusService instance;

	public static Z2AndroidGooglePlusService getInstance()
	{
		if(instance == null) {
			instance = new Z2AndroidGooglePlusService();
		}
		return instance;
	}

	private Z2AndroidGooglePlusService()
	{

	}

	public void onCreate() {

		Z2Log.debug("Z2AndroidGooglePlus onCreate");
		instance = this;
	}

	public void onStart() {
		Z2Log.debug("Z2AndroidGooglePlus onStart");
	}

	public void onStop() {
		Z2Log.debug("Z2AndroidGooglePlus onStop");
	}
	
	public void onActivityResult(int request, int response, Intent data) {
		Z2Log.debug("Z2AndroidGooglePlus onActivityResult");
	}

	public static void onConnected() {
		isConnected = true;
		Z2Log.debug("Z2AndroidGooglePlus connected");
		 nativeIsConnected();
	}

	public static void onDisconnected() {
		isConnected = false;
		Z2Log.debug("Z2AndroidGooglePlus disconnected");
		 nativeIsDisconnected();
	}
	
	public static void publishStory(String text, String contentUrl) {

		Z2Log.debug("Z2AndroidGooglePlus publishStory");

		// Not signed in: returns without any share and without any callback to native code.
		if(isConnected() == false) {
			return;
		}

		Z2Log.debug("Z2AndroidGooglePlus publishStory connected");
		
		Intent shareIntent = new PlusShare.Builder(Z2AndroidAppInfo.getContext()).setType("text/plain")
			.setText(text)
			.setContentUrl(Uri.parse(contentUrl))
			.getIntent();
		
		Z2AndroidAppInfo.getActivity().startActivityForResult(shareIntent, 0);
	}
	
	/**
	 * The isConnected field is only logged here; the returned value comes from the game-services
	 * sign-in check.
	 */
	public static boolean isConnected() {
		Z2Log.debug("Z2AndroidGooglePlus isConnected " + isConnected);	
		return Z2AndroidGameServices.gameServices.isSignedIn();
	}
	
	public static void connectToService() {
		if(isConnected() == false)
			Z2AndroidGameServices.initiateLogin();
	}
	
	private static native boolean nativeIsConnected();
	private static native void nativeIsDisconnected();
	private static native void nativeFailedToConnect();

}
