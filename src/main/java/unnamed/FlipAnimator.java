package unnamed;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Turns a ViewAnimator to its other child as a card flips: the shown page folds away towards one
 * edge, then the next one unfolds from the other.
 */
public class FlipAnimator {

    public enum Direction {
        LEFT_RIGHT, RIGHT_LEFT
    }

    private static final int HALF_FLIP = 200;

    public static void flip(ViewAnimator viewAnimator, Direction direction) {
        float outPivot = direction == Direction.LEFT_RIGHT ? 1f : 0f;
        Animation out = new ScaleAnimation(1f, 0f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, outPivot, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(HALF_FLIP);
        Animation in = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 1f - outPivot, Animation.RELATIVE_TO_SELF, 0.5f);
        in.setDuration(HALF_FLIP);
        in.setStartOffset(HALF_FLIP);
        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        viewAnimator.showNext();
    }
}
