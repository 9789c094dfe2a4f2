/*
 * Renders a string into an OpenGL texture, or only measures it, and hands the result to native
 * code through receiveTexture. generateGLTextureForText builds a TextPaint and a StaticLayout
 * wrapped to the target width. If the layout overflows the target box and shrinking is on, it
 * calls itself with a smaller font size, up to a try limit. Only the last call of such a chain
 * draws or measures, so each top-level call reports to receiveTexture once. pow2 rounds the layout
 * size up to the power-of-two size of the bitmap that becomes the texture.
 */
package com.peltania.z2common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import javax.microedition.khronos.opengles.GL10;

public class Z2AndroidTextRenderer {

    //
    //	Get the smallest p2 that is greater than or equal to sz
    //
    public static int pow2(int sz)
    {
        // Truncating the floating log can land one below the exact exponent, but the check below
        // then doubles, so the result still holds: for 5, log2 is about 2.32, 1<<2 is 4, which is
        // below 5, so 8 is returned; for 4, a result of 2 or a slightly low 1.99 both give 4.
        int pow2 = (int)(Math.log(sz) / Math.log(2));
        if ((1 << pow2) >= sz)
        {
            return (1 << (pow2));
        }
        else
        {
            return (1 << (pow2 + 1));
        }
    }

    /**
     * The int flags count as set only when equal to 1, except only_calc_size, where any non-zero
     * value skips rendering; texture_width and texture_height are the box the text must fit.
     */
    public static void generateGLTextureForText(
            String text,
            float size,
            int style,
            int text_align,
            int texture_width,
            int texture_height,
            int r,
            int g,
            int b,
            int a,
            int shadow_r,
            int shadow_g,
            int shadow_b,
            int shadow_a,
            int shadow_offset_x,
            int shadow_offset_y,
            int shouldUseShadowForStroke,
            int only_calc_size,
            int decrease_text_size_to_fit,
            int scale_tries) {

        Z2Log.info("Generating texture for text: " + text);

        boolean logTextInfo = false;

        TextPaint myTextPaint = new TextPaint();

        //  Set text size
        myTextPaint.setTextSize(size);
        myTextPaint.setAntiAlias(true);

        //  Set text style
        if (style == Typeface.BOLD)
        {
            myTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        else if (style == Typeface.ITALIC)
        {
            myTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        }
        else if (style == Typeface.BOLD_ITALIC)
        {
            myTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        }

        //  Set text alignment
        Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        // Any other text_align value keeps the ALIGN_CENTER default set above, and any style other
        // than the three handled keeps the paint's default typeface.
        if (text_align == 0)
        {
            layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        }
        else if (text_align == 1)
        {
            layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        else if (text_align == 2)
        {
            layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }

        //  Use a bounds object here to find the width of the string being drawn
        Rect bounds = new Rect();
        myTextPaint.getTextBounds(text, 0, text.length(), bounds);
        // Adds one font size plus 5 px to the tight ink bounds, so a bounds width of 100 at size
        // 20 gives 125.
        int pixels = (int)(bounds.width() + size + 5);

        //  Used just for size testing, get expected layout size
        int testLayoutWidth = Math.min(pixels, texture_width);
        // The width is capped at texture_width, so long text wraps onto more lines and overflow
        // shows up as extra layout height; this same layout is the one drawn below.
        StaticLayout staticLayout = new StaticLayout(text, myTextPaint, testLayoutWidth, layoutAlignment, 1.0f, 0.0f, true);

        //  These must be powers of 2, and large enough to fit the text
        int text_width_p2 = pow2(staticLayout.getWidth());
        int text_height_p2 = pow2(staticLayout.getHeight());

        if (logTextInfo) {
            Z2Log.info("Container size  " + Integer.toString(texture_width) + "x" + Integer.toString(texture_height));
            Z2Log.info("Layout size is " + Integer.toString(staticLayout.getWidth()) + "x" + Integer.toString(staticLayout.getHeight()));
        }

        //  Check if the calculated text is too large, and if scaling should be undertaken
        if (((staticLayout.getWidth() > texture_width) || (staticLayout.getHeight() > texture_height))
                && ((scale_tries < 5) && (decrease_text_size_to_fit == 1)))
        {
            if (logTextInfo) Z2Log.info("Doesn't fit, shrinking");

            // The cast truncates 90% of the size and the min forces a drop of at least one unit:
            // 20 gives 18 and 5 gives 4. Each recursion adds one to scale_tries, so a chain
            // started at 0 shrinks at most five times, and the last size is then rendered even if
            // it still overflows.
            float scaledTextSize = (int)(size*0.9);
            scaledTextSize = Math.min(scaledTextSize, size-1);
            //  Scale the text size down
            generateGLTextureForText(
                    text,
                    scaledTextSize,
                    style,
                    text_align,
                    texture_width,
                    texture_height,
                    r,
                    g,
                    b,
                    a,
                    shadow_r,
                    shadow_g,
                    shadow_b,
                    shadow_a,
                    shadow_offset_x,
                    shadow_offset_y,
                    shouldUseShadowForStroke,
                    only_calc_size,
                    decrease_text_size_to_fit,
                    scale_tries+1);
        }
        else
        {
            // Any non-zero only_calc_size skips the bitmap and GL work but still reports both
            // sizes, with texture id 0.
            if (only_calc_size == 0)
            {
                //  Create a Bitmap to draw on
                Bitmap mBitmap = Bitmap.createBitmap(text_width_p2, text_height_p2, Bitmap.Config.ARGB_4444);
                //  and a canvas so we can write on the bitmap
                Canvas c = new Canvas(mBitmap);

                //  Clear the bitmap
                mBitmap.eraseColor(Color.TRANSPARENT);

                // The shadow pass is drawn first so the main fill lands on top of it; with both
                // offsets zero no shadow is drawn, even in stroke mode.
                if ((shadow_offset_x != 0) || (shadow_offset_y != 0))
                {
                    myTextPaint.setARGB(shadow_a, shadow_r, shadow_g, shadow_b);
                    if (shouldUseShadowForStroke == 1)
                    {
                        // The stroke is twice the larger offset, so offsets (1, -2) give a 4 px
                        // outline around the glyphs instead of a shifted copy.
                        myTextPaint.setStrokeWidth(2*Math.max(Math.abs(shadow_offset_y), Math.abs(shadow_offset_x)));
                        //  Draw the shadow as an outline stroke
                        myTextPaint.setStyle(Paint.Style.STROKE);
                    }
                    else
                    {
                        c.translate(shadow_offset_x, shadow_offset_y);
                    }
                    staticLayout.draw(c);
                    // Clears the shadow translation; the style is reset to FILL next, which undoes
                    // stroke mode for the main pass.
                    c.setMatrix(null);
                }

                //  Set text color
                myTextPaint.setStyle(Paint.Style.FILL);
                myTextPaint.setARGB(a, r, g, b);
                staticLayout.draw(c);

                //
                //	Save out the text bitmap to a GL texture so it can be drawn later
                //
                int[] texture_id = new int[1];
                Z2AndroidAppInfo.getGL().glGenTextures(1, texture_id, 0);
                Z2AndroidAppInfo.getGL().glBindTexture(GL10.GL_TEXTURE_2D, texture_id[0]);
                // Clamping keeps samples near the edges of the power-of-two bitmap from wrapping
                // around to the opposite side.
                Z2AndroidAppInfo.getGL().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                Z2AndroidAppInfo.getGL().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                Z2AndroidAppInfo.getGL().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                Z2AndroidAppInfo.getGL().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

                // GL keeps its own copy of the uploaded pixels, which is why the bitmap can be
                // recycled right after.
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
                //  Recycle bitmap
                mBitmap.recycle();

                if (logTextInfo) {
                    Z2Log.info("layout Size for text (render) \"" + text + "\"  - " + Integer.toString(staticLayout.getWidth()) + "x" + Integer.toString(staticLayout.getHeight()));
                    Z2Log.info("canvas Size for text (render) \"" + text + "\"  - " + Integer.toString(text_width_p2) + "x" + Integer.toString(text_height_p2));
                }

                //
                //  Return components back to engine
                //
                receiveTexture(texture_id[0], staticLayout.getWidth(), staticLayout.getHeight(), text_width_p2, text_height_p2);
            }
            else
            {
                if (logTextInfo) {
                    Z2Log.info("Skipping render");
                    Z2Log.info("Size for text (no render) \"" + text + "\"  - " + Integer.toString(staticLayout.getWidth()) + "x" + Integer.toString(staticLayout.getHeight()));
                    Z2Log.info("container was  " + Integer.toString(texture_width) + "x" + Integer.toString(texture_height));
                }
                receiveTexture(0, staticLayout.getWidth(), staticLayout.getHeight(), text_width_p2, text_height_p2);
            }
        }
    }

    /**
     * Gets the layout size in pixels and the power-of-two texture size, which is never smaller, so
     * the used part of the texture is the layout size over the padded size.
     */
    private static native void receiveTexture(int texture_id, int text_width_internal, int text_height_internal, int text_width_p2, int text_height_p2);
}
