/*
 * A GL surface view whose renderer drives the native game: each frame runs one native step, then
 * the queued main-thread runnables. A newly created surface triggers native initialization at its
 * first size change. Touches go to Z2AndroidTouchHandler, and onStop and onRestart map onto the
 * view's pause and resume.
 */
package com.peltania.z2common;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Z2AndroidGameView extends Z2AndroidGLSurfaceView
{
    private static String TAG = "Z2GameLog";

    public Z2AndroidGameView(Context context)
    {
        super(context);

        // Default to a translucent surface
        boolean transparent = true;

        // Default depth buffer is 16 bits per pixel
        int depth = 16;

        // Default stencil buffer is 8 bits per pixel
        int stencil = 8;

        init(transparent, depth, stencil);
    }

    public Z2AndroidGameView(Context context, boolean transparent, int depth, int stencil)
    {
         super(context);
        init(transparent, depth, stencil);
    }

    private void init(boolean transparent, int depth, int stencil)
    {
        // Keep the EGL context across pauses
        setPreserveEGLContextOnPause(true);

        setEGLContextClientVersion(2);

        // Red, green and blue are 8 bits each; alpha is 8 bits for a translucent surface and 0
        // otherwise. The default constructor therefore gives RGBA8 with 16-bit depth and 8-bit
        // stencil.
        setEGLConfigChooser(8, 8, 8, transparent ? 8 : 0, depth, stencil);
        setRenderer(new Renderer(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        Z2AndroidTouchHandler.onTouchEvent(e);
        // Always reports the event as consumed, so every touch is handed to Z2AndroidTouchHandler.
        return true;
    }

    public void onStop()
    {
        onPause();
    }

    public void onRestart()
    {
        onResume();
    }

    private static class Renderer implements Z2AndroidGLSurfaceView.Renderer
    {
        private Z2AndroidGLSurfaceView view;
        /**
         * Set in onSurfaceCreated and cleared after native init in onSurfaceChanged, so init runs
         * once per created surface and later size changes on the same surface skip it.
         */
        private boolean acquiredSurface;

        public Renderer(Z2AndroidGLSurfaceView viewInput)
        {
            view = viewInput;
        }

        public void onDrawFrame(GL10 gl)
        {
            Z2AndroidGameLib.step();


            // Queued runnables run on this GL thread right after each native step.
            Z2AndroidGameLib.processMainThreadRunnables();
        }

        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            Z2Log.info("surface changed");
            // Initialize the native game once for each newly created surface
            if (acquiredSurface == true)
            {
                Z2AndroidGameLib.init();

                // The launch URI, when present, is passed between init and initZIKit, so it is
                // already set when initZIKit runs.
                if (Z2AndroidAppInfo.getLaunchUri() != null)
                {
                    Z2AndroidGameLib.setStartupOption(
                            "UIApplicationLaunchOptionsURLKey",
                            Z2AndroidAppInfo.getLaunchUri().toString());
                }

                // Uses the view's current size rather than the width and height arguments.
                Z2AndroidGameLib.initZIKit(view.getWidth(), view.getHeight());

                acquiredSurface = false;
            }
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            Z2Log.info("surface created");
            Z2AndroidAppInfo.setGL(gl);

            acquiredSurface = true;
        }

        public void onContextLost()
        {
            Z2Log.info("surfaceHolder onContextLost");
            // A lost GL context is not rebuilt. The activity is finished instead, and its
            // onDestroy then ends the process.
            Z2AndroidAppInfo.getActivity().finish();
        }
    }

}
