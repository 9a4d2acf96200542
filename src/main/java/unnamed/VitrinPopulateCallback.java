package unnamed;

import android.view.View;

import com.garletor.android.Interfaces.PostExecuteListener;
import com.garletor.android.app.AppConfig;
import com.garletor.android.view.Fragment.VitrinFragment;

/**
 * Runs after populateVitrinData has stored a fresh showcase: hides the loading gif and, when the
 * stored type (100 movies, 200 series) is the one on screen, rereads it and redraws the rows.
 */
public class VitrinPopulateCallback implements PostExecuteListener {
    public final VitrinFragment fragment;
    public final int vitrinType;

    public VitrinPopulateCallback(VitrinFragment fragment, int vitrinType) {
        this.fragment = fragment;
        this.vitrinType = vitrinType;
    }

    @Override
    public void onPostexecute() {
        // Without an active fragment, neither the views nor the query results are touched.
        if (!fragment.isActive())
            return;
        fragment.vitrinGif.setVisibility(View.GONE);
        fragment.noInternetLayout.setVisibility(View.GONE);
        // Only the tab on screen is reread. For example, TYPE_MOVIE stored while "tv" is shown
        // takes the return below and keeps the series rows.
        if (vitrinType == AppConfig.TYPE_MOVIE && fragment.currentType.equals("movie")) {
            fragment.vitrinList = fragment.movieQuery.find();
        } else if (vitrinType == AppConfig.TYPE_TV && fragment.currentType.equals("tv")) {
            fragment.vitrinList = fragment.tvQuery.find();
        } else {
            // The other tab's rows were stored; they are read when that tab is chosen.
            return;
        }
        VitrinFragment.renderFragmentContent(fragment, true);
    }
}
