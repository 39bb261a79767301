/*
 * Shows the user's installed events and pending invitations in one list, with a card for the
 * active event, a slide-in search bar, filter controls and an add button. onCreateView binds the
 * views, builds the adapter, attaches listeners and fills the toolbar, in that order. It then
 * either reuses the rows already held in eventRowInfos or calls loadEventsList. That method turns
 * the events in MeDoc into rows off the main thread and starts one invitation request per
 * supported account. Every result is merged through addItemsInList, which hands a copy of the row
 * set to the adapter. Choosing an event or invitation closes this list and starts SyncFragment;
 * invitations first pass a legal-requirements check.
 */
package com.prirero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.ImageViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.adapters.decoration.SpacingDecoration;
import com.prirero.android.adapters.recyclerviews.EventAdapter;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.dialogs.RemoveInstalledEventDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LoadEmailInvitationsTask;
import com.prirero.android.tasks.LoadInvitationsFromThirdPartyLoginTask;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.ui.inflaters.rowinfo.EventRowInfo;
import com.prirero.android.ui.views.eventlist.EventListFilterLayout;
import com.prirero.android.utils.AccessibilityUtils;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.UsageEvent;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

/**
 * The remove dialog calls back into onRemoveConfirmed or onRemoveCanceled, and onEventRemoved is
 * called when an event is removed outside this list; both removal paths end in
 * eventRemovedSuccessfully.
 */
public class EventListFragment extends CoreFragment implements RemoveInstalledEventDialog.RemoveInstalledEventListener,
        AccountsFragment.AccountFragmentListener {

    /**
     * Key looked up in the "params" arguments map; CouchTyper.toBoolean reads it with a default of
     * false, and when true loadEventsList drops each row whose parent event is also listed.
     */
    public static final String HIDE_INNER_EVENTS = "hide_inner_events";
    /**
     * Argument holding an account id. While it is present, onCreateView reloads instead of reusing
     * cached rows, and a matching invitation response with a landing event is installed
     * automatically; the key is then removed so this happens once.
     */
    public static final String NEW_ACCOUNT = "new_account";

    // If list is created with valid arguments map, they will be stored here.
     private Map<String, Object> arguments;

    private RecyclerView recyclerView;
    private EventAdapter adapter;

    private TextView noInstanceMessage;

    private FloatingActionButton addEventButton;
    /**
     * Set from the most recent invitation response that had a non-empty category list, so a later
     * account's response replaces an earlier one; passed to the adapter together with the rows.
     */
    private List<InvitationResponse.Category> categories;

    private GridLayoutManager layoutManager;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    /**
     * Milliseconds of quiet typing before a search runs, so keystrokes typed within 250 ms of each
     * other produce a single adapter search.
     */
    public static final int SEARCH_DEBOUNCE = 250;
    public static final int SEARCH_ANIMATION_DURATION = 400;
    private EditText searchText;
    private View searchBack;
    private ImageView searchClose;
    private FrameLayout searchLayout;
    /**
     * Y position read in initViews and used as the slide-in target; the hidden position is minus
     * the layout's height.
     */
    private float searchLayoutShownY;

    private ImageView currentEventIcon;
    private TextView currentEventName;
    private TextView currentEventDates;
    private TextView currentEventLocation;
    private TextView currentEventLabel;
    private CardView currentEventCard;
    private LinearLayout currentEventLayout;
    private EventListFilterLayout filterControls;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set before a remove dialog is shown, or by onEventRemoved, and read later by
     * onRemoveConfirmed and eventRemovedSuccessfully.
     */
    private PrireRoEvent eventToRemove;

    /**
     * Only assigned when the toolbar gets a back icon, so code that touches it checks for null
     * first.
     */
    private Drawable backButton;
    private MenuItem accountsButton;

    private MenuItem searchButton;

    /**
     * Built once per fragment instance from the app's base options: icons are cached on disk and
     * the event placeholder is shown when loading fails.
     */
    private DisplayImageOptions imageOptions = mApp.getImageOptionBuilder()
            .cacheOnDisk(true)
            .showImageOnFail(AppCompatResources.getDrawable(mApp, R.drawable.event_placeholder))
            .build();

    @Inject TrHelper trHelper;

    /**
     * Kept so a new call to loadEventsList can dispose the previous installed-events pipeline
     * before starting another.
     */
    private Disposable updateEventsSubscription;

    /**
     * Holds installed-event rows and invitation rows from every account. As a HashSet it collapses
     * rows that are equal and keeps no order. It is a field rather than view state, so
     * onCreateView can reuse it when the view is rebuilt.
     */
    private Set<EventRowInfo> eventRowInfos = new HashSet<>();

    /**
     * Injection runs before super.onAttach, so trHelper is set before any later lifecycle method
     * uses it.
     */
    @Override public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "params" value is stored as a serializable Map, and the raw cast is what turns it
        // back into the arguments map.
        if (getArguments() != null && getArguments().getSerializable("params") != null) {
            arguments = (Map) getArguments().getSerializable("params");
        }
        setOwnToolbar(false);
    }

    @Override public void onStart() {
        super.onStart();

        // Register a back key listener
        registerBackPressedListener();

        // We allow landscape only on tablet.
        // If the following line is removed, update the onStop() accordingly.
        if (!mApp.isTablet()) {
            // Phones are locked to portrait while this list is started; onStop restores the
            // unspecified orientation, so the two must stay paired.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Usage tacking
        AnalyticManager.getInstance().add(new UsageEvent());

        // remove accessibility from previous fragment
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Keeps the fragment underneath from being read by accessibility services while this
            // one covers it; onStop re-enables it under the same back stack check.
            AccessibilityUtils.disableAccessibilityOnPreviousFragment(getFragmentManager());
        }
    }

    @Override public void onStop() {
        super.onStop();

        // End usage tacking
        AnalyticManager.getInstance().add(new UsageEvent());

        // release the portrait lock set in onStart(), unless we're a tablet
        if (!mApp.isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // re-enable accessibility to previous fragment
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            AccessibilityUtils.enableAccessibilityOnPreviousFragment(getFragmentManager());
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Asks the activity to re-theme its views once this list's view is gone.
        getPrireRoActivity().themeViews();
    }


    /**
     * Must run before initAdapter and initListeners, which use the recycler view, filter controls
     * and search views found here.
     */
    private void initViews(View view) {
        toolbar = view.findViewById(R.id.events_toolbar);

        appBarLayout = view.findViewById(R.id.app_bar_layout);

        searchLayout = view.findViewById(R.id.searchLayout);
        searchLayoutShownY = searchLayout.getY();
        searchText = view.findViewById(R.id.searchText);
        searchText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        // The flags keep the keyboard from switching to full-screen extract mode and give it a
        // Done action.
        searchText.setImeOptions(searchText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        searchText.setHint(trHelper.findBundled("eventslist.search.placeholder"));
        searchBack = view.findViewById(R.id.searchBack);
        searchClose = view.findViewById(R.id.searchClose);

        currentEventLayout = view.findViewById(R.id.llCurrentEvent);
        currentEventLabel = view.findViewById(R.id.currentEventLabel);
        currentEventCard = view.findViewById(R.id.currentEventCard);
        updateCurrentEventWidth();
        currentEventIcon = view.findViewById(R.id.currentEventImage);
        currentEventName = view.findViewById(R.id.currentEventTitle);
        currentEventDates = view.findViewById(R.id.currentEventDates);
        currentEventLocation = view.findViewById(R.id.currentEventLocation);

        filterControls = view.findViewById(R.id.filterControls);

        swipeRefreshLayout = view.findViewById(R.id.event_list_refresh);
        swipeRefreshLayout.setEnabled(false);
        recyclerView = view.findViewById(R.id.recycler_view);

        addEventButton = view.findViewById(R.id.event_list_add);

        // Both FAB colors come from the "eventslist_nav" navigation bar theme: the background uses
        // its background color and the icon uses its title font color. The app primary color and
        // white are passed as defaults, and blockingGet waits for the container theme on the
        // calling thread.
        int fabBgColor = ThemeHelper.getInstance().parseColor(ThemeHelper.getInstance().getContainerTheme().blockingGet().getNav("eventslist_nav").path("navigation_bar").path("background_color").asText(), getContext().getResources().getColor(R.color.app_primary_color));
        int fabIconTint = ThemeHelper.getInstance().parseColor(ThemeHelper.getInstance().getContainerTheme().blockingGet().getNav("eventslist_nav").path("navigation_bar").path("title").path("font_color").asText(), getContext().getResources().getColor(android.R.color.white));

        addEventButton.setBackgroundTintList(ColorStateList.valueOf(fabBgColor));
        ImageViewCompat.setImageTintList(addEventButton, ColorStateList.valueOf(fabIconTint));

        noInstanceMessage = view.findViewById(R.id.no_instance_error);

        currentEventLabel.setText(trHelper.findBundled("eventslist.sections.current_event"));
        noInstanceMessage.setText(trHelper.findBundled("eventslist.invitations.no_invite"));
    }

    /**
     * The card width is set inside post so the layout has a measured width; for example, a layout
     * 1000 px wide gives a card 700 px wide. Phones keep the width from the layout file.
     */
    private void updateCurrentEventWidth() {
        // Make sure card has x% of width for tablets
        if (mApp.isTablet()) {
            currentEventLayout.post(() -> {
                ViewGroup.LayoutParams paramsWrapContent = currentEventCard.getLayoutParams();
                // fraction of the current event layout width used by the card on tablets
                paramsWrapContent.width = (int) (currentEventLayout.getWidth() * 0.7f);
                currentEventCard.setLayoutParams(paramsWrapContent);
            });
        }
    }

    @SuppressLint("CheckResult")
    private void initListeners() {
        // Tapping the card goes back to the active event by popping the back stack. With no active
        // event or an empty back stack the tap does nothing.
        currentEventCard.setOnClickListener(v -> {
            if (mApp.getActiveEvent() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                PrireRoActivity mPrireRoActivity = getPrireRoActivity();
                mPrireRoActivity.themeViews();
                mPrireRoActivity.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        currentEventCard.setOnLongClickListener(v -> {
            // Returning false when there is no active event leaves the long press unconsumed.
            if (mApp.getActiveEvent() == null) {
                return false;
            }

            eventToRemove = mApp.getActiveEvent();
            RemoveInstalledEventDialog removeEventDialog = new RemoveInstalledEventDialog();
            removeEventDialog.setListener(EventListFragment.this);
            removeEventDialog.show(getFragmentManager(), "remove_installed_event_dialog");

            return true;
        });

        // The method reference captures the adapter now, so initAdapter has to have run first.
        filterControls.setListener(adapter::filter);

        addEventButton.setOnClickListener(v -> AppHelper.INSTANCE.onActivityVisible(FragmentHelper::addLandingFragment));

        // RxBinding emits the current text on subscribe as well, so an empty search also runs once
        // after the debounce. Results are delivered on the main thread because search touches
        // views.
        RxTextView.textChanges(searchText)
                .debounce(SEARCH_DEBOUNCE, TimeUnit.MILLISECONDS)
                .map(Object::toString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        searchQuery -> {
                            // Avoid a crash if search text changed just after navigating out of this screen.
                            // e.g. From "No invites" screen to previous screen.
                            if (isActive()) {
                                search(searchQuery);
                            }
                        },
                        Timber::e);

        searchBack.setOnClickListener(v -> {
            DeviceHelper.hideKeyboard(getContext(), v);
            // While search is open, back closes the bar and restores the current event card;
            // otherwise it closes the whole list.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                animateSearch(false);
                showCurrentEvent();
                // Clear search editBox separately from the listener in order not to call search function twice
                searchText.setText(null);
            } else {
                closeEventListFragment();
            }
        });

        searchClose.setOnClickListener(v -> {
            // The first tap on close clears any text, which triggers a search through the text
            // listener; a tap on an already empty field hides the bar.
            if (Strings.isNullOrEmpty(searchText.getText().toString())) {
                animateSearch(false);
                showCurrentEvent();
                DeviceHelper.hideKeyboard(getContext(), searchText);
            } else {
                searchText.setText(null);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: views, then the adapter that needs the recycler view, then listeners
        // that need the adapter.
        View rootView = inflateFragmentView(inflater, container, R.layout.fragment_events);
        initViews(rootView);
        initAdapter();
        initListeners();

        // Setup Toolbar
        setToolbarMenu(toolbar);

        // Show current event data
        if (mApp.getActiveEvent() != null) {
            currentEventIcon.setContentDescription(mApp.getActiveEvent().getEventName());
        }
        showCurrentEvent();

        // Rows already held are shown directly unless a new account was passed in, in which case
        // everything is reloaded to pick up that account's invitations.
        if (!eventRowInfos.isEmpty() && (getArguments() == null || getArguments().getString(NEW_ACCOUNT) == null)) {
            showEventsInList();
        } else {
            // Load events list
            loadEventsList();
        }

        return rootView;
    }

    private void initAdapter() {
        adapter = new EventAdapter(new EventAdapter.EventAdapterListener() {
            @Override
            public void onItemClick(View view, int position, EventRowInfo data) {
                DeviceHelper.hideKeyboard(view.getContext(), view);

                if (data.type == EventRowInfo.Type.EVENT) {
                    // The identity check means only the same event instance as the active one
                    // counts. That case pops back to the running event instead of starting a new
                    // sync.
                    if (mApp.getActiveEvent() != null && mApp.getActiveEvent() == data.event && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        PrireRoActivity mPrireRoActivity = getPrireRoActivity();
                        mPrireRoActivity.themeViews();
                        mPrireRoActivity.getSupportFragmentManager().popBackStackImmediate();
                    } else {
                        // A locked active event's lock fragment is cleared from the back stack
                        // before another event is opened.
                        removeEventLockFragmentIfActiveEventIsLocked();
                        openEvent(data.event);
                    }
                } else if (data.type == EventRowInfo.Type.INVITATION) {
                    // Invitation rows never open directly; they go through the legal-requirements
                    // check with their activation code.
                    installInvitationOrShowLegalRequirements(data.invitation.actcode);
                }
            }

            @Override
            public void onItemLongClick(View view, int position, EventRowInfo data) {
                if (data.type == EventRowInfo.Type.EVENT) {
                    eventToRemove = data.event;
                    RemoveInstalledEventDialog removeEventDialog = new RemoveInstalledEventDialog();
                    removeEventDialog.setListener(EventListFragment.this);
                    removeEventDialog.show(getFragmentManager(), "remove_installed_event_dialog");
                }
            }

            @Override
            public void onListFiltered() {
                // After filtering, the list jumps back to the top and item decorations are
                // recomputed so spacing matches the new rows.
                layoutManager.scrollToPositionWithOffset(0, 0);

                invalidateAdapterDecorations();
            }
        });
        setLayoutManager();
        // 16 dp is converted to pixels once and used for both spacing values of the decoration.
        int spacing = ScreenUtils.pxFromDp(getContext(), 16);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing, spacing, true));
        recyclerView.setAdapter(adapter);
    }

    @Override public boolean onBackPressed() {
        // Back is handled only while this fragment is the one in the fullscreen container. When
        // opened from an event (its "home" nav exists and an event is active), back closes
        // the list; otherwise, it finishes the activity.
        if (getActivityFragmentManager().findFragmentById(R.id.fullscreen_container).equals(this)) {
            if (mApp.getActiveEvent() != null && getFragmentManager().findFragmentByTag("home") != null) {
                closeEventListFragment();
            }
            else {
                getActivity().finish();
            }
            return true;
        }
        return false;
    }


    /**
     * Empties the shared row set and gives the adapter an empty list with no categories.
     */
    private void clearList() {
        eventRowInfos.clear();
        adapter.refreshEventList(Collections.emptyList(), null);
    }

    public void setToolbarMenu(Toolbar toolbar) {

        toolbar.inflateMenu(R.menu.add_event_menu);

        toolbar.setNavigationOnClickListener(v -> {
            DeviceHelper.hideKeyboard(getActivity(), v);
            closeEventListFragment();
        });

        // The back icon is added only when the top back stack entry is named "events" and a "home"
        // fragment exists.
        if (backStackContainsEventList(getFragmentManager())) {

            if (getFragmentManager().findFragmentByTag("home") != null) {

                // Make sure we have back button only when "Switch Event" section is opened from PrireRo
                backButton = getResources().getDrawable(R.drawable.arrow_left);
                backButton.setTint(getResources().getColor(R.color.gray_dark));
                toolbar.setNavigationIcon(backButton);
                toolbar.setNavigationContentDescription(getResources().getString(R.string.back));
            }
        }

        accountsButton = toolbar.getMenu().findItem(R.id.menu_accounts);
        // The accounts screen is added over this list in the fullscreen container with its own
        // back stack entry, and this fragment becomes its listener. Returning false lets menu
        // handling continue.
        accountsButton.setOnMenuItemClickListener(item -> {

            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
                AccountsFragment accountsFragment = new AccountsFragment();
                accountsFragment.setAccountFragmentListener(EventListFragment.this);
                currentFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.fullscreen_container, accountsFragment)
                        .addToBackStack("accounts_fragment")
                        .commit();
            });

            return false;
        });

        searchButton = toolbar.getMenu().findItem(R.id.search);
        // Opening search hides the current event card, slides the bar in and focuses the field
        // with the keyboard shown.
        searchButton.setOnMenuItemClickListener(item -> {
            hideCurrentEvent();
            animateSearch(true);
            searchText.requestFocus();
            DeviceHelper.showKeyboard(getContext(), searchText);
            return true;
        });

        // The accounts item is made visible only when MeDoc has at least one account; this
        // subscription never hides it.
        MeDoc.get().observeOn(AndroidSchedulers.mainThread()).subscribe(meDoc -> {
                    if (!meDoc.getAccounts().isEmpty()) {
                        accountsButton.setVisible(true);
                    }
                }
        );
    }

    /**
     * Waits until the activity is visible. If the top back stack entry is "events" it pops that
     * entry; otherwise it removes whatever fragment occupies the fullscreen container.
     */
    private void closeEventListFragment() {
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            if (backStackContainsEventList(currentFragmentManager)) {
                currentFragmentManager.popBackStack();
            } else {
                Fragment eventsFragment = currentFragmentManager.findFragmentById(R.id.fullscreen_container);
                FragmentTransaction trans = currentFragmentManager.beginTransaction();
                trans.remove(eventsFragment);
                trans.commit();
            }
        });
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The toolbar from this fragment's layout is used, so the activity's action bar is hidden
        // whenever the options menu is built.
        hideActionBar();
    }

    /**
     * Tablets use two columns and phones one. On a tablet each content row takes one column, so
     * two sit side by side, while every other view type spans both columns; on a phone every row
     * spans 1.
     */
    public void setLayoutManager() {

        int spanCount = mApp.isTablet() ? 2 : 1;
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 takes a single column, everything else spans the full row
                if (adapter.getItemViewType(position) == EventAdapter.VIEW_TYPE_CONTENT) {
                    return 1;
                } else {
                    return spanCount;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Filtering happens in the adapter; the list is then scrolled to its first row so matches are
     * not left off screen.
     */
    public void search(String searchQuery) {
        adapter.search(searchQuery);
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Show requirements if necessary, otherwise proceed with activation code installation.
     *
     * @param actCode invitation activation code
     */
    private void installInvitationOrShowLegalRequirements(final String actCode) {

        // The first three characters of the activation code pick the requirements set, so "ABC123"
        // gives "ABC"; a code shorter than three characters throws here.
        final String shortCode = actCode.substring(0, 3);
        final String brand = mApp.getAppBranding();

        LegalRequirementsManagerImpl.getInstance()
                .getLegalRequirementsForBrandAndShortCode(brand, shortCode, new LegalRequirementsManager.LoadLegalRequirementsCallback() {
                    @Override
                    public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
                        // Requirements found: the user must accept them in the policy dialog
                        // before installation.
                        showPolicyDialog(actCode, legalRequirements);
                    }

                    @Override
                    public void onDownloadFailed(@NonNull Throwable t) {
                        // Not going to install event
                        Timber.e(t.toString());
                        // The download failed, so nothing is installed and a generic error dialog
                        // is shown instead.
                        ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed");
                    }

                    @Override
                    public void onDownloadMissing() {
                        // No requirements exist for this brand and code, so installation starts at
                        // once.
                        installInvitation(actCode);
                    }
                });
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mApp.isTablet()) {
            // Tablets only; the 100 ms delay gives the layout time to take its new width before
            // the card is resized.
            currentEventLayout.postDelayed(this::updateCurrentEventWidth, 100);
            invalidateAdapterDecorations();
        }
    }

    public void invalidateAdapterDecorations() {
        // The null check allows this to be called before the view exists.
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    /**
     * The requirements travel to the dialog in its arguments under "legal_requirements", and the
     * dialog is shown once the activity is visible.
     */
    private void showPolicyDialog(String actCode, ArrayList<LegalRequirement> legalRequirements) {
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
            EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> {
                // Proceed with activation code installation only if user confirmed legal requirements
                installInvitation(actCode);
            });

            Bundle args = new Bundle();
            args.putSerializable("legal_requirements", legalRequirements);
            eventPolicyDialog.setArguments(args);

            eventPolicyDialog.show(currentFragmentManager, "event_policy_dialog");
        });
    }

    /**
     * Clears the active event and looks in the cached MeDoc for an event already known by this
     * code. It closes the list and starts a sync either with that event or with the bare
     * activation code, then removes the bottom navigation.
     */
    public void installInvitation(String actCode) {
        PrireRoEvent event = null;
        mApp.setActiveEvent(null);
        if (MeDoc.getCachedMeDocument() != null) {
            event = MeDoc.getCachedMeDocument().getEvent(actCode);
        }

        closeEventListFragment();

        if (event != null) {
            SyncFragment.startSyncFragmentWithPendingEvent(event);
        } else {
            SyncFragment.startSyncFragmentWithActCode(actCode, true);
        }

        BottomNavUtils.remove(getActivityFragmentManager());


    }

    /**
     * Same hand-off as installInvitation for an event that is already installed: close the list,
     * sync the event, remove the bottom navigation.
     */
    private void openEvent(PrireRoEvent event) {

        closeEventListFragment();

        SyncFragment.startSyncFragmentWithPendingEvent(event);
        BottomNavUtils.remove(getActivityFragmentManager());

    }

    /**
     * True only when the back stack is non-empty and its top entry is named "events"; entries
     * lower down are not checked.
     */
    private boolean backStackContainsEventList(FragmentManager layoutFragmentManager) {
        return (layoutFragmentManager.getBackStackEntryCount() > 0) &&
                (layoutFragmentManager.getBackStackEntryAt(layoutFragmentManager.getBackStackEntryCount() - 1).getName().equals("events"));
    }

    /**
     * Acts only when an active event exists and is locked; the lock fragment's back stack entries
     * are then cleared once the activity is visible.
     */
    private void removeEventLockFragmentIfActiveEventIsLocked() {
        if (mApp.getActiveEvent() != null) {
            boolean removeEventLock = mApp.getActiveEvent().isLocked();
            if (removeEventLock) {
                AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> FragmentHelper.clearFragmentsBackStack(currentFragmentManager, "event_lock_fragment"));
            }
        }
    }

    /**
     * Installed events and invitations load independently. The MeDoc read runs on the io
     * scheduler, rows are built on computation, and the collected list returns to the main thread.
     * Invitation tasks start right after the subscription is set up without waiting for it, so
     * rows can arrive in either order.
     */
    private void loadEventsList() {
        if (updateEventsSubscription != null) {
            updateEventsSubscription.dispose();
        }

        Date d1 = new Date();
        // Load installed events
        updateEventsSubscription = MeDoc.get()
                .observeOn(Schedulers.io())
                .doOnError(Timber::e)
                .flatMapObservable(meDoc -> {
                    // First, project to event list
                    return Observable.fromIterable(meDoc.getEvents().values());
                })
                .observeOn(Schedulers.computation())
                .map(EventAdapter::preCalculateRowInfoForEvent)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventRowInfos -> {
                    // An empty list means MeDoc contains no installed events.
                    if (eventRowInfos.isEmpty()) {
                        // An empty result hides the card and clears the list; the empty list still
                        // reaches addItemsInList, which shows the no-invitations message.
                        hideCurrentEvent();
                        clearList();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    if (arguments != null) {
                        if (CouchTyper.toBoolean(arguments.get(HIDE_INNER_EVENTS), false)) {
                            // Remove events that have a parent event
                            Iterator<EventRowInfo> iterator = eventRowInfos.iterator();
                            // For rows A and B where B's parent event is A, B is removed and A
                            // kept. A child whose parent is not installed stays, because no row
                            // matches its parent.
                            while (iterator.hasNext()) {
                                EventRowInfo projectedEvent = iterator.next();
                                if (projectedEvent.parentEvent != null) {
                                    for (EventRowInfo parent : eventRowInfos) {
                                        // A row whose parent event is also listed is removed, so
                                        // only top-level events stay in the list.
                                        if (projectedEvent.parentEvent.equals(parent.event)) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    addItemsInList(eventRowInfos);

                    // With no accounts no invitation task will stop the refresh spinner, so it is
                    // stopped here.
                    if (MeDoc.getCachedMeDocument().getAccounts().isEmpty()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    Date d2 = new Date();
                    // Logs the elapsed time from the start of this method to the moment installed
                    // rows are added.
                    Timber.i("Load installed event took " + (d2.getTime() - d1.getTime()) + " ms");

                });

        // Load invitations for each account in navdoc
        for (final MeDoc.AccountType account : MeDoc.getCachedMeDocument().getAccounts().values()) {
            // Email and AccountLogin accounts use the email invitations task, ThirdPartyClient
            // accounts use the third-party task, and other account types are skipped.
            if (account.getType() == MeDoc.AccountType.Type.Email || account.getType() == MeDoc.AccountType.Type.AccountLogin) {
                Date d3 = new Date();
                new LoadEmailInvitationsTask(account.id, account.token) {
                    @Override protected void onError(Throwable throwable) {
                    }

                    @Override protected void onSuccess(InvitationResponse result) {
                        if (result != null) {

                            // Auto-install runs only when the response names a landing event, this
                            // account is the one passed in as NEW_ACCOUNT and at least one
                            // invitation exists; the first invitation is installed and its event
                            // saved as the landing event.
                            if (!Strings.isNullOrEmpty(result.landingEvent) && getArguments() != null && getArguments().getString(NEW_ACCOUNT) != null && getArguments().getString(NEW_ACCOUNT).equals(account.id)
                                    && result.invitations != null && !result.invitations.isEmpty()) {
                                Invitation invitation = result.invitations.get(0);
                                saveLandingEvent(invitation.eid);
                                installInvitation(invitation.actcode);
                                // Removing the key stops a later reload from installing again.
                                getArguments().remove(NEW_ACCOUNT);
                            } else {

                                if (result.categories != null && !result.categories.isEmpty()) {
                                    categories = result.categories;
                                }

                                Date d4 = new Date();
                                PrireRoLog.i(CoreFragment.TAG, "Load email invitations took " + (d4.getTime() - d3.getTime()) + " ms");
                                // Invitation rows go into the same set as installed events, so
                                // rows from every account accumulate. They are built off the main
                                // thread and added back on it; a response without a list adds none.
                                if (result.invitations != null) {
                                    Observable.fromIterable(result.invitations)
                                            .observeOn(Schedulers.computation())
                                            .map(EventAdapter::preCalculateRowInfoForInvitation)
                                            .toList()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(eventRowInfos -> addItemsInList(eventRowInfos));
                                }

                                // The spinner is stopped after each successful account response,
                                // so the first response to arrive stops it.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }.execute();
            } else if (account.getType() == MeDoc.AccountType.Type.ThirdPartyClient) {
                Date d5 = new Date();
                new LoadInvitationsFromThirdPartyLoginTask(account.endpoint, account.credentials) {
                    @Override protected void success(InvitationResponse result) {
                        // Unlike the email path, a response with no invitation list is ignored
                        // completely here, including its categories.
                        if (result != null && result.invitations != null) {
                            if (!Strings.isNullOrEmpty(result.landingEvent) && getArguments() != null && getArguments().getString(NEW_ACCOUNT) != null && getArguments().getString(NEW_ACCOUNT).equals(account.id)
                                    && result.invitations != null && !result.invitations.isEmpty()) {
                                Invitation invitation = result.invitations.get(0);
                                saveLandingEvent(invitation.eid);
                                installInvitation(invitation.actcode);
                                getArguments().remove(NEW_ACCOUNT);
                            } else {

                                if (result.categories != null && !result.categories.isEmpty()) {
                                    categories = result.categories;
                                }

                                Date d6 = new Date();
                                PrireRoLog.i(CoreFragment.TAG, "Load third party login invitations took " + (d6.getTime() - d5.getTime()) + " ms");
                                Observable.fromIterable(result.invitations)
                                        .observeOn(Schedulers.computation())
                                        .map(EventAdapter::preCalculateRowInfoForInvitation)
                                        .toList()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(eventRowInfos -> addItemsInList(eventRowInfos));
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }

                    @Override protected void failed(int code) {
                        // A 401 means the account's credentials were rejected: after the dialog,
                        // the account is removed from MeDoc and the document saved. Any other code
                        // only shows a failure dialog.
                        if (code == 401) {
                            ErrorUiNotifier.showDialogBundled(1704, "account.tpl.unauthorized");
                            MeDoc.get().subscribe(meDoc -> {
                                meDoc.getAccounts().remove(account.id);
                                meDoc.saveAsync();
                            }, Timber::w);
                        } else {
                            ErrorUiNotifier.showDialogBundled(1703, "account.tpl.invitations_failed");
                        }
                    }

                    @Override protected void onError(Throwable error) {
                    }
                }.execute();
            }
        }

    }

    @Override public void onRemoveConfirmed() {
        if (eventToRemove != null) {
            // The task does the removal and UI reset in super.onSuccess; only after that does this
            // list update its own rows.
            RemoveEventTask.RemoveEventAndResetUiTask removeEventAndResetUiTask = new RemoveEventTask.RemoveEventAndResetUiTask() {
                @Override
                protected void onSuccess(Boolean wasActive) {
                    super.onSuccess(wasActive);
                    eventRemovedSuccessfully();
                }
            };
            removeEventAndResetUiTask.safelyExecute(eventToRemove);
        }
    }

    /**
     * A fresh row is built from eventToRemove and removed by equality, which relies on
     * EventRowInfo equality matching the stored row. If no event is active afterwards, the back
     * icon goes and showCurrentEvent hides the card.
     */
    private void eventRemovedSuccessfully() {
        adapter.removeEvent(EventAdapter.preCalculateRowInfoForEvent(eventToRemove));
        eventRowInfos.remove(EventAdapter.preCalculateRowInfoForEvent(eventToRemove));

        if (mApp.getActiveEvent() == null) {
            toolbar.setNavigationIcon(null);
            showCurrentEvent();
        }
    }

    @Override public void onRemoveCanceled() {
    }

    /**
     * Used when an event is removed outside this list; it records that event and runs the same
     * cleanup.
     */
    @Override public void onEventRemoved(PrireRoEvent removedEvent) {
        eventToRemove = removedEvent;
        eventRemovedSuccessfully();
    }


    /**
     * New rows join the shared set, so equal rows are not added twice, and the whole list is
     * redrawn.
     */
    public void addItemsInList(List<EventRowInfo> data) {
        eventRowInfos.addAll(data);

        showEventsInList();
    }

    private void showCurrentEvent() {
        // A null row, as when no event is active, hides the card.
        EventRowInfo event = EventAdapter.preCalculateRowInfoForEvent(mApp.getActiveEvent());
        if (event == null) {
            hideCurrentEvent();
            return;
        }

        currentEventLayout.setVisibility(View.VISIBLE);
        // The icon URL is built from the event's node URL with "/api/v1/" appended, then passed
        // with the event id to PrireRoNode.eventIconUrl.
        String img = event.event.getNodeUrl() + "/api/v1/";
        img = PrireRoNode.eventIconUrl(img, event.event.getEventId());

        // Cancel first the task for imageLoad, to let know what is the current image to load
        ImageLoader.getInstance().cancelDisplayTask(currentEventIcon);
        ImageLoader.getInstance().displayImage(img, currentEventIcon, imageOptions);

        currentEventName.setText(event.title);

        // Show the dates in the event's time zone when it is known
        DateTimeFormatter dtfOut = DateTimeFormat.shortDate();

        String dates;
        // If either the start or end is unknown, no date range is shown rather than a half range.
        if ((event.eventStart == PrireRoEvent.UNKNOWN_DATE_TIME) || (event.eventEnd == PrireRoEvent.UNKNOWN_DATE_TIME)) {
            dates = "";
        } else {
            if (event.eventTimeZone != null) {
                dtfOut = dtfOut.withZone(event.eventTimeZone);
            }
            // Both ends use Joda-Time's short date style, converted to the event's own time zone
            // when one is set and to the default zone otherwise.
            dates = dtfOut.print(event.eventStart) + " - " + dtfOut.print(event.eventEnd);
        }
        currentEventDates.setText(dates);
        String location = "";
        try {
            // The city is read from the venue map in the event description; a missing venue or a
            // value of the wrong type is logged, and the location stays blank.
            LinkedHashMap<String, Object> l = (LinkedHashMap<String, Object>) event.event.getEventDescription().get("venue");
            location = (String) l.get("city");
        } catch (Exception e) {
            Timber.e("Couldn't get venue location");
        }

        currentEventLocation.setText(location);

        // The app bar is expanded so the card is visible; hideCurrentEvent collapses it.
        appBarLayout.setExpanded(true, true);
    }

    private void hideCurrentEvent() {
        currentEventLayout.setVisibility(View.GONE);
        appBarLayout.setExpanded(false, true);
    }

    public void showEventsInList() {

        // With no rows the recycler view and search item are hidden and the no-invitations message
        // is shown. The set is copied into a new list each time because it has no order.
        if (eventRowInfos.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noInstanceMessage.setVisibility(View.VISIBLE);
            searchButton.setVisible(false);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noInstanceMessage.setVisibility(View.GONE);
            searchButton.setVisible(true);
        }
        adapter.refreshEventList(new ArrayList<>(eventRowInfos), categories);
    }


    @SuppressLint("CheckResult")
    private void saveLandingEvent(String eid) {
        // The landing event id is stored on MeDoc and saved asynchronously; the subscription is
        // not kept.
        MeDoc.get().subscribe(meDoc -> {
            meDoc.setLandingEvent(eid);
            meDoc.saveAsync();
        });
    }

    /**
     * Showing starts the bar fully transparent one height above its place (a 56 px bar starts at y
     * = -56) and animates it to searchLayoutShownY. Hiding animates it back above and sets it GONE
     * when the animation ends. Toolbar items and the back icon are toggled at once and again when
     * the animation ends.
     */
    private void animateSearch(boolean visible) {
        searchLayout.setAlpha(visible ? 0 : 1);
        if (visible) {
            searchLayout.setY(0 - searchLayout.getHeight());
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisible(true);
            accountsButton.setVisible(true);
        }
        if (backButton != null) {
            backButton.setVisible(!visible, false);
        }
        searchButton.setVisible(!visible);
        accountsButton.setVisible(!visible);
        searchLayout.animate()
                .alpha(visible ? 1 : 0)
                .y(visible ? searchLayoutShownY : 0 - searchLayout.getHeight())
                .setDuration(SEARCH_ANIMATION_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!visible) {
                            searchLayout.setVisibility(View.GONE);
                        } else {
                            if (backButton != null) {
                                backButton.setVisible(false, false);
                            }
                            searchButton.setVisible(false);
                            accountsButton.setVisible(false);
                        }
                    }
                });
    }
}
