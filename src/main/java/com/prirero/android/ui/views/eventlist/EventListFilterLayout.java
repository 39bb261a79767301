/*
 * Shows a row of four text buttons, one per FilterType, that act as a single-choice filter
 * starting on ALL. Each button carries its FilterType as its view tag. One shared click listener
 * compares that tag with currentSelection, re-marks every button through updateSelection, and then
 * notifies the Callbacks listener if one is set. Text and background colors are read from the
 * event-list navigation theme once, during construction, so later theme changes do not reach
 * existing buttons.
 */
package com.prirero.android.ui.views.eventlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;

public class EventListFilterLayout extends LinearLayout {

    public static final String ALL_I18N = "eventslist.filters.all";
    public static final String ONGOING_I18N = "eventslist.filters.ongoing";
    public static final String FUTURE_I18N = "eventslist.filters.future";
    public static final String PAST_I18N = "eventslist.filters.past";

    public static final float BUTTON_ELEVATION = 0;
    public static final float BUTTON_TEXT_SIZE = 14;
    public static final int BUTTON_MARGIN_END = 10;
    public static final int SELECTOR_FADE_DURATION = 200;

    private static TrHelper trHelper = TrHelper.getInstance();

    private ArrayList<TextView> buttons;
    private Callbacks listener;
    private ColorStateList textColorStates;
    private FilterType currentSelection;
    /**
     * Replaced in init before addButtons runs, so every button shares the instance created there.
     */
    private FilterButtonClickListener clickListener = new FilterButtonClickListener();

    public enum FilterType {ALL, ONGOING, FUTURE, PAST}

    public EventListFilterLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public EventListFilterLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EventListFilterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setListener(Callbacks listener) {
        this.listener = listener;
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        clickListener = new FilterButtonClickListener();

        // Selected buttons take the theme's title font color, with white passed as the second
        // argument; all others use gray_mid. The selected entry must come first because the empty
        // state set matches every view. blockingGet waits for the theme on the constructing
        // thread.
        textColorStates = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ThemeHelper.getInstance().parseColor(ThemeHelper.getInstance()
                        .getContainerTheme().blockingGet().getNav("eventslist_nav")
                        .path("navigation_bar")
                        .path("title").path("font_color").asText(), context.getResources().getColor(android.R.color.white)),
                        context.getResources().getColor(R.color.gray_mid)
                });

        setGravity(Gravity.CENTER_VERTICAL);

        // Adds 16dp of start padding only, converted to pixels for the current screen density.
        int padding = ScreenUtils.pxFromDp(context, 16);
        setPadding(padding, 0, 0, 0);

        // The buttons list must exist before updateSelection iterates it. The initial ALL
        // selection fires no callback.
        addButtons();
        currentSelection = FilterType.ALL;
        updateSelection();
    }

    private void addButtons() {
        buttons = new ArrayList<>();

        addButton(FilterType.ALL, ALL_I18N);
        addButton(FilterType.ONGOING, ONGOING_I18N);
        addButton(FilterType.FUTURE, FUTURE_I18N);
        addButton(FilterType.PAST, PAST_I18N);
    }

    private void addButton(FilterType filterType, String i18nKey) {
        TextView button = new TextView(getContext());
        button.setAllCaps(false);
        button.setText(trHelper.findBundled(i18nKey));
        // Click handling and updateSelection use the tag to tell buttons apart.
        button.setTag(filterType);
        button.setOnClickListener(clickListener);

        button.setTextColor(textColorStates);
        // Each button gets a fresh drawable from getBackgroundSelector, because a
        // StateListDrawable keeps its current state per instance.
        button.setBackground(getBackgroundSelector());

        button.setElevation(BUTTON_ELEVATION);
        ViewCompat.setElevation(button, BUTTON_ELEVATION);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = ScreenUtils.pxFromDp(getContext(), BUTTON_MARGIN_END);
        // The 10dp gap is also added after the last button.
        params.rightMargin = margin;
        button.setLayoutParams(params);

        addView(button);
        buttons.add(button);
    }

    private void updateSelection() {
        for (TextView button : buttons) {
            // Reference equality works because enum constants are singletons, so only the button
            // tagged with currentSelection ends up selected.
            button.setSelected(button.getTag() == currentSelection);
        }
    }

    private StateListDrawable getBackgroundSelector() {
        final StateListDrawable backgroundStates = new StateListDrawable();

        // Resolves the theme's selectableItemBackground for unselected buttons. The TypedArray is
        // recycled as soon as it has been read.
        final int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        final TypedArray ta = getContext().obtainStyledAttributes(attrs);
        final Drawable selectorDrawable = ta.getDrawable(0);
        ta.recycle();

        final int selectedColor = ThemeHelper.getInstance().parseColor(ThemeHelper.getInstance()
                        .getContainerTheme().blockingGet()
                        .getNav("eventslist_nav")
                        .path("navigation_bar")
                        .path("background_color").asText(),
                getContext().getResources().getColor(R.color.app_primary_color));

        final Drawable buttonDrawable = getContext().getResources().getDrawable(R.drawable.background_event_list_filter_button_selected);
        // SRC_ATOP keeps the drawable's shape and alpha but paints its visible pixels in the
        // theme's navigation background color, with app_primary_color passed as the second
        // argument.
        buttonDrawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);

        backgroundStates.addState(new int[]{android.R.attr.state_selected}, buttonDrawable);
        // WILD_CARD matches any state, so it is added after the selected entry; in the reverse
        // order the selected background would never show.
        backgroundStates.addState(StateSet.WILD_CARD, selectorDrawable);
        // The old background fades out over 200ms when the selection moves away.
        backgroundStates.setExitFadeDuration(SELECTOR_FADE_DURATION);

        return backgroundStates;
    }

    private class FilterButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            FilterType newSelection = (FilterType) v.getTag();
            // Tapping the already selected button changes nothing and calls no listener.
            if (currentSelection != newSelection) {
                currentSelection = newSelection;
                updateSelection();

                if (listener != null) {
                    listener.onFilterChanged(currentSelection);
                }
            }
        }
    }

    /**
     * Called after the buttons have already been re-marked for the new filter.
     */
    public interface Callbacks {
        void onFilterChanged(FilterType newFilter);
    }
}
