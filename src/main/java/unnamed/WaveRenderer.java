/*
 * Draws one waveform capture as a shape filled between the curve and the centre line, then draws
 * the curve itself as line segments on top; only the fill paint's colour cycles.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import kx.com.app.equalizer.visualizer.Renderer;

/**
 * The waveform: the area between it and the middle filled with wavePaint, its line drawn with
 * linePaint.
 */
public class WaveRenderer extends Renderer {

    private Paint wavePaint;
    private Paint linePaint;
    private Path path = new Path();

    public WaveRenderer(Paint wavePaint, Paint linePaint, boolean cycleColor) {
        super(cycleColor);
        this.wavePaint = wavePaint;
        this.linePaint = linePaint;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        cycleColor(wavePaint);
        float middle = rect.exactCenterY();
        // n samples span the width, first at the left edge and last at the right: 512 samples over
        // 511 px give a step of 1.
        float step = rect.width() / (float) (waveform.length - 1);
        // Four floats, x0 y0 x1 y1, for each of the n - 1 segments between neighbouring samples.
        float[] points = new float[(waveform.length - 1) * 4];
        path.reset();
        path.moveTo(rect.left, middle);
        for (int i = 0; i < waveform.length; i++) {
            float x = rect.left + i * step;
            // unsigned samples: 128 is silence
            float y = middle + ((waveform[i] & 0xff) - 128) / 128f * rect.height() / 2;
            path.lineTo(x, y);
            if (i < waveform.length - 1) {
                points[i * 4] = x;
                points[i * 4 + 1] = y;
            }
            if (i > 0) {
                // Sample i also ends segment i - 1, whose end pair starts at 4(i - 1) + 2 = 4i -
                // 2.
                points[i * 4 - 2] = x;
                points[i * 4 - 1] = y;
            }
        }
        // Coming back to the middle at the right edge lets close run along the centre line.
        path.lineTo(rect.right, middle);
        path.close();
        canvas.drawPath(path, wavePaint);
        canvas.drawLines(points, linePaint);
    }
}
