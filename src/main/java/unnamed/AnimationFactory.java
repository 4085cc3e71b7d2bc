package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The animation a hint view appears with: a fade-in. Each call gives a new instance; the four
 * names give the same animation.
 */
public class AnimationFactory {

    private static final long DURATION = 300;

    public static Animation createFadeInAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation createShowAnimation() {
        return createFadeInAnimation();
    }

    public static Animation createTipAnimation() {
        return createFadeInAnimation();
    }

    public static Animation showAnimation() {
        return createFadeInAnimation();
    }
}
