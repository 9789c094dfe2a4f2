/*
 * Tests how text is rendered into GL textures. The renderer must first receive a GL from
 * onSurfaceCreated, and the result reaches the engine as one receiveTexture call. The render
 * helper parses that call and checks that the texture sides are powers of two at least as large as
 * the text. A GL proxy records every GL call and hands out texture id 7. The test covers measuring
 * without uploading, shrinking the text to fit, and pow2 itself. The previous GL is restored at
 * the end so later tests see the same static state.
 */
package com.peltania.z2common;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidTextRendererTest {

    /** receiveTexture's five numbers, then how many text sizes were tried. */
    private static int[] render(String text, int containerWidth, int containerHeight, int onlyCalcSize, int decreaseToFit) {
        // The log is cleared so that the single receiveTexture call and the number of Z2GameLog
        // lines belong to this render alone.
        Z2TestHost.clearLogs();
        Z2AndroidTextRenderer.generateGLTextureForText(text, 24, 1, 1, containerWidth, containerHeight,
                255, 255, 255, 255, 0, 0, 0, 255, 1, 2, 0, onlyCalcSize, decreaseToFit, 0);
        List<String> calls = Z2TestHost.engineCalls();
        assertEquals(1, calls.size());
        // Removes the "receiveTexture(...)" wrapper and splits the arguments, keeping the first
        // five.
        String[] numbers = calls.get(0).replaceAll("receiveTexture\\((.*)\\)", "$1").split(", ");
        int[] result = new int[6];
        for (int i = 0; i < 5; i++) {
            result[i] = Integer.parseInt(numbers[i]);
        }
        // Index 3 must cover index 1 and be a power of two (equal to its highest one bit); index 4
        // must do the same for index 2.
        assertTrue(result[3] >= result[1] && result[3] == Integer.highestOneBit(result[3]));
        assertTrue(result[4] >= result[2] && result[4] == Integer.highestOneBit(result[4]));
        result[5] = Z2TestHost.logs("Z2GameLog").size();
        return result;
    }

    @Test
    public void textBecomesATextureOfPowerOfTwoSizesOnceTheSurfaceGaveItsGl() throws Exception {
        Z2AndroidGameActivity activity = Z2TestHost.launchGame().get();
        final List<String> glCalls = new ArrayList<String>();
        // Besides recording each call with its last argument, the proxy writes 7 into
        // glGenTextures' array at the given offset, as a driver would.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("glGenTextures")) {
                    ((int[]) args[1])[(Integer) args[2]] = 7;
                }
                glCalls.add(method.getName() + "(" + args[args.length - 1] + ")");
                return null;
            }
        });
        // Kept so the finally block can put the previous GL back in the static slot.
        GL10 previousGl = Z2AndroidAppInfo.getGL();
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "mRenderer");
        // Only onSurfaceCreated is called, which is enough for the renderer to pick up this GL.
        renderer.onSurfaceCreated(gl, null);
        try {
            int[] texture = render("Hello", 512, 512, 0, 1);
            assertEquals(7, texture[0]);
            assertEquals(1, texture[5]);
            // Texture generation comes first, with offset 0, and then the new id 7 is bound.
            assertEquals("glGenTextures(0)", glCalls.get(0));
            assertEquals("glBindTexture(7)", glCalls.get(1));
            glCalls.clear();
            // Measuring only must give the same sizes with id 0 and make no GL calls at all.
            texture[0] = 0;
            assertArrayEquals(texture, render("Hello", 512, 512, 1, 1));
            assertTrue(glCalls.isEmpty());

            // The container is one pixel shorter than the text. Without decreaseToFit, the size
            // stays the same after a single try.
            int[] unshrunk = render("Hello", 512, texture[2] - 1, 0, 0);
            assertEquals(texture[1], unshrunk[1]);
            assertEquals(1, unshrunk[5]);
            // With decreaseToFit, six sizes are tried before the text fits, and the result is
            // narrower.
            int[] shrunk = render("Hello", 512, texture[2] - 1, 0, 1);
            assertEquals(6, shrunk[5]);
            assertTrue(shrunk[1] < texture[1]);

            for (int size = 0; size <= 5000; size++) {
                int pow2 = Z2AndroidTextRenderer.pow2(size);
                // For every size, pow2 must be a power of two that is at least the size and below
                // 2·size + 2; for size 0 this forces 1, and for size 5 it allows 8.
                assertTrue(pow2 >= size && pow2 < 2 * size + 2 && pow2 == Integer.highestOneBit(pow2));
            }
        } finally {
            Z2AndroidAppInfo.setGL(previousGl);
        }
    }
}
