/*
 * Stand-in for the maker's visualizer screen (not rebuilt here): a full-screen VisualizerView
 * linked to the AUDIOSESSION_ID extra, released on destroy.
 */
package net.coocent.tool.visualizer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import kx.com.app.equalizer.visualizer.VisualizerView;
import unnamed.BarGraphRenderer;

public class VisualizerActivity extends Activity {

    private VisualizerView visualizerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visualizerView = new VisualizerView(this, null);
        visualizerView.setBackgroundColor(Color.BLACK);
        setContentView(visualizerView);
        visualizerView.link(getIntent().getIntExtra("AUDIOSESSION_ID", 0));
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setColor(Color.rgb(0, 252, 255));
        visualizerView.addRenderer(new BarGraphRenderer(3, paint, true));
    }

    @Override
    protected void onDestroy() {
        visualizerView.release();
        super.onDestroy();
    }
}
