/*
 * Shows web content as overlays on the current activity, keyed by a caller-chosen context id.
 * displayUrl and displayHtml each build a WebView inside a full-screen RelativeLayout, place it by
 * margins and size, add that layout as a content view and record it in a static map; dismissHtml
 * looks the id up, detaches the layout and drops the entry. All three post their work with
 * runOnUiThread, so the map is only read and changed on the UI thread.
 */
package com.peltania.z2common;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Z2AndroidHtmlRenderer {
	
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Reusing a context id replaces the entry, so dismissHtml then removes only the layout shown
	 * last for that id.
	 */
	private static final HashMap<String, RelativeLayout> webViewsLayoutsByContextId = new HashMap<String, RelativeLayout>();
	
	public static void dismissHtml(final String contextId)
	{
		Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				RelativeLayout webViewLayout = webViewsLayoutsByContextId.get(contextId);
				
				if (webViewLayout != null) {
					ViewGroup parent = (ViewGroup)webViewLayout.getParent();
					if(parent != null) {
						parent.removeView(webViewLayout);		
					}
					// The entry is dropped even when the layout had no parent, so a later call
					// with this id finds nothing.
					webViewsLayoutsByContextId.remove(contextId);
				}
			}
		});
	}
	
	public static void displayUrl(final String urlString, final String contextId, final int containerX, final int containerY, final int containerWidth, final int containerHeight) {
		Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				final WebView webView = new WebView(Z2AndroidAppInfo.getActivity());

				RelativeLayout webViewLayout = new RelativeLayout(Z2AndroidAppInfo.getContext()); 
				webViewsLayoutsByContextId.put(contextId, webViewLayout);
				
				// The container rectangle becomes margins inside a layout that fills the activity:
				// x 10, y 20, width 300 puts the view's left edge 10 pixels and its top edge 20
				// pixels from the layout's corner, 300 pixels wide.
				RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
				webViewParams.topMargin = containerY;
				webViewParams.leftMargin = containerX;
				webViewLayout.addView(webView, webViewParams);
				
				Z2AndroidAppInfo.getActivity().addContentView(webViewLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
				// A transparent background lets whatever is under the overlay show through.
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Z2Log.error("WebView Error: "+ description);
					}
				});
				
				
				webView.loadUrl(urlString);
			}
		});
	}
	
	public static void displayHtml(final String htmlString, final String contextId, final int containerX, final int containerY, final int containerWidth, final int containerHeight) {
		Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				final WebView webView = new WebView(Z2AndroidAppInfo.getActivity());

				RelativeLayout webViewLayout = new RelativeLayout(Z2AndroidAppInfo.getContext()); 
				webViewsLayoutsByContextId.put(contextId, webViewLayout);
				
				RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
				webViewParams.topMargin = containerY;
				webViewParams.leftMargin = containerX;
				webViewLayout.addView(webView, webViewParams);
				
				Z2AndroidAppInfo.getActivity().addContentView(webViewLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Z2Log.error("WebView Error: "+ description);
					}
				});

				webView.setHorizontalScrollBarEnabled(false);
				
				// With a null base URL the markup loads with about:blank as its base.
				webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
				
				// setLayerType exists only from API level 11, so the call is limited to devices
				// the version helper accepts.
				if(Z2AndroidAppInfo.getIsSdkAboveHoneycomb()) {
					webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
				}
				
			}
		});
	}
}
