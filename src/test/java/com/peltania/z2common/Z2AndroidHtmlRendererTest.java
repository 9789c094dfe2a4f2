/*
 * Checks that URLs and HTML strings show as WebViews inside containers added on top of the game's
 * content view, each at the given rectangle and keyed by a name. Dismissing a name removes only
 * its container. Work is posted to the main thread, so the looper is idled before each check.
 */
package com.peltania.z2common;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidHtmlRendererTest {

    /**
     * Idles first so posted view changes have been applied, then takes the WebView inside the
     * container at the index and checks its x, y, width and height.
     */
    private static WebView webViewAt(ViewGroup content, int index, int x, int y, int width, int height) {
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(index)).getChildAt(0);
        assertEquals(Arrays.asList(x, y, width, height), Z2AndroidUIPopupsTest.rectangle(webView));
        return webView;
    }

    @Test
    public void urlsAndHtmlShowInWebViewsOverTheGameUntilDismissed() throws Exception {
        ViewGroup content = (ViewGroup) Z2TestHost.launchGame().get().findViewById(android.R.id.content);
        int children = content.getChildCount();

        Z2AndroidHtmlRenderer.displayUrl("http://example.com/news", "news", 10, 20, 300, 200);
        // A URL is loaded directly, and its container goes after all the children that were
        // already there.
        assertEquals("http://example.com/news", shadowOf(webViewAt(content, children, 10, 20, 300, 200)).getLastLoadedUrl());
        Z2AndroidHtmlRenderer.displayHtml("<p>Credits</p>", "credits", 5, 6, 70, 80);
        // HTML is loaded as data with a base URL, and a second popup stacks above the first.
        assertEquals("<p>Credits</p>", shadowOf(webViewAt(content, children + 1, 5, 6, 70, 80)).getLastLoadDataWithBaseURL().data);

        Z2AndroidHtmlRenderer.dismissHtml("news");
        // Dismissing an unknown name changes nothing and does not throw.
        Z2AndroidHtmlRenderer.dismissHtml("unknown");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children + 1, content.getChildCount());
        // After "news" goes, the credits popup moves down to its index.
        webViewAt(content, children, 5, 6, 70, 80);
        Z2AndroidHtmlRenderer.dismissHtml("credits");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children, content.getChildCount());
    }
}
