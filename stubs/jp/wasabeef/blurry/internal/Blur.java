// Stand-in for the Blurry library's internal Blur: draws the source at the factor's size and blurs
// it with three box-blur passes of the factor's radius (close to a Gaussian blur).
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Blur {
    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        int width = factor.width;
        int height = factor.height;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale((float) width / source.getWidth(), (float) height / source.getHeight());
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (factor.radius <= 0) {
            return result;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box passes are used here; the library blurs with RenderScript's intrinsic blur
        // instead, so edges and falloff differ slightly.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, factor.radius, 1, width);
            boxBlur(buffer, pixels, height, width, factor.radius, width, 1);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its radius neighbours along one axis. A line has length pixels,
     * step apart; lines are lineStep apart. Edges repeat the border pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step,
            int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int color = in[start + clamp(i, length) * step];
                a += color >>> 24;
                r += (color >> 16) & 0xff;
                g += (color >> 8) & 0xff;
                b += color & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : index >= length ? length - 1 : index;
    }
}
