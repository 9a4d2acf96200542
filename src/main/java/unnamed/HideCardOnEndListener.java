package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.garletor.android.view.Fragment.CategoryFragment;

/**
 * Hides the "no more genres" card once it has slid out, so the next message can show it again.
 */
public class HideCardOnEndListener implements Animation.AnimationListener {
    public final CategoryFragment fragment;

    public HideCardOnEndListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.noMoreCard.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
