package unnamed;

import android.view.animation.Animation;

import com.garletor.android.view.Fragment.CategoryFragment;

/**
 * When the "no more genres" card has slid in, it stays for a moment and then slides out.
 */
public class SlideInEndListener implements Animation.AnimationListener {
    public final CategoryFragment fragment;
    public final Animation slideOutAnim;

    public SlideInEndListener(CategoryFragment fragment, Animation slideOutAnim) {
        this.fragment = fragment;
        this.slideOutAnim = slideOutAnim;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Delays the slide-out by 2000 ms, so the card stays fully shown for two seconds. The same
        // Animation is reused, and the offset is set again on every slide-in.
        slideOutAnim.setStartOffset(2000);
        fragment.noMoreCard.startAnimation(slideOutAnim);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
