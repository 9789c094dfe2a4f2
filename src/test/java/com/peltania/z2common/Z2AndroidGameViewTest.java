/*
 * Checks the lifecycle of the game view's renderer once the activity has been set up and given
 * window focus. It checks that the EGL config requested is 8 alpha, 16 depth and 8 stencil bits.
 * The engine is initialised once for the first surface, steps once per frame, and runs queued
 * main-thread work around those steps. A second GL context finishes the activity. The renderer is
 * driven by hand with a GL proxy and checked through the engine-call log of Z2TestHost.
 */
package com.peltania.z2common;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidGameViewTest {

    /**
     * Returns the calls logged so far and clears the log, so each assertion sees only what
     * happened since the previous check.
     */
    private static List<String> engineCallsSinceLast() {
        List<String> calls = Z2TestHost.engineCalls();
        Z2TestHost.clearLogs();
        return calls;
    }

    @Test
    public void glThreadInitsOncePerSurfaceStepsEachFrameAndASecondContextFinishesTheActivity() throws Exception {
        Z2TestHost.putObb(true);
        Z2AndroidGameActivity activity = Robolectric.buildActivity(Z2AndroidGameActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("z2game://level/3"))).setup().windowFocusChanged(true).get();
        Z2AndroidGameView view = (Z2AndroidGameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The renderer and config chooser are private fields, so reflection reads them rather than
        // waiting for a real GL thread.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
        assertEquals(Arrays.asList(8, 16, 8), Arrays.asList(ReflectionHelpers.getField(chooser, "mAlphaSize"),
                ReflectionHelpers.getField(chooser, "mDepthSize"), ReflectionHelpers.getField(chooser, "mStencilSize")));
        // Every GL method on this proxy does nothing and returns null, which is enough because
        // only the engine-call log is checked.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);
        // Clears what the launch logged, so the next check holds only what the surface callbacks
        // caused.
        Z2TestHost.clearLogs();

        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 640, 480);
        assertSame(gl, Z2AndroidAppInfo.getGL());
        // The URL from the launching intent reaches the engine as a startup option between init()
        // and initZIKit, and initZIKit gets the view's own size rather than the 640x480 given to
        // onSurfaceChanged.
        assertEquals(Arrays.asList("init()", "setStartupOption(UIApplicationLaunchOptionsURLKey, z2game://level/3)",
                "initZIKit(" + view.getWidth() + ", " + view.getHeight() + ")"), engineCallsSinceLast());
        // A later size change on the same surface must not initialise again.
        renderer.onSurfaceChanged(gl, 480, 640);
        assertEquals(Collections.emptyList(), engineCallsSinceLast());

        final List<String> ran = new ArrayList<String>();
        Z2AndroidGameLib.queueMainThreadRunnable(() -> ran.add("first"));
        // This runnable records the log without clearing it, so the expected "second [step()]"
        // shows exactly one step() had run by the time it did.
        Z2AndroidGameLib.queueMainThreadRunnable(() -> ran.add("second " + Z2TestHost.engineCalls()));
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        assertEquals(Arrays.asList("first", "second [step()]"), ran);
        assertEquals(Arrays.asList("step()", "step()"), engineCallsSinceLast());

        assertFalse(activity.isFinishing());
        // A second onSurfaceCreated means a new GL context; the view finishes the activity instead
        // of initialising the engine a second time.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 640, 480);
        assertTrue(activity.isFinishing());
        assertEquals(Collections.emptyList(), engineCallsSinceLast());
    }
}
