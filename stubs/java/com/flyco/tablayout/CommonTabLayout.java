/*
 * Stand-in for FlycoTabLayout's CommonTabLayout (not served by any registry here), written from the
 * app's callers: a horizontal row of equally wide TextView tabs built from CustomTabEntity titles
 * (and icons when non-zero). The selected tab is bold, white on a dark pill; the others are grey.
 * A tap selects the tab and calls onTabSelect, or onTabReselect for the tab already selected.
 * setCurrentTab only moves the selection and does not call the listener.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Lays out one equally weighted TextView per tab entity and restyles every tab on each selection
 * change: the selected one gets bold white text on a rounded indicator-coloured background and its
 * selected icon, the rest grey text and unselected icons. setTabData rebuilds the views and clamps
 * the current index to the last tab; setCurrentTab stores any index unchecked without calling the
 * listener, while a tap calls onTabSelect, or onTabReselect on the current tab.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int SELECTED_TEXT_COLOR = Color.WHITE;
    private static final int UNSELECTED_TEXT_COLOR = Color.parseColor("#9E9E9E");
    private static final int INDICATOR_COLOR = Color.parseColor("#6A1B9A");

    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentTab = 0;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        tabEntities.clear();
        if (tabEntitys != null) {
            tabEntities.addAll(tabEntitys);
        }
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            addView(createTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentTab >= tabEntities.size()) {
            currentTab = Math.max(0, tabEntities.size() - 1);
        }
        updateTabStyles();
    }

    private TextView createTab(final int position) {
        CustomTabEntity entity = tabEntities.get(position);
        TextView tab = new TextView(getContext());
        tab.setText(entity.getTabTitle());
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        tab.setPadding(pad, pad / 2, pad, pad / 2);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != position) {
                    currentTab = position;
                    updateTabStyles();
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        return tab;
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_TEXT_COLOR : UNSELECTED_TEXT_COLOR);
            tab.setTypeface(Typeface.create(tab.getTypeface(), selected ? Typeface.BOLD : Typeface.NORMAL));
            if (selected) {
                GradientDrawable pill = new GradientDrawable();
                pill.setColor(INDICATOR_COLOR);
                pill.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
                tab.setBackground(pill);
            } else {
                tab.setBackground(null);
            }
            if (i < tabEntities.size()) {
                int icon = selected ? tabEntities.get(i).getTabSelectedIcon() : tabEntities.get(i).getTabUnselectedIcon();
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabStyles();
    }

    /** The second argument (animate the indicator) has no effect here: the switch is immediate. */
    public void setCurrentTab(int currentTab, boolean anim) {
        setCurrentTab(currentTab);
    }

    public int getCurrentTab() {
        return currentTab;
    }
}
