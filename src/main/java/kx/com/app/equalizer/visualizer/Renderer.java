package kx.com.app.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one capture of a VisualizerView: the waveform (unsigned 8-bit samples) and the FFT
 * (real and imaginary pairs).
 */
public abstract class Renderer {

    private boolean cycleColor;
    private float[] hsv = new float[3];

    /**
     * @param cycleColor turn the paints' hue a little on every capture drawn
     */
    protected Renderer(boolean cycleColor) {
        this.cycleColor = cycleColor;
    }

    public abstract void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);

    protected void cycleColor(Paint paint) {
        if (cycleColor) {
            Color.colorToHSV(paint.getColor(), hsv);
            hsv[0] = (hsv[0] + 1) % 360;
            paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), hsv));
        }
    }

    /**
     * The magnitude, 0..181, of FFT bin i (the pair at 2 * i).
     */
    protected static float magnitude(byte[] fft, int i) {
        return (float) Math.hypot(fft[2 * i], fft[2 * i + 1]);
    }
}
