/*
 * Wraps a platform Visualizer on one audio session: link starts captures of both waveform and FFT,
 * each callback keeps the newest array and invalidates the view, and onDraw passes both arrays
 * with the view's bounds to every renderer in the order they were added. release frees the
 * Visualizer, and link must run again before new captures arrive.
 */
package kx.com.app.equalizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures the waveform and FFT of an audio session and hands the latest capture to its
 * renderers on each draw.
 */
public class VisualizerView extends View {

    /**
     * Newest captures; each callback replaces its array and never merges.
     */
    private byte[] waveform;
    private byte[] fft;
    private Rect rect = new Rect();
    private Visualizer visualizer;
    private List<Renderer> renderers = new ArrayList<Renderer>();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void link(int audioSession) {
        visualizer = new Visualizer(audioSession);
        // 512 bytes per capture: 512 waveform samples and 256 FFT pairs for the renderers.
        visualizer.setCaptureSize(512);
        // Both kinds are requested at half the platform's top capture rate, which is given in
        // milliHertz.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                waveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                fft = bytes;
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        visualizer.setEnabled(true);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
    }

    public void clearRenderers() {
        renderers.clear();
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // nothing is drawn until the first capture arrives
        if (waveform == null || fft == null) {
            return;
        }
        // One rectangle is reused across draws and reset to the current size each time.
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            renderer.render(canvas, waveform, fft, rect);
        }
    }
}
