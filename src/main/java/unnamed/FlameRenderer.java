/*
 * Draws every FFT bin as a vertical line whose height follows its magnitude, painted through a
 * gradient that starts at the paint's current colour at the bottom.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import kx.com.app.equalizer.visualizer.Renderer;

/**
 * Flames rising from the bottom edge, one for each FFT bin, fading from the paint's colour to a
 * yellow tip.
 */
public class FlameRenderer extends Renderer {

    private Paint paint;

    public FlameRenderer(Paint paint, boolean cycleColor) {
        super(cycleColor);
        this.paint = paint;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        cycleColor(paint);
        // Rebuilt on each capture because cycleColor may have just changed the colour the gradient
        // starts from.
        paint.setShader(new LinearGradient(0, rect.bottom, 0, rect.top, paint.getColor(),
                Color.argb(0, 255, 220, 0), Shader.TileMode.CLAMP));
        int flames = fft.length / 2;
        float step = rect.width() / (float) flames;
        for (int i = 0; i < flames; i++) {
            float x = rect.left + (i + 0.5f) * step;
            // Twice the bar graph's scale: magnitude 32 reaches half the height and 64 the full
            // height.
            float height = magnitude(fft, i) / 64 * rect.height();
            canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
        }
    }
}
