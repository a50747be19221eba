/*
 * Builds fade animations; the second overload adds a listener to the result of the first, so its
 * callbacks follow that fade's start, end and repeat.
 */
package jp.co.vellato.android.extension.graphics;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimUtil {

    /**
     * A fade from one alpha to another over duration milliseconds.
     */
    public static Animation createAlphaAnimation(long duration, float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        // Without a duration, the animation would last zero milliseconds.
        animation.setDuration(duration);
        return animation;
    }

    public static Animation createAlphaAnimation(long duration, float from, float to,
            Animation.AnimationListener listener) {
        Animation animation = createAlphaAnimation(duration, from, to);
        animation.setAnimationListener(listener);
        return animation;
    }
}
