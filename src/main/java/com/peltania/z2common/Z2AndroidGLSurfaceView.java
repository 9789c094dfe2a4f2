/*
 * Wraps the caller's renderer in an anonymous GLSurfaceView.Renderer that keeps one flag, so the
 * caller can tell a first EGL context apart from a replacement. onSurfaceChanged and onDrawFrame
 * pass through unchanged.
 */
package com.peltania.z2common;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView whose renderer also hears when the view's EGL context was lost. GLSurfaceView
 * calls onSurfaceCreated once for each EGL context it creates, so a second call means the first
 * context, with every texture the native game made in it, is gone.
 */
public class Z2AndroidGLSurfaceView extends GLSurfaceView
{
    /**
     * The game's renderer: the usual three callbacks plus onContextLost.
     */
    public interface Renderer extends GLSurfaceView.Renderer
    {
        void onContextLost();
    }

    public Z2AndroidGLSurfaceView(Context context)
    {
        super(context);
    }

    /**
     * Forwards every call to renderer, except that a later EGL context reaches onContextLost
     * instead of onSurfaceCreated.
     */
    public void setRenderer(final Renderer renderer)
    {
        super.setRenderer(new GLSurfaceView.Renderer() {
            // One flag for each setRenderer call. It is only ever set, never cleared, so every
            // context after the first is treated as a loss.
            private boolean contextCreated = false;

            public void onSurfaceCreated(GL10 gl, EGLConfig config)
            {
                if (contextCreated)
                {
                    // In this case the renderer's own onSurfaceCreated is not called, so anything
                    // it does there runs only for the first context.
                    renderer.onContextLost();
                }
                else
                {
                    contextCreated = true;
                    renderer.onSurfaceCreated(gl, config);
                }
            }

            public void onSurfaceChanged(GL10 gl, int width, int height)
            {
                renderer.onSurfaceChanged(gl, width, height);
            }

            public void onDrawFrame(GL10 gl)
            {
                renderer.onDrawFrame(gl);
            }
        });
    }
}
