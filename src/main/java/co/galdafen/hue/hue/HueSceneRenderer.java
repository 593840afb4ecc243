/*
 * Paints a square-ish picture of a scene's colors into an ARGB_8888 bitmap. The constructor
 * allocates the bitmap and binds the canvas to it. Callers then set the background, blend mode,
 * colors and size, call drawGradients, and read getBitmap. Each color becomes a radial gradient
 * centred on a point around a circle, blended with the chosen Porter-Duff mode.
 */
package co.galdafen.hue.hue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * This draws a scene visualization onto a given Bitmap using a Canvas.
 */
public class HueSceneRenderer {

    private int backgroundColor = Color.GRAY;
    private Bitmap bitmap;
    private Paint paint;

    private final Canvas canvas;
    public float size;
    private int width;
    private int height;

    /**
     * Default blend mode is SCREEN until setTransferMode replaces it.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    private List<Integer> colors = defaultColors();

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public HueSceneRenderer(int width, int height) {
        this.width = width;
        this.height = height;

        // Zero or negative sizes fall back to 200 pixels.
        if (this.width <= 0) {
            this.width = 200;
        }

        if (this.height <= 0) {
            this.height = 200;
        }

        // The default gradient radius is half the width, e.g. 50 for a width of 100.
        this.size = (float) this.width / 2;

        paint = new Paint();
        canvas = new Canvas();

        recreateBitmap();
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;

        Log.d("HUESCENERENDERER", "setColors: " + colors.toString());
    }

    public void setTransferMode(PorterDuff.Mode mode) {
        this.xfermode = new PorterDuffXfermode(mode);
    }

    /**
     * Replaces the bitmap with a new blank one, so anything drawn earlier is lost from getBitmap.
     */
    public void recreateBitmap() {
        bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
    }

    public void drawGradients() {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(getBackgroundColor());
        // The background is painted first so that the blend mode has a base to combine each
        // gradient with.
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        double radius = (double) width / 2;
        List<Integer> colors = getColors();
        int numColors = colors.size();
        float centerX = height / 2.0f;
        float centerY = width / 2.0f;

        // i advances for null entries too, so a null keeps its angle slot empty rather than
        // shifting later colors. An empty list draws only the background.
        int i = -1;
        for (Integer color : colors) {
            i++;
            if (color == null) {
                continue;
            }
            // Spreads the colors evenly around a full turn, e.g. three colors sit at 0, 2π/3 and
            // 4π/3 radians.
            float angle = (float) ((float) i / numColors * 2 * Math.PI);

            // Places each centre on a circle of radius width/2. Index 0, at angle 0, lands at
            // (centerX, centerY + radius), e.g. (50, 100) in a 100 by 100 image.
            float startX = (float) (Math.sin(angle) * radius) + centerX;
            float startY = (float) (Math.cos(angle) * radius) + centerY;

            // Fades from the color at the centre to transparent at distance size; CLAMP keeps it
            // transparent beyond that.
            final RadialGradient radialGradient = new RadialGradient(startX, startY, size,
                    color, Color.TRANSPARENT, Shader.TileMode.CLAMP);

            getPaint().setShader(radialGradient);
            paint.setXfermode(xfermode);
            // Fills the whole area with the gradient shader, letting the xfermode mix it with what
            // is already drawn.
            canvas.drawRect(0, 0, this.width, this.getHeight(), paint);
        }
    }

    private List<Integer> defaultColors() {
        final Integer yellow = Color.rgb(255, 255, 0);
        final Integer green = Color.rgb(3, 255, 123);
        final Integer blue = Color.rgb(123, 3, 255);
        return Arrays.asList(yellow, green, blue);
    }

    public int getHeight() {
        return this.height;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Paint getPaint() {
        return this.paint;
    }
}
