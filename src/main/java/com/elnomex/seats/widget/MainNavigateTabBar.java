package com.elnomex.seats.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnomex.seats.R;
import com.elnomex.seats.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar of the main screen. Each tab is an icon over a title, and selecting a tab shows
 * its fragment in the container named by the containerId attribute (added once, then shown and
 * hidden). A tab added without a fragment class is a placeholder slot: it takes its share of the
 * width, shows only its title and cannot be selected. Tab indexes count fragment tabs only.
 */
public class MainNavigateTabBar extends LinearLayout {
    private static final String KEY_SUPER_STATE = "superState";
    private static final String KEY_SELECTED_TAB = "selectedTab";
    private static final int DEFAULT_TEXT_COLOR = 0xFF999999;
    private static final int DEFAULT_SELECTED_TEXT_COLOR = 0xFF2A9FD8;
    private static final int ICON_SIZE_DP = 24;
    private static final int TEXT_SIZE_SP = 11;

    private final List<Tab> tabs = new ArrayList<>();
    private final int containerId;
    private final int textColor;
    private final int selectedTextColor;
    private int selectedIndex = -1;
    /** Tab selected as soon as it has been added: 0, or the one saved before a recreation. */
    private int initialIndex = 0;
    private boolean canClick = true;
    private OnTabSelectListener tabSelectListener;

    public MainNavigateTabBar(Context context) {
        this(context, null);
    }

    public MainNavigateTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainNavigateTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainNavigateTabBar, defStyleAttr, 0);
        containerId = a.getResourceId(R.styleable.MainNavigateTabBar_containerId, View.NO_ID);
        textColor = a.getColor(R.styleable.MainNavigateTabBar_navTextColor, DEFAULT_TEXT_COLOR);
        selectedTextColor = a.getColor(R.styleable.MainNavigateTabBar_navSelectedTextColor, DEFAULT_SELECTED_TEXT_COLOR);
        a.recycle();
    }

    /**
     * Reads the tab selected before the activity was recreated, so that tab (not tab 0) is the one
     * shown when it is added. Call before adding tabs; null means a fresh start.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null || getId() == View.NO_ID) {
            return;
        }
        // The activity bundle holds the window's view states by view id; this bar's entry is the
        // Bundle written by onSaveInstanceState below.
        Bundle hierarchy = savedInstanceState.getBundle("android:viewHierarchyState");
        SparseArray<Parcelable> views = hierarchy == null ? null : hierarchy.<Parcelable>getSparseParcelableArray("android:views");
        Parcelable state = views == null ? null : views.get(getId());
        if (state instanceof Bundle) {
            initialIndex = ((Bundle) state).getInt(KEY_SELECTED_TAB, 0);
        }
    }

    /**
     * Adds a tab. A null fragment class makes a placeholder slot that is not counted as a tab.
     */
    public void addTab(Class<? extends Fragment> fragmentClass, TabItem item) {
        final Tab tab = new Tab(fragmentClass, item);
        tab.view = createTabView(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (fragmentClass == null) {
            return;
        }
        tabs.add(tab);
        final int index = tabs.size() - 1;
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick) {
                    selectTab(index);
                }
            }
        });
        updateTabView(tab, false);
        if (selectedIndex == -1 && index == initialIndex) {
            selectTab(index);
        }
    }

    public void setTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public Fragment getCurrentFragment() {
        return selectedIndex < 0 ? null : tabs.get(selectedIndex).fragment;
    }

    public void setCurrentSelectedTab(int index) {
        selectTab(index);
    }

    public View getTabView(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index).view;
    }

    /**
     * The fragments created so far, in tab order. A tab's fragment is created when the tab is
     * first selected.
     */
    public List<Fragment> getAllFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (Tab tab : tabs) {
            if (tab.fragment != null) {
                fragments.add(tab.fragment);
            }
        }
        return fragments;
    }

    /**
     * false makes taps on the tabs do nothing (while the first-run guide runs); selecting a tab
     * from code still works.
     */
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        state.putInt(KEY_SELECTED_TAB, Math.max(selectedIndex, 0));
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
            selectTab(bundle.getInt(KEY_SELECTED_TAB, 0));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void selectTab(int index) {
        if (index < 0 || index >= tabs.size() || index == selectedIndex) {
            return;
        }
        FragmentActivity activity = findActivity(getContext());
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (selectedIndex >= 0) {
            Tab old = tabs.get(selectedIndex);
            transaction.hide(old.fragment);
            updateTabView(old, false);
        }
        Tab tab = tabs.get(index);
        if (tab.fragment == null) {
            tab.fragment = Fragment.instantiate(activity, tab.fragmentClass.getName());
            transaction.add(containerId, tab.fragment, tab.fragmentClass.getName());
        } else {
            transaction.show(tab.fragment);
        }
        // Tabs may switch from event callbacks after the activity saved its state; the selected
        // index is saved by this view anyway, so losing the transaction state is harmless.
        transaction.commitAllowingStateLoss();
        selectedIndex = index;
        updateTabView(tab, true);
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(tab);
        }
    }

    private View createTabView(Tab tab) {
        Context context = getContext();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(VERTICAL);
        view.setGravity(Gravity.CENTER);
        tab.iconView = new ImageView(context);
        tab.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = AppUtils.dp2px(context, ICON_SIZE_DP);
        view.addView(tab.iconView, new LayoutParams(iconSize, iconSize));
        tab.titleView = new TextView(context);
        tab.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tab.titleView.setTextColor(textColor);
        tab.titleView.setText(tab.title);
        view.addView(tab.titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void updateTabView(Tab tab, boolean selected) {
        int icon = selected ? tab.item.selectedIcon : tab.item.icon;
        if (icon != 0) {
            tab.iconView.setImageResource(icon);
        }
        tab.titleView.setTextColor(selected ? selectedTextColor : textColor);
    }

    private static FragmentActivity findActivity(Context context) {
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    /**
     * Icons (unselected, selected; 0 for none) and title of a tab.
     */
    public static class TabItem {
        final int icon;
        final int selectedIcon;
        final String title;

        public TabItem(int icon, int selectedIcon, String title) {
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.title = title;
        }
    }

    /**
     * A tab as passed to OnTabSelectListener.
     */
    public static class Tab {
        public final String title;
        final Class<? extends Fragment> fragmentClass;
        final TabItem item;
        Fragment fragment;
        View view;
        ImageView iconView;
        TextView titleView;

        Tab(Class<? extends Fragment> fragmentClass, TabItem item) {
            this.fragmentClass = fragmentClass;
            this.item = item;
            this.title = item.title;
        }
    }

    public interface OnTabSelectListener {
        void onTabSelected(Tab tab);
    }
}
