package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import kx.com.app.equalizer.visualizer.Renderer;

/**
 * A glowing spectrum: for every divisions-th FFT bin a line mirrored about the middle, in decibels,
 * drawn once wide and faint for the glow and once with the paint.
 */
public class SpectrumRenderer extends Renderer {

    private Paint paint;
    private int divisions;
    private Paint glowPaint;

    public SpectrumRenderer(Paint paint, int divisions, boolean cycleColor) {
        super(cycleColor);
        this.paint = paint;
        this.divisions = divisions;
        glowPaint = new Paint(paint);
        glowPaint.setStrokeWidth(paint.getStrokeWidth() * 3);
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        cycleColor(paint);
        glowPaint.setColor(paint.getColor());
        glowPaint.setAlpha(60);
        int lines = fft.length / 2 / divisions;
        float step = rect.width() / (float) lines;
        float middle = rect.exactCenterY();
        for (int i = 0; i < lines; i++) {
            float x = rect.left + (i + 0.5f) * step;
            // 10 * log10 of the power, up to about 45 dB, over half the height
            float db = (float) (10 * Math.log10(1 + Math.pow(magnitude(fft, i * divisions), 2)));
            float half = db / 45 * rect.height() / 2;
            canvas.drawLine(x, middle - half, x, middle + half, glowPaint);
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}
