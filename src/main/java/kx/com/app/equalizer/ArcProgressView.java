package kx.com.app.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its image only inside the arc swept from the knobs' start to its degree, in the knobs'
 * angles (see RotatView); a sweep of 360 shows the whole image.
 */
public class ArcProgressView extends ImageView {

    private float degree = RotatView.startDegree;
    private Path arc = new Path();

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sweep = degree - RotatView.startDegree;
        if (sweep >= 360) {
            super.onDraw(canvas);
        } else if (sweep > 0) {
            // a slice from the centre, wide enough to take in the image's corners
            float w = getWidth();
            float h = getHeight();
            arc.reset();
            arc.moveTo(w / 2, h / 2);
            arc.arcTo(-w, -h, 2 * w, 2 * h, RotatView.CANVAS_ZERO + RotatView.startDegree, sweep, false);
            arc.close();
            canvas.save();
            canvas.clipPath(arc);
            super.onDraw(canvas);
            canvas.restore();
        }
    }
}
