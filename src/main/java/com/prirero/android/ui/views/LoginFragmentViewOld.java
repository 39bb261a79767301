/*
 * Drives a login screen: it looks up the widgets, themes them from the container theme, and then
 * reacts to loaded activation info. With that info it either tries a public-app activation or
 * shows a sliding, paged activation panel with optional footers and a rebrand label. The
 * constructor runs setupViews before themeViews, and every other method needs the view holder that
 * setupViews creates. The rebrand label's position depends on the scan icon's visibility, which a
 * background preference read sets, so the label is placed again both when that read finishes and
 * when activation info arrives. The nested scan fragment checks legal requirements for a scanned
 * code before it starts a sync, and it stores scanned invitation emails before opening the event
 * list.
 */
package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.transition.Scene;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.pagers.ActivationPagerAdapter;
import com.prirero.android.branding.manager.BrandingManager;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.branding.set.SetBrandingContract;
import com.prirero.android.branding.set.SetBrandingDialog;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.ActivateScanFragment;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.LoginFragmentOld;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.publicapp.PublicAppManager;
import com.prirero.android.publicapp.PublicAppManagerImpl;
import com.prirero.android.ui.layouts.LoginViewPager;
import com.prirero.android.utils.ActivationRenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.properties.LoginProperty;
import com.viewpagerindicator.CirclePageIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Implements the branding view listener so that the set-branding dialog opened from the rebrand
 * label can call onConfirmed, which reloads activation info and rethemes.
 */
public class LoginFragmentViewOld extends CoreFragmentView implements SetBrandingContract.View.BrandingViewListener {
    private static final String TAG = LoginFragmentViewOld.class.getSimpleName();

    /**
     * A footer URL that starts with neither of these prefixes gets the plain HTTP prefix added in
     * front of it.
     */
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    /**
     * Black, passed to parseColor as the fallback for the theme's login_sso font color.
     */
    private static final String LOGIN_SSO_DEFAULT_COLOR = "#000000";

    /**
     * Created once in setupViews. Every other method dereferences it, so none of them may run
     * before setupViews.
     */
    private LoginViewHolder loginViewHolder;
    /**
     * Set when the delayed scan transaction runs. While it is non-null, taps on the scan icon
     * schedule nothing, and onDestroy clears it.
     */
    private ActivateScanFragment scanNavFragment;

    private BrandingManagerImpl brandingManager;
    private ThemeHelper themeHelper;

    /**
     * Kept up to date by the pager's onPageSelected. It stays 0 until a page is selected.
     */
    private int currentPagePosition;

    /**
     * The order matters: setupViews builds the view holder that themeViews reads.
     */
    public LoginFragmentViewOld(CoreFragment frg, View view) {
        super(frg, view);

        brandingManager = BrandingManagerImpl.getInstance();
        themeHelper = ThemeHelper.getInstance();

        setupViews();
        themeViews();
    }

    @Override
    public LoginViewHolder getViewHolder() {
        return loginViewHolder;
    }

    @Override
    public void setupViews() {
        // Reuses an existing holder, but the listeners and the scan-button check still run again
        // on every call.
        if (loginViewHolder == null) {
            loginViewHolder = new LoginViewHolder(fragmentView);
        }

        setListener();
        showScanButtonEventually();
    }

    private void setListener() {
        // Hides the keyboard and shows the action bar, then replaces this fragment with a fresh
        // scan fragment.
        loginViewHolder.scanIcon.setOnClickListener(v -> {
            DeviceHelper.hideKeyboard(fragmentView.getContext(), fragmentView);
            if (getFragment().getPrireRoActivity().getSupportActionBar() != null) {
                getFragment().getPrireRoActivity().getSupportActionBar().show();
            }

            InputMethodManager imm = (InputMethodManager) getFragment().getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // If the soft keyboard is currently taking text, the transaction waits 350 ms after
            // the hide request; otherwise it runs on the next post.
            int waitTime = imm.isAcceptingText() ? 350 : 0;

            if (scanNavFragment == null) {
                fragmentView.postDelayed(() -> {
                    scanNavFragment = new ActivatedScanOld();
                    // The scan fragment gets a blank WebViewNavDoc as both its nav doc and its
                    // argument nav doc.
                    WebViewNavDoc fakeNavDoc = new WebViewNavDoc();
                    scanNavFragment.setNavDoc(fakeNavDoc);
                    scanNavFragment.setArgumentsNavDoc(fakeNavDoc);
                    // Removes this fragment and adds the scan fragment to the fullscreen container
                    // in one back-stack entry named scan_qrcode. Going back therefore restores the
                    // login fragment with the pop animations.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.freeze, R.anim.freeze,
                                    R.anim.slide_out_right)
                            .remove(getFragment())
                            .add(R.id.fullscreen_container, scanNavFragment, "scan_qrcode")
                            .addToBackStack("scan_qrcode")
                            .commit();
                }, waitTime);
            }
        });

        loginViewHolder.rebrandLabel.setOnClickListener(view -> showSetBrandingDialog());

        // Only page selection is used; it records the position that getCurrentPagePosition
        // returns.
        loginViewHolder.activationPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentPagePosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
    }

    /**
     * Registers this view as the listener so the dialog's confirmation reaches onConfirmed. The
     * dialog is shown through the child fragment manager under the tag set_branding_dialog.
     */
    private void showSetBrandingDialog() {
        SetBrandingDialog setBrandingDialog = SetBrandingDialog.newInstance();
        setBrandingDialog.registerBrandingViewListener(this);
        setBrandingDialog.show(getChildFragmentManager(), "set_branding_dialog");
    }

    /**
     * Reads the showScanButton preference, which defaults to false, off the main thread. A true
     * value makes the icon visible and places the rebrand label again; a false value leaves the
     * icon as it is.
     */
    private void showScanButtonEventually() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) throws Exception {
                final SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(mApp);
                return prefs.getBoolean("showScanButton", false);
            }

            @Override
            protected void onSuccess(Boolean showScan) {
                if (showScan) {
                    loginViewHolder.scanIcon.setVisibility(View.VISIBLE);
                    moveRebrandLabelNextToScanButtonEventually();
                }
            }
        }.execute();
    }

    @Override
    @SuppressLint("CheckResult")
    protected void themeViews() {
        // The theme can arrive after the fragment has left its activity, so a null activity skips
        // the nav theming.
        themeHelper.getContainerTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(theme -> {
                    if (getFragment().getPrireRoActivity() != null) {
                        JsonNode directives = theme.getNav("instantiation_nav");
                        getFragment().getPrireRoActivity().themeViews(directives);
                    }
                });

        // The splash is set before the scan icon is themed. The icon first gets its asset image
        // and then the image_View directive from eventslist_nav.
        loadSplashImage();
        getThemeHelper().setBackgroundImageFromAsset("scan_icon.png", loginViewHolder.scanIcon);

        themeHelper.getContainerTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(theme -> Themer
                        .themeImageView("image_View", loginViewHolder.scanIcon,
                                theme.getNav("eventslist_nav")));
    }

    private void loadSplashImage() {
        // The download is started before the bundled asset is applied, so a downloaded bitmap that
        // arrives later replaces the asset.
        downloadSplashImageIfRebranding();

        // Picks the tablet or phone background asset from mApp.isTablet and tags the splash view
        // with animate_image before the asset is applied.
        String splashAsset = mApp.isTablet() ? "background_tablet.png" : "background_phone.png";
        loginViewHolder.splash.setTag(R.id.animate_image, 200);
        getThemeHelper().setBackgroundImageFromAsset(splashAsset, loginViewHolder.splash);
    }

    private void downloadSplashImageIfRebranding() {
        // Only a rebranding activation downloads a splash, using the current rebranding.
        if (brandingManager.isRebrandingActivation()) {
            brandingManager.getBrandingSplashImage(brandingManager.getRebranding(),
                    new BrandingManager.BrandingSplashCallback() {
                        @Override
                        public void onLoad(Bitmap splashImage) {
                            // Posts to the view so the drawable is set on the UI thread, whatever
                            // thread calls onLoad.
                            getView().post(() -> {
                                loginViewHolder.splash.setImageDrawable(
                                        new BitmapDrawable(mApp.getResources(), splashImage));
                            });
                        }

                        @Override
                        public void onFailure() {
                            // A failed download is only logged, and the bundled splash asset stays
                            // in place.
                            PrireRoLog.w(TAG, "Was not able to download the splash image");
                        }
                    });
        }
    }

    @Override
    public void reThemeViews() {
        // Runs the base retheme first, then applies this screen's theming again. onConfirmed uses
        // this after a branding change.
        super.reThemeViews();

        themeViews();
    }

    public void onDestroy() {
        // Dropping the reference lets a later scan tap build and add a new scan fragment.
        if (scanNavFragment != null) {
            scanNavFragment = null;
        }
    }

    /**
     * The public-app path does not build the pager up front: it builds it only when a public code
     * is already stored or the code request fails. The rebrand label is set up only on the
     * non-public path.
     */
    public void setActivationInfo(ActivationInfo activationInfo) {
        if (canActivateWithPublicApp(activationInfo)) {
            activateWithPublicAppEventually(activationInfo);
        } else {
            initActivationPager(activationInfo);
            initRebrandUi(activationInfo);
        }
    }

    private boolean canActivateWithPublicApp(ActivationInfo activationInfo) {
        // For example, universalAppMode false, publicApp true and a non-null publicAppUrl give
        // true. Any info in universal app mode gives false.
        return !activationInfo.universalAppMode && activationInfo.publicApp
                && activationInfo.publicAppUrl != null;
    }

    private void initActivationPager(ActivationInfo activationInfo) {
        // Each call installs a fresh adapter over the child fragment manager, then slides the
        // activation layout in from the bottom over 300 ms.
        ActivationPagerAdapter activationPagerAdapter =
                new ActivationPagerAdapter(getChildFragmentManager(), activationInfo);
        loginViewHolder.activationPager.setAdapter(activationPagerAdapter);
        activationPagerAdapter.notifyDataSetChanged();

        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(300);
        TransitionManager.go(new Scene(loginViewHolder.activationLayout), slide);
        loginViewHolder.activationLayout.setVisibility(View.VISIBLE);

        // activationInfo.pages must be non-null. With exactly one page the indicator is INVISIBLE,
        // so it keeps its layout space but is not drawn.
        if (activationInfo.pages.size() == 1) {
            loginViewHolder.circlePageIndicator.setVisibility(View.INVISIBLE);
        } else {
            loginViewHolder.circlePageIndicator.setVisibility(View.VISIBLE);
        }
        // The indicator is bound only after the adapter is set, and it gets a density-scaled
        // 4-unit circle radius.
        loginViewHolder.circlePageIndicator.setViewPager(loginViewHolder.activationPager);
        loginViewHolder.circlePageIndicator.setRadius(DeviceHelper.fromDensity(4.0F));

        // Each footer is shown only when it is present, with its title translated through the
        // branding. A tap runs its action, and an absent footer is GONE.
        if (activationInfo.leftFooter != null) {
            loginViewHolder.leftFooter.setVisibility(View.VISIBLE);
            loginViewHolder.leftFooter
                    .setText(ActivationHelper.translateBranding(activationInfo.leftFooter.title));
            loginViewHolder.leftFooter.setOnClickListener(v -> {
                executeFooterAction(activationInfo.leftFooter);
            });
        } else {
            loginViewHolder.leftFooter.setVisibility(View.GONE);
        }

        if (activationInfo.rightFooter != null) {
            loginViewHolder.rightFooter.setVisibility(View.VISIBLE);
            loginViewHolder.rightFooter.setText(
                    ActivationHelper.translateBranding(activationInfo.rightFooter.title));
            loginViewHolder.rightFooter.setOnClickListener(v -> {
                executeFooterAction(activationInfo.rightFooter);
            });
        } else {
            loginViewHolder.rightFooter.setVisibility(View.GONE);
        }
    }

    private void initRebrandUi(ActivationInfo activationInfo) {
        // Visibility has to be decided first, because the text and color steps below act only on a
        // visible label.
        showRebrandLabelEventually(activationInfo);
        setRebrandLabelText();
        setRebrandLabelTextColor();
        // Reads the scan icon's visibility as it is at this moment. showScanButtonEventually sets
        // it from a background task and moves the label again.
        moveRebrandLabelNextToScanButtonEventually();
    }

    private void showRebrandLabelEventually(ActivationInfo activationInfo) {
        // The label shows in universal app mode or for a rebranding activation, and is GONE
        // otherwise.
        if (activationInfo.universalAppMode || brandingManager.isRebrandingActivation()) {
            loginViewHolder.rebrandLabel.setVisibility(View.VISIBLE);
        } else {
            loginViewHolder.rebrandLabel.setVisibility(View.GONE);
        }
    }

    private void setRebrandLabelText() {
        // The text comes from the bundled translation key for the rebrand button.
        if (loginViewHolder.rebrandLabel.getVisibility() == View.VISIBLE) {
            String rebrandText =
                    TrHelper.getInstance().findBundled("rebranding.rebranding_labels.rebrand_button");
            loginViewHolder.rebrandLabel.setText(rebrandText);
        }
    }

    @SuppressLint("CheckResult")
    private void setRebrandLabelTextColor() {
        if (loginViewHolder.rebrandLabel.getVisibility() == View.VISIBLE) {
            // JsonNode.path does not throw on a missing key, so a theme without login_sso still
            // reaches parseColor, which gets the black fallback.
            themeHelper.getContainerTheme()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(theme -> {
                        // Skips coloring if the fragment has left its activity by the time the
                        // theme arrives.
                        if (getFragment().getPrireRoActivity() != null) {
                            String labelColorString = theme.getNav("instantiation_nav")
                                    .path("login_sso")
                                    .path("font_color")
                                    .asText();
                            int labelColor = themeHelper.parseColor(labelColorString,
                                    Color.parseColor(LOGIN_SSO_DEFAULT_COLOR));
                            loginViewHolder.rebrandLabel.setTextColor(labelColor);
                        }
                    });
        }
    }

    private void moveRebrandLabelNextToScanButtonEventually() {
        // Assumes the label's parent is a RelativeLayout, as the cast requires.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) loginViewHolder.rebrandLabel.getLayoutParams();
        // With both views visible, the label sits left of the scan icon; otherwise it aligns to
        // the parent's right edge. The other rule is removed each time so the two rules never
        // apply together.
        if (loginViewHolder.rebrandLabel.getVisibility() == View.VISIBLE
                && loginViewHolder.scanIcon.getVisibility() == View.VISIBLE) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.scan_icon);
        } else {
            layoutParams.removeRule(RelativeLayout.LEFT_OF);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        loginViewHolder.rebrandLabel.setLayoutParams(layoutParams);
    }

    @SuppressLint("CheckResult")
    private void activateWithPublicAppEventually(ActivationInfo activationInfo) {
        // The filter lets the flow continue only when the stored public app code is null or empty.
        // A stored code ends the Maybe empty, and the completion handler then shows the pager. An
        // error from MeDoc.get is only printed.
        MeDoc.get()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(meDoc -> meDoc.getPublicAppCode() == null ||
                        meDoc.getPublicAppCode().isEmpty())
                .subscribe(meDoc -> {
                    PublicAppManagerImpl.getInstance()
                            .getPublicActivationCode(activationInfo.publicAppUrl,
                                    new PublicAppManager.PublicAppCallback() {
                                        @Override
                                        public void onActCodeSuccess(
                                                @NonNull String publicActivationCode) {
                                            // On a code, the legal requirements are checked before
                                            // installing, and an Ok login event is recorded.
                                            installWithPublicActivationCodeOrShowLegalRequirements(
                                                    publicActivationCode);
                                            trackAnalyticPublicLoginEventSuccess();
                                        }

                                        @Override
                                        public void onActCodeFailed(@NonNull Throwable error) {
                                            // On failure, the screen falls back to the activation
                                            // pager and records a Ko login event.
                                            Timber.w(error);
                                            initActivationPager(activationInfo);
                                            trackAnalyticPublicLoginEventFailed();
                                        }
                                    });
                }, Throwable::printStackTrace, () -> initActivationPager(activationInfo));
    }

    private void installWithPublicActivationCodeOrShowLegalRequirements(
            String publicActivationCode) {
        // The requirements are keyed by the app branding and the code's first three characters.
        String shortCode = getShortCode(publicActivationCode);
        String brand = mApp.getAppBranding();

        LegalRequirementsManagerImpl.getInstance()
                .getLegalRequirementsForBrandAndShortCode(brand, shortCode,
                        new LegalRequirementsManager.LoadLegalRequirementsCallback() {
                            @Override
                            public void onDownloadSuccess(
                                    @NonNull ArrayList<LegalRequirement> legalRequirements) {
                                // Downloaded requirements mean the install waits for acceptance in
                                // the policy dialog.
                                showPolicyDialog(publicActivationCode, legalRequirements);
                            }

                            @Override
                            public void onDownloadFailed(@NonNull Throwable error) {
                                Timber.e(error.toString());
                                // A failed download shows the generic operation-failed dialog, and
                                // no install happens.
                                ErrorUiNotifier.showDialogBundled(1721,
                                        "general.operation_failed");
                            }

                            @Override
                            public void onDownloadMissing() {
                                // When no requirements exist for this brand and short code, the
                                // install starts at once.
                                installWithPublicActCode(publicActivationCode);
                            }
                        });
    }

    /**
     * Expects a non-null code. For example, "ABC123" gives "ABC", while "AB" and "" give "".
     */
    private String getShortCode(String activationCode) {
        String shortCode = "";
        if (!activationCode.isEmpty() && activationCode.length() >= 3) {
            shortCode = activationCode.substring(0, 3);
        }
        return shortCode;
    }

    /**
     * The list goes to the dialog as the serializable argument legal_requirements. The install
     * runs only from the dialog's accept callback.
     */
    private void showPolicyDialog(String publicActivationCode,
            ArrayList<LegalRequirement> legalRequirements) {
        EventPolicyDialog eventPolicyDialog = EventPolicyDialog
                .newInstance(() -> installWithPublicActCode(publicActivationCode));

        Bundle policyDialogBundle = new Bundle();
        policyDialogBundle.putSerializable("legal_requirements", legalRequirements);
        eventPolicyDialog.setArguments(policyDialogBundle);

        eventPolicyDialog.show(getFragmentManager(), "event_policy_dialog");
    }

    private void installWithPublicActCode(String publicActivationCode) {
        // Hands the code to SyncFragment's static starter.
        SyncFragment.startSyncFragmentWithPublicActCode(publicActivationCode);
    }

    private void trackAnalyticPublicLoginEventSuccess() {
        // This event and the failure event differ only in state: both use the PublicApp type and
        // the app branding.
        AnalyticManager.getInstance()
                .add(new LoginEvent(ActivationInfo.Type.PublicApp, mApp.getAppBranding(),
                        LoginProperty.State.Ok));
    }

    private void trackAnalyticPublicLoginEventFailed() {
        AnalyticManager.getInstance()
                .add(new LoginEvent(ActivationInfo.Type.PublicApp, mApp.getAppBranding(),
                        LoginProperty.State.Ko));
    }

    /**
     * Reads login_bottom_layout_height from resources again, so the activation layout takes the
     * value for the configuration now in effect.
     */
    public void configChange(Configuration newConfig) {
        int height = (int) getFragment().getResources()
                .getDimension(R.dimen.login_bottom_layout_height);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) loginViewHolder.activationLayout.getLayoutParams();
        layoutParams.height = height;

        loginViewHolder.activationLayout.setLayoutParams(layoutParams);
    }

    /**
     * Email footers open a mail chooser and URL footers open a custom tab; any other type does
     * nothing. A missing handling app is only logged.
     */
    private void executeFooterAction(ActivationInfo.Footer footer) {
        try {
            if (footer.getType() == ActivationInfo.Footer.FooterType.Email) {
                createMailIntent(footer);
            } else if (footer.getType() == ActivationInfo.Footer.FooterType.Url) {
                createCustomTabsIntent(footer);
            }
        } catch (ActivityNotFoundException activityNotFoundException) {
            PrireRoLog.e(TAG, activityNotFoundException.getMessage());
        }
    }

    private void createMailIntent(ActivationInfo.Footer footer) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type narrows the chooser to mail apps. The subject is the translated subject
        // followed by the branding in parentheses, for example "Help (brand)".
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{footer.email});
        intent.putExtra(Intent.EXTRA_SUBJECT,
                ActivationHelper.translateBranding(footer.subject) + " (" +
                        mApp.getAppBranding() + ")");
        intent.putExtra(Intent.EXTRA_TEXT, ActivationHelper.translateBranding(footer.body));
        final Intent mailer = Intent.createChooser(intent, null);
        getFragment().startActivity(mailer);
    }

    private void createCustomTabsIntent(ActivationInfo.Footer footer) {
        // The footer URL is a Mustache template rendered with activation values before the scheme
        // check.
        String url = MustacheHelper.execute(footer.url, new ActivationRenderValues());
        url = checkUrlIsStartingWithHttp(url);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(getFragment().getPrireRoActivity(), Uri.parse(url));
    }

    private String checkUrlIsStartingWithHttp(String url) {
        if (!url.startsWith(HTTP_PREFIX) && !url.startsWith(HTTPS_PREFIX)) {
            url = HTTP_PREFIX + url;
        }
        return url;
    }

    public void enableViewPager() {
        // Needs the adapter from initActivationPager. The indicator comes back only for more than
        // one page, in line with the single-page rule there.
        if (loginViewHolder.activationPager.getAdapter().getCount() > 1) {
            loginViewHolder.circlePageIndicator.setVisibility(View.VISIBLE);
        }
        loginViewHolder.activationPager.setPagingEnabled(true);
    }

    public void disableViewPager() {
        // GONE, unlike the single-page INVISIBLE, so the indicator gives up its space while paging
        // is off.
        loginViewHolder.circlePageIndicator.setVisibility(View.GONE);
        loginViewHolder.activationPager.setPagingEnabled(false);
    }

    public int getCurrentPagePosition() {
        return currentPagePosition;
    }

    @Override
    public void onConfirmed() {
        // The cast requires the owning fragment to be a LoginFragmentOld. A null fragment skips
        // both the reload and the retheme.
        LoginFragmentOld loginFragmentOld = (LoginFragmentOld) getFragment();
        if (loginFragmentOld != null) {
            loginFragmentOld.loadActivationInfoAsync();
            reThemeViews();
        }
    }

    /**
     * The scan fragment this screen opens. Codes run only once an activity is visible, and its
     * destruction hides the action bar that the scan tap showed.
     */
    public static class ActivatedScanOld extends ActivateScanFragment {
        @Override
        public void onActivationCodeScanned(final String activationCode) {
            // Defers until AppHelper reports a visible activity, then uses that activity's
            // fragment manager.
            AppHelper.INSTANCE.onActivityVisible(
                    currentFragmentManager -> activateByCodeOrShowLegalRequirements(activationCode,
                            currentFragmentManager));
        }

        private void activateByCodeOrShowLegalRequirements(String activationCode,
                FragmentManager fragmentManager) {
            // Uses the same first-three-characters rule as getShortCode, so a code shorter than
            // three characters sends "".
            String shortCode = "";
            if (!activationCode.isEmpty() && activationCode.length() >= 3) {
                shortCode = activationCode.substring(0, 3);
            }
            String brand = mApp.getAppBranding();

            LegalRequirementsManagerImpl.getInstance()
                    .getLegalRequirementsForBrandAndShortCode(brand, shortCode,
                            new LegalRequirementsManager.LoadLegalRequirementsCallback() {
                                @Override
                                public void onDownloadSuccess(
                                        @NonNull ArrayList<LegalRequirement> legalRequirements) {
                                    showPolicyDialog(activationCode, legalRequirements,
                                            fragmentManager);
                                }

                                @Override
                                public void onDownloadFailed(@NonNull Throwable error) {
                                    Timber.e(error.toString());
                                    ErrorUiNotifier.showDialogBundled(1721,
                                            "general.operation_failed");
                                }

                                @Override
                                public void onDownloadMissing() {
                                    // Pops the scan entry off the back stack before starting the
                                    // sync. The policy accept path does the same, while a failed
                                    // download leaves the scan screen open.
                                    fragmentManager.popBackStackImmediate();
                                    activateByCode(activationCode);
                                }
                            });
        }

        private void showPolicyDialog(String activationCode,
                ArrayList<LegalRequirement> legalRequirements, FragmentManager fragmentManager) {
            EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> {
                fragmentManager.popBackStackImmediate();
                activateByCode(activationCode);
            });

            Bundle policyDialogBundle = new Bundle();
            policyDialogBundle.putSerializable("legal_requirements", legalRequirements);
            eventPolicyDialog.setArguments(policyDialogBundle);

            // The dialog goes on the activity's support fragment manager, while its accept
            // callback pops the manager captured at scan time.
            eventPolicyDialog
                    .show(getPrireRoActivity().getSupportFragmentManager(), "event_policy_dialog");
        }

        private void activateByCode(String activationCode) {
            SyncFragment.startSyncFragmentWithActCode(activationCode, true);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onInvitationEmailScanned(String token, String email) {
            // Stores the scanned email and token on MeDoc first. Only after that completes, and
            // once an activity is visible, does it clear the back stack.
            MeDoc.get()
                    .flatMapCompletable(
                            meDoc -> meDoc.storeEmailAccount(email, token))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
                        FragmentHelper.clearFragmentsBackStack(currentFragmentManager);

                        // Whatever fragment holds the fullscreen container is removed, and the
                        // event list is added in its place under the tag events. Errors are only
                        // logged.
                        Fragment fragment =
                                currentFragmentManager.findFragmentById(R.id.fullscreen_container);
                        Fragment eventsInvitationsPagerFragment = new EventListFragment();

                        FragmentTransaction transaction = currentFragmentManager.beginTransaction();
                        if (fragment != null) {
                            transaction.remove(fragment);
                        }

                        transaction.add(R.id.fullscreen_container, eventsInvitationsPagerFragment,
                                "events");
                        transaction.commit();
                    }), Timber::w);
        }

        @Override
        public void onFragmentDestroy() {
            getActionBar().hide();
        }
    }

    /**
     * Views looked up once from the login layout. These ids must hold these widget types.
     */
    public class LoginViewHolder extends FragmentViewHolder {
        public final FullScreenSplashImage splash;
        public final ImageView scanIcon;
        public final TextView rebrandLabel;
        public final RelativeLayout activationLayout;
        public final LoginViewPager activationPager;
        public final CirclePageIndicator circlePageIndicator;
        public final TextView leftFooter;
        public final TextView rightFooter;

        public LoginViewHolder(View view) {
            super(view);
            splash = view.findViewById(R.id.splash);
            scanIcon = view.findViewById(R.id.scan_icon);
            rebrandLabel = view.findViewById(R.id.rebrand_label);
            activationLayout = view.findViewById(R.id.activation_layout);
            activationPager = view.findViewById(R.id.activation_pager);
            circlePageIndicator = view.findViewById(R.id.circles_indicator);
            leftFooter = view.findViewById(R.id.left_footer);
            rightFooter = view.findViewById(R.id.right_footer);
        }
    }
}
