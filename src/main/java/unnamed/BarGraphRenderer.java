/*
 * Draws a bar chart of the FFT, taking one bin in every divisions and spreading the bars evenly
 * across the rectangle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import kx.com.app.equalizer.visualizer.Renderer;

/**
 * Bars standing on the bottom edge, one for every divisions-th FFT bin.
 */
public class BarGraphRenderer extends Renderer {

    private int divisions;
    private Paint paint;

    public BarGraphRenderer(int divisions, Paint paint, boolean cycleColor) {
        super(cycleColor);
        this.divisions = divisions;
        this.paint = paint;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        cycleColor(paint);
        // A 512-byte capture with divisions 4 gives 256 / 4 = 64 bars.
        int bars = fft.length / 2 / divisions;
        float barWidth = rect.width() / (float) bars;
        for (int i = 0; i < bars; i++) {
            float x = rect.left + (i + 0.5f) * barWidth;
            // Magnitude 64 reaches half the height and 128 the full height.
            float height = magnitude(fft, i * divisions) / 128 * rect.height();
            canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
        }
    }
}
