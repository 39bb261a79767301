/*
 * Shows the details screen for one conversation's nav doc, with a toolbar Save action that stays
 * hidden until the details view reports unsaved changes. newInstance hands the nav doc to a new
 * fragment, setNavMenu builds the hidden Save item, and onCreateView creates the details view,
 * links its modified listener to that item's visibility and loads the details. A tap on Save and a
 * reload are both passed to the details view.
 */
package com.prirero.android.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.views.ConversationDetailsFragmentView;

public class ConversationDetailsNavFragment extends BaseConversationNavFragment<MessageNavDoc, ConversationDetailsFragmentView> {

    /**
     * Bundle key under which newInstance serializes the nav doc into the fragment arguments.
     */
    private static final String EXTRA_NAV_DOC = "ConversationDetailsNavFragment#NavDoc";

    /**
     * Created in setNavMenu and shown or hidden by the details view's modified listener set in
     * onCreateView.
     */
    private MenuItem saveDetailsMenuItem;

    /**
     * Puts the nav doc in the argument bundle and also sets it directly through setNavDoc and
     * setArgumentsNavDoc.
     */
    public static ConversationDetailsNavFragment newInstance(MessageNavDoc navDoc) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_NAV_DOC, navDoc);

        ConversationDetailsNavFragment fragment = new ConversationDetailsNavFragment();
        fragment.setArguments(args);
        fragment.setNavDoc(navDoc);
        fragment.setArgumentsNavDoc(navDoc);
        return fragment;
    }

    @Override
    public void setTitle() {
        super.setTitle(getTrHelper().find("conversation_nav.details.title"));
    }

    @Override
    public void setNavMenu() {
        // The item's title "Save" is not what gets drawn, because the custom action view set below
        // takes its place.
        saveDetailsMenuItem = getFragmentToolbar().getMenu().add(Menu.NONE, 0, 0, "Save");

        View navItemLayout = LayoutInflater.from(getContext()).inflate(R.layout.navigation_menu_item, null);
        ImageView navIcon = navItemLayout.findViewById(R.id.navIcon);
        TypedValue outValue = new TypedValue();
        // Resolves the borderless selectable background from the app theme and uses its resource
        // id as the icon's background, so a touch shows feedback.
        mApp.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        navItemLayout.setBackgroundResource(outValue.resourceId);
        // The icon tint is the navigation bar title font colour from the theme directives, with
        // Color.WHITE passed to parseColor as the fallback.
        int iconColor = ThemeHelper.getInstance().parseColor(
                getNavThemeDirectives().path("navigation_bar").path("title").path("font_color").asText(),
                Color.WHITE);
        navIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        navIcon.setImageDrawable(getResources().getDrawable(R.drawable.vector_done));
        saveDetailsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveDetailsMenuItem.setActionView(navItemLayout);
        // The listener goes on the action view, since an action view takes the place of the item's
        // normal click handling.
        saveDetailsMenuItem.getActionView().setOnClickListener((view) -> this.view.saveDetails());
        // Stays hidden until the details view reports a modification.
        saveDetailsMenuItem.setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup contentView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_conversation_details_nav);

        view = new ConversationDetailsFragmentView(this, getNavDoc(), contentView);
        // A modified value of true shows the Save item and false hides it again.
        view.setListener(modified -> saveDetailsMenuItem.setVisible(modified));
        view.loadDetails();

        return contentView;
    }

    @Override
    protected void onReloadTriggered() {
        view.onReloadTriggered();
    }
}
