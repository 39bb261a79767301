/*
 * Drives the activation screen: it loads the activation configuration, legal requirements and
 * button theme, and turns an activation code into a sync of that event. Background work runs
 * through anko doAsync or RxJava, and results come back on the UI thread, where they update the
 * view or reach open hook methods that are empty here for subclasses to override. Shared state
 * lives in the companion object. loadActivationInfo must fill activationInfo before the public-app
 * methods read it, and init resets every entry of legalRequirements to unaccepted. Activating by
 * code first fetches event policies, then checks stored events before starting sync.
 */
package com.prirero.android.activation.activationpage

import android.content.DialogInterface
import android.graphics.Color
import android.support.annotation.VisibleForTesting

import com.prirero.android.PrireRoApplication
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.branding.manager.BrandingManagerImpl
import com.prirero.android.dialogs.YesNoDialog
import com.prirero.android.fragments.SyncFragment
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.ErrorUiNotifier
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.helpers.ThemeHelper
import com.prirero.android.helpers.TrHelper
import com.prirero.android.legalrequirements.LegalRequirementsManager
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.EventTheme
import com.prirero.android.models.MeDoc
import com.prirero.android.publicapp.PublicAppManager
import com.prirero.android.publicapp.PublicAppManagerImpl
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.AnalyticManager
import com.prirero.android.utils.analytics.events.LoginEvent
import com.prirero.android.utils.analytics.properties.LoginProperty

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Locale

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import timber.log.Timber

/**
 * Open base presenter: every on... hook below is a no-op, so screen behaviour comes from
 * subclasses reacting to these callbacks while this class does the loading and activation flow.
 */
open class ActivationPagePresenter(
        private val baseView: ActivationPageContract.View
) : ActivationPageContract.Presenter {

    protected var shouldRetryLoadActivationInfo = true

    val trHelper: TrHelper = TrHelper.instance

    protected val themeHelper: ThemeHelper = ThemeHelper.getInstance()
    /**
     * Supplies the rebranding state that getCurrentBrand checks before the application's own
     * branding.
     */
    protected val brandingManager: BrandingManagerImpl = BrandingManagerImpl.getInstance()
    protected val legalRequirementsManager: LegalRequirementsManagerImpl = LegalRequirementsManagerImpl.getInstance()

    /**
     * Called before any policy dialog is shown, so that acceptances left over from an earlier
     * screen never count as given.
     */
    override fun init() {
        clearAllPrireRoPolicies()
    }

    @VisibleForTesting
    fun clearAllPrireRoPolicies() {
        // Mutates the shared companion list in place, so every holder of those LegalRequirement
        // objects sees them as unaccepted.
        legalRequirements.forEach {
            it.isAccepted = false
        }
    }

    @VisibleForTesting
    fun getCurrentBrand(): String {
        // A rebranding activation wins over the app branding; this brand is sent with analytics,
        // legal-requirement lookups and password reset requests.
        return when {
            brandingManager.isRebrandingActivation -> brandingManager.rebranding
            else -> PrireRoApplication.getInstance().appBranding
        }
    }

    @VisibleForTesting
    fun areAllPrireRoPolicesAccepted() = legalRequirements.map {
        it.isAccepted
    }.all {
        it
    }

    override fun trackAnalyticLoginEvent(activationType: ActivationInfo.Type, state: LoginProperty.State) {
        // The login event carries the brand resolved at the moment of tracking, so a rebranding
        // changes the reported brand.
        AnalyticManager.getInstance().add(
                LoginEvent(activationType, getCurrentBrand(), state)
        )
    }

    override fun buttonClicked() {}

    @VisibleForTesting
    fun loadActivationInfo() {
        // The first lambda handles any exception thrown in the background block; it runs off the
        // UI thread, hence the explicit post to the UI thread before calling the error hook.
        doAsync({ _ ->
            AppHelper.runOnUiThread(Runnable { onActivationInfoLoadError("Unable to load login config fallback [1721]") })
        }) {
            // Online devices fetch the configuration remotely; offline ones use the fallback
            // configuration, so an offline start still yields an ActivationInfo.
            val fetchedInfo = if (hasDeviceInternetConnection()) {
                ActivationHelper.loadActivationInfoWithCachedi18n()
            } else {
                ActivationHelper.getLoginConfigurationFallbackWithCachedi18n()
            }

            // Written on the background thread before the UI callback, so the success hook and
            // later public-app checks read the new value.
            activationInfo = fetchedInfo

            uiThread {
                onActivationInfoLoadSuccess()
            }
        }
    }

    @VisibleForTesting
    fun hasDeviceInternetConnection(): Boolean = NetworkHelper.isOnline()

    @VisibleForTesting
    fun displayNoInternetConnectionUi() {
        // Restores an enabled button, with bundled failure texts, so the user can retry after the
        // progress bar is hidden.
        baseView.hideProgressBar()
        baseView.showButton()
        baseView.enableButton()
        baseView.displayTitleText(trHelper.findBundled("activation.welcome_screen.welcome_fail_title"))
        baseView.displayDescriptionText(trHelper.findBundled("activation.welcome_screen.welcome_fail_text"))
        baseView.displayButtonText(trHelper.findBundled("activation.welcome_screen.welcome_fail_button"))
    }

    override fun onActivationInfoLoadSuccess() {}

    override fun onActivationInfoLoadError(errorMessage: String?) {}

    override fun onLegalRequirementsDownloaded() {}

    override fun onLegalRequirementsFailed(errorMessage: String?) {}

    override fun onLegalRequirementsMissing() {}

    protected fun activateByCodeOrShowEventPolicies(activationCode: String) {
        // The lookup uses the current brand plus the short code; for "ABC123" the short code is
        // "ABC".
        legalRequirementsManager.getLegalRequirementsForBrandAndShortCode(getCurrentBrand(),
        getShortCode(activationCode),
                object : LegalRequirementsManager.LoadLegalRequirementsCallback {
                    override fun onDownloadSuccess(legalRequirements: ArrayList<LegalRequirement>) {
                        // With policies found, activation waits on the view's dialog;
                        // eventPoliciesAccepted is the entry point that continues to
                        // activateByCode.
                        baseView.showEventPolicyDialog(activationCode, legalRequirements)
                    }

                    override fun onDownloadFailed(error: Throwable) {
                        // A failed policy download shows an error dialog and does not activate, so
                        // the code is never synced without its policies.
                        Timber.e(error.toString())
                        ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed")
                    }

                    override fun onDownloadMissing() {
                        // No policies for the event, activate directly
                        activateByCode(activationCode)
                    }
                })

    }

    // The short code is the first three characters of the activation code
    private fun getShortCode(activationCode: String): String {
        // Codes shorter than three characters have no short code.
        return if (activationCode.length >= 3) activationCode.substring(0, 3) else ""
    }

    override fun eventPoliciesAccepted(activationCode: String) {
        activateByCode(activationCode)
    }

    protected fun activateByCode(activationCode: String) {
        // Upper-cased with Locale.ENGLISH so the comparison with stored activation codes does not
        // depend on the device locale's case rules.
        hasEvent(activationCode.toUpperCase(Locale.ENGLISH))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { alreadyHasEvent ->
                    if (!alreadyHasEvent) {
                        // The result is observed on the main thread because both this sync start
                        // and the dialog below touch the UI; sync gets the code as entered, not
                        // upper-cased.
                        SyncFragment.startSyncFragmentWithActCode(activationCode, false)
                    } else {
                        val msg = trHelper.findBundled("instantiation.already_activated")
                        val conf = trHelper.findBundled("instantiation.reopen_activated_event")
                        val onYesListener = DialogInterface.OnClickListener { _, _ ->
                            SyncFragment.startSyncFragmentWithActCode(activationCode, false)
                        }
                        // For an event already stored, the user must confirm with Yes before the
                        // same code is synced again; No does nothing.
                        YesNoDialog().showSelf(msg, conf, onYesListener)
                    }
                }
    }

    private fun hasEvent(activationCode: String): Single<Boolean> {
        // Flattens the stored events into a stream of their infos; any emits true at the first
        // matching code and false when the stream ends, including when there are no events.
        return MeDoc.get().flatMapObservable { meDoc -> Observable.fromIterable(meDoc.events.values) }
                .map { event -> event.info }
                .any { it.actCode == activationCode }
    }

    @VisibleForTesting
    fun canActivateWithPublicApp(): Boolean {
        // Universal app mode rules out public-app activation whatever the other flags say.
        if (activationInfo.universalAppMode) {
            return false
        }

        val hasPublicAppAuth = activationInfo.publicApp
        val publicAppUrl = activationInfo.publicAppUrl
        // Both the public-app flag and a non-null URL are needed; for example publicApp true with
        // a null URL gives false.
        return hasPublicAppAuth && publicAppUrl != null
    }

    @VisibleForTesting
    fun activateWithPublicApp() {
        // Reads the shared activationInfo, so loadActivationInfo must have finished first or the
        // lateinit property throws.
        MeDoc.get()
                .observeOn(AndroidSchedulers.mainThread())
                // A stored public-app code empties the Maybe; its completion ends the spinner.
                .filter { medoc -> medoc.publicAppCode == null || medoc.publicAppCode!!.isEmpty() }
                .subscribe({ _ ->
                    PublicAppManagerImpl.getInstance().getPublicActivationCode(activationInfo.publicAppUrl, object : PublicAppManager.PublicAppCallback {
                        // A public code obtained from the URL goes through the same policy-free
                        // activateByCode path as a code typed by the user.
                        override fun onActCodeSuccess(publicActivationCode: String) {
                            trackAnalyticLoginEvent(ActivationInfo.Type.PublicApp, LoginProperty.State.Ok)
                            activateByCode(publicActivationCode)
                        }

                        override fun onActCodeFailed(error: Throwable) {
                            Timber.w(error)
                            trackAnalyticLoginEvent(ActivationInfo.Type.PublicApp, LoginProperty.State.Ko)
                            // On failure the spinner is removed and the button shown again, so the
                            // user can retry.
                            baseView.hideProgressBar()
                            baseView.showButton()
                        }
                    })
                }, { error -> Timber.w(error) }, { baseView.hideProgressBar(); baseView.showButton() })
    }

    /**
     * Loads the activation button theme from the container theme.
     * If there is no activation theme, loads the default activation theme.
     * @see .loadDefaultButtonActivationTheme
     */
    protected fun loadButtonActivationTheme() {
        // Both branches end in onButtonActivationThemeLoaded on the main thread; which source is
        // used depends only on whether activationScreens is null.
        themeHelper.getContainerTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ containerTheme ->
                    if (containerTheme.activationScreens == null) {
                        loadDefaultButtonActivationTheme(containerTheme)
                    } else {
                        loadButtonActivationTheme(containerTheme)
                    }
                })
    }

    /**
     * Loads the activation button colors from the activation screens of the container theme.
     * @see .loadDefaultButtonActivationTheme
     * @param containerTheme is the theme.
     */
    private fun loadButtonActivationTheme(containerTheme: EventTheme) {
        val directives = containerTheme.activationScreens

        // path() chains do not throw on missing keys, so an absent button section still reaches
        // parseColor, along with the literal color given as its second argument.
        val buttonBackgroundColor = themeHelper.parseColor(
                directives.path("button")
                        .path("background_color").asText(), Color.parseColor("#FFFB4F15"))

        val buttonFontColor = themeHelper.parseColor(
                directives.path("button")
                        .path("title")
                        .path("font_color").asText(), Color.parseColor("#FFFFFF"))

        onButtonActivationThemeLoaded(buttonBackgroundColor, buttonFontColor)
    }

    /**
     * Loads the default activation button colors from the events list navigation.
     * @param containerTheme is the theme.
     * @see .loadButtonActivationTheme
     */
    private fun loadDefaultButtonActivationTheme(containerTheme: EventTheme) {
        // Without activation screen directives, the colors come from the events-list navigation
        // bar, so the button matches that bar.
        val directivesAdditionnalNav = containerTheme.getNav("eventslist_nav")

        val buttonBackgroundColor = themeHelper.parseColor(
                directivesAdditionnalNav.path("navigation_bar")
                        .path("background_color").asText(), Color.parseColor("#FFFB4F15"))

        val buttonFontColor = themeHelper.parseColor(directivesAdditionnalNav.path("navigation_bar")
                .path("title")
                .path("font_color").asText(), Color.parseColor("#FFFFFF"))

        onButtonActivationThemeLoaded(buttonBackgroundColor, buttonFontColor)
    }

    override fun onButtonActivationThemeLoaded(buttonBackgroundColor: Int, buttonFontColor: Int) {
        // Background and font colors are applied together, so both come from the same theme
        // source.
        baseView.setButtonColor(buttonBackgroundColor)
        baseView.setButtonFontColor(buttonFontColor)

    }

    @VisibleForTesting
    fun loadLegalRequirements() {
        LegalRequirementsManagerImpl.getInstance().getLegalRequirementsForBrand(getCurrentBrand(),
                object : LegalRequirementsManager.LoadLegalRequirementsCallback {
                    override fun onDownloadSuccess(requirements: ArrayList<LegalRequirement>) {
                        // A successful download replaces the shared list, which
                        // areAllPrireRoPolicesAccepted and clearAllPrireRoPolicies then work on.
                        legalRequirements = requirements
                        onLegalRequirementsDownloaded()
                    }

                    override fun onDownloadFailed(error: Throwable) {
                        // On failure the shared list is left as it was and only the error message
                        // reaches the hook.
                        onLegalRequirementsFailed(error.message)
                    }

                    override fun onDownloadMissing() {
                        // Missing requirements become an empty list, so
                        // areAllPrireRoPolicesAccepted then returns true.
                        legalRequirements = ArrayList()
                        onLegalRequirementsMissing()
                    }
                })
    }

    /**
     * Call the directory service with the email parameter in order to send an account recovery email to that email account.
     * @param email is the account email.
     */
    @VisibleForTesting
    fun requestResetPasswordEmail(email: String, appSchemeId: String) {
        // Like loadActivationInfo, the exception handler runs off the UI thread and is posted back
        // before calling the failure hook.
        doAsync({ _ -> AppHelper.runOnUiThread(Runnable { onRequestResetPasswordEmailFailed() }) }) {
            val remoteUrlLoader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/password/reset")

            // The request body carries the email, the current brand and the app scheme id as form
            // fields.
            val params = HashMap<String, String>()
            params.put("email", email)
            params.put("branding", getCurrentBrand())
            params.put("scheme", appSchemeId)

            val response = remoteUrlLoader.post(params)
            // A network or parse error goes to the failed hook on the UI thread.
            val recoveryResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body()!!.bytes(),
                    DsAccountLoginPasswordRecoveryResponse::class.java)
            // Only the response's ok flag decides which hook runs; a well-formed reply with ok
            // false counts as failure.
            val requestResetPasswordEmailSuccess = recoveryResponse.ok

            uiThread {
                if (requestResetPasswordEmailSuccess) {
                    onRequestResetPasswordEmailSuccess()
                } else {
                    onRequestResetPasswordEmailFailed()
                }
            }
        }
    }

    override fun onRequestResetPasswordEmailSuccess() {}

    override fun onRequestResetPasswordEmailFailed() {}

    @VisibleForTesting
    fun showActivationTypeFragment(activationType: String) {
        // Maps the configured activation type to a screen; any string outside these six keys shows
        // nothing.
        when (activationType) {
            "standard" -> baseView.showActivationEmailLoginFragment()
            "sso" -> baseView.showActivationSsoFragment()
            "third_party_login" -> baseView.showActivationThirdPartyLoginFragment()
            "public_login" -> baseView.showActivationPublicLoginFragment()
            "account_login" -> baseView.showActivationAccountLoginLandingFragment()
            "standard_plus" -> baseView.showActivationEventLoginFragment()
        }
    }

    companion object {
        /**
         * Shared by all presenter instances; reading it before loadActivationInfo assigns it
         * throws an UninitializedPropertyAccessException.
         */
        lateinit var activationInfo: ActivationInfo
        var isUniversalMode: Boolean = false
        /**
         * Shared list of legal requirements for the current brand, replaced by
         * loadLegalRequirements and starting empty.
         */
        var legalRequirements: ArrayList<LegalRequirement> = ArrayList()
    }
}
