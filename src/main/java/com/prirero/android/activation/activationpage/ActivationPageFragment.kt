/*
 * Acts as the view half of an activation-page presenter contract. onCreate builds the presenter
 * around this fragment, and the presenter then drives the screen through the display, button,
 * progress and show calls. On phones, the screen is held in portrait between onStart and onStop.
 * Subclasses get helpers that build text inputs, spinners and policy views into their own layouts.
 * Navigation stacks each next login fragment over this one in sync_container, except the
 * event-invitations path, which clears history and swaps the fullscreen container.
 */
package com.prirero.android.activation.activationpage

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.view.ContextThemeWrapper
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.prirero.android.R
import com.prirero.android.activation.ActivationSpinnerAdapterNew
import com.prirero.android.activation.PrireRoPolicyCreator
import com.prirero.android.activation.accountlogin.landing.ActivationAccountLoginLandingFragment
import com.prirero.android.activation.activationlistpage.ActivationListPageFragment
import com.prirero.android.activation.activationpubliclogin.ActivationPublicLoginFragment
import com.prirero.android.activation.emaillogin.main.ActivationEmailFragment
import com.prirero.android.activation.eventlogin.ActivationEventLoginFragment
import com.prirero.android.activation.singlesignon.ActivationSsoFragment
import com.prirero.android.activation.thirdpartylogin.ActivationThirdPartyLoginFragment
import com.prirero.android.activation.universallogin.ActivationUniversalLoginFragment
import com.prirero.android.fragments.ActivationWithScanFragment
import com.prirero.android.fragments.CoreFragment
import com.prirero.android.fragments.EventListFragment
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.DeviceHelper
import com.prirero.android.helpers.FragmentHelper
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.navdoc.WebViewNavDoc
import com.prirero.android.utils.ScreenUtils

import timber.log.Timber

open class ActivationPageFragment : CoreFragment(), PrireRoPolicyCreator.PrireRoPolicyCheckBoxListener, ActivationPageContract.View {

    protected lateinit var button: Button
    /**
     * Tracks the logical enabled state that enableButton and disableButton set; those methods only
     * swap drawables and never change the Button's own isEnabled.
     */
    protected var isButtonEnabled: Boolean = false
    protected lateinit var progressBar: ProgressBar
    /**
     * Overwritten by every createSpinnerInputField call, so with several spinners it refers to the
     * adapter of the last one built.
     */
    protected lateinit var activationSpinnerDataAdapter: ActivationSpinnerAdapterNew
    protected lateinit var titleTextView: TextView
    protected lateinit var descriptionTextView: TextView
    private lateinit var presenter: ActivationPageContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter exists from onCreate onward, before any view is inflated, so every later
        // lifecycle or click callback can reach it.
        presenter = ActivationPagePresenter(this)
        presenter.init()
    }

    override fun onStart() {
        super.onStart()
        // Fragments are stacked with add rather than replace, so a clickable root consumes taps
        // that would otherwise reach the fragment underneath.
        view?.isClickable = true
        DeviceHelper.hideKeyboard(mApp, view)
        enableLockScreenInPortrait()
    }

    override fun enableLockScreenInPortrait() {
        // Tablets keep free rotation; only phones are pinned to portrait while this page is
        // started.
        if (!mApp.isTablet) {
            prireRoActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onStop() {
        super.onStop()
        disableLockScreenInPortrait()
    }

    override fun disableLockScreenInPortrait() {
        if (!mApp.isTablet) {
            // UNSPECIFIED returns orientation control to the system once the page stops.
            prireRoActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }


    override fun displayTitleText(title: String) {
        titleTextView.text = title
    }

    override fun displayDescriptionText(description: String) {
        descriptionTextView.text = description
    }

    override fun displayButtonText(text: String) {
        button.text = text
    }

    /**
     * Policy checkbox clicks are ignored here; the class is open, so subclasses may override this
     * to react to them.
     */
    override fun onPolicyCheckBoxClicked() { }

    override fun enableButton() {
        isButtonEnabled = true
        // The new drawable must be in place before the colour filter is applied, or the tint would
        // land on the discarded background.
        button.background = mApp.getDrawable(R.drawable.button_enabled)
        button.setTextColor(buttonFontTextColor)
        button.background.setColorFilter(buttonBackgroundColor, PorterDuff.Mode.SRC_ATOP)
    }

    override fun disableButton() {
        isButtonEnabled = false
        // Only the drawable changes: text colour and any earlier tint handling stay as they were.
        button.background = mApp.getDrawable(R.drawable.button_disabled)
    }

    override fun showButton() {
        button.visibility = View.VISIBLE
    }

    override fun hideButton() {
        button.visibility = View.GONE
    }

    override fun setButtonColor(buttonColor: Int) {
        // Writes the companion value, so the change affects every instance and only shows on the
        // next enableButton or createPrireRoPolicyView call.
        buttonBackgroundColor = buttonColor
    }

    override fun setButtonFontColor(buttonFontColor: Int) {
        buttonFontTextColor = buttonFontColor
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    protected fun createPrireRoPolicyView(legalRequirements: ArrayList<LegalRequirement>): View {
        val prireRoPolicyView = PrireRoPolicyCreator(prireRoActivity, this)
        // The policy view is tinted with whatever shared button colour is current at the moment it
        // is built.
        return prireRoPolicyView.createPrireRoPolicyView(legalRequirements, buttonBackgroundColor)
    }

    protected fun createTextInputField(fieldType: ActivationInfo.Field.FieldType, tag: String, placeholder: String): TextInputLayout {
        val inputEditText = TextInputEditText(prireRoActivity)
        // Deriving the id from the tag lets callers find the field again from the tag alone. Two
        // tags with the same hash would share an id.
        inputEditText.id = tag.hashCode()
        inputEditText.isSingleLine = true
        inputEditText.maxLines = 1
        inputEditText.setTextColor(Color.parseColor("#FF4A4A4A"))
        inputEditText.setHintTextColor(Color.parseColor("#FF9B9B9B"))
        inputEditText.hint = ActivationHelper.translateBranding(placeholder)

        when (fieldType) {
            // Plain text fields get the same email-address variation as Email fields.
            ActivationInfo.Field.FieldType.Textfield -> inputEditText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            ActivationInfo.Field.FieldType.Number -> inputEditText.inputType = InputType.TYPE_CLASS_NUMBER
            ActivationInfo.Field.FieldType.Password -> inputEditText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            ActivationInfo.Field.FieldType.Email -> inputEditText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            else -> Timber.w("Unknown field type")
        }

        // The theme wrapper applies the LoginEditText style to the layout. The tag goes on the
        // layout, while the id goes on the inner edit text.
        val textInputLayout = TextInputLayout(ContextThemeWrapper(activity, R.style.LoginEditText))
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Margins are 30dp left and right and 50dp on top, with no bottom margin, converted to
        // pixels for the current screen density.
        layoutParams.setMargins(ScreenUtils.pxFromDp(prireRoActivity, 30), ScreenUtils.pxFromDp(prireRoActivity, 50), ScreenUtils.pxFromDp(prireRoActivity, 30), 0)
        textInputLayout.layoutParams = layoutParams
        textInputLayout.addView(inputEditText)
        textInputLayout.tag = tag
        return textInputLayout
    }

    protected fun createSpinnerInputField(tag: String, values: List<ActivationInfo.Value>): View {
        val spinner = Spinner(prireRoActivity)
        spinner.id = tag.hashCode()
        spinner.tag = tag

        // A new adapter is built from the given values for each spinner. The spinner's tag and id
        // follow the same scheme as the text fields.
        activationSpinnerDataAdapter = ActivationSpinnerAdapterNew(prireRoActivity, values)
        spinner.adapter = activationSpinnerDataAdapter

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(ScreenUtils.pxFromDp(prireRoActivity, 30), ScreenUtils.pxFromDp(prireRoActivity, 50), ScreenUtils.pxFromDp(prireRoActivity, 30), 0)
        spinner.layoutParams = params
        return spinner
    }

    override fun showFragment(fragment: Fragment, fragmentTag: String, addToBackStack: Boolean) {
        // When the fragment is detached, this is null and the call silently does nothing.
        val fragmentManager = fragmentManager

        if (fragmentManager != null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.sync_container, fragment, fragmentTag)

            if (addToBackStack) {
                // Naming the back-stack entry after the tag lets a later popBackStack with that
                // name return to or past this entry.
                fragmentTransaction.addToBackStack(fragmentTag).commit()
            } else {
                fragmentTransaction.commit()
            }
        }
    }

    override fun showToastMessage(message: String?) {
        if (message != null) Toast.makeText(prireRoActivity, message, Toast.LENGTH_SHORT).show()
    }

    override fun showActivationPublicLoginFragment() {
        // Every show method below builds a fresh fragment and pushes it onto the back stack under
        // its own fixed tag.
        val activationPublicLoginFragment = ActivationPublicLoginFragment()
        showFragment(activationPublicLoginFragment, "public_login", addToBackStack = true)
    }

    override fun showActivationEmailLoginFragment() {
        val activationEmailFragment = ActivationEmailFragment()
        showFragment(activationEmailFragment, "email_login_fragment", addToBackStack = true)
    }

    override fun showActivationThirdPartyLoginFragment() {
        val activationThirdPartyLoginFragment = ActivationThirdPartyLoginFragment()
        showFragment(activationThirdPartyLoginFragment, "third_party_login", addToBackStack = true)
    }

    override fun showActivationSsoFragment() {
        val activationSsoFragment = ActivationSsoFragment()
        showFragment(activationSsoFragment, "sso_login_fragment", addToBackStack = true)
    }

    override fun showActivationEventLoginFragment() {
        val activationEventLoginFragment = ActivationEventLoginFragment()
        showFragment(activationEventLoginFragment, "event_login_fragment", addToBackStack = true)
    }


    override fun showActivationAccountLoginLandingFragment() {
        val activationAccountLoginFragment = ActivationAccountLoginLandingFragment()
        showFragment(activationAccountLoginFragment, "account_login_landing_fragment", addToBackStack = true)
    }

    override fun showActivationUniversalLoginFragment() {
        val activationUniversalLoginFragment = ActivationUniversalLoginFragment()
        showFragment(activationUniversalLoginFragment, "universal_login_fragment", addToBackStack = true)
    }

    override fun showActivationWithScanFragment() {
        val activationScanQrCodeFragment = ActivationWithScanFragment()

        // The scan fragment receives a newly built default WebViewNavDoc, both on its field and
        // through setArgumentsNavDoc.
        val fakeNavDoc = WebViewNavDoc()
        activationScanQrCodeFragment.navDoc = fakeNavDoc
        activationScanQrCodeFragment.setArgumentsNavDoc(fakeNavDoc)
        showFragment(activationScanQrCodeFragment, "scan_qrcode", addToBackStack = true)
    }

    override fun showActivationListPageFragment() {
        val activationPageFragment = ActivationListPageFragment()
        showFragment(activationPageFragment, "activation_list_page_fragment", addToBackStack = true)
    }

    override fun showEventPolicyDialog(activationCode: String, legalRequirements: ArrayList<LegalRequirement>) {
        val dialog = EventPolicyDialog.newInstance(EventPolicyDialog.PolicyDialogListener {
            // The activation code is captured here and handed back to the presenter only when the
            // dialog reports that the policies were accepted.
            presenter.eventPoliciesAccepted(activationCode)
        })

        val policyDialogBundle = Bundle()
        // ArrayList is Serializable, but the bundle can only be saved if each LegalRequirement can
        // be serialized too.
        policyDialogBundle.putSerializable("legal_requirements", legalRequirements)
        dialog.arguments = policyDialogBundle

        dialog.show(fragmentManager, "event_policy_dialog")
    }

    override fun showEventInvitationsPagerFragment(email: String) {
        // The activity's back stack is cleared first, so the event list becomes the root and Back
        // cannot return to the activation screens.
        FragmentHelper.clearFragmentsBackStack(prireRoActivity.supportFragmentManager)

        val newHistoryFrag = EventListFragment()
        val bundle = Bundle()
        bundle.putString("new_account", email)
        newHistoryFrag.arguments = bundle

        // If this fragment is detached, the transaction is null and nothing below is committed,
        // although the back stack has already been cleared.
        val fragmentTransaction = fragmentManager?.beginTransaction()

        // Each login-related fragment is removed only when its tag is present, so missing
        // fragments are skipped without error.
        if (activityFragmentManager.findFragmentByTag("landing_fragment") != null) {
            fragmentTransaction?.remove(activityFragmentManager.findFragmentByTag("landing_fragment"))
        }

        if (activityFragmentManager.findFragmentByTag("account_login_reset_fragment") != null) {
            fragmentTransaction?.remove(activityFragmentManager.findFragmentByTag("account_login_reset_fragment"))
        }

        if (activityFragmentManager.findFragmentByTag("account_login_fragment") != null) {
            fragmentTransaction?.remove(activityFragmentManager.findFragmentByTag("account_login_fragment"))
        }

        // The email reaches EventListFragment under the "new_account" argument, and the fragment
        // itself is tagged "events".
        fragmentTransaction?.replace(R.id.fullscreen_container, newHistoryFrag, "events")?.commit()
    }

    /**
     * These colours are static, so they are shared by every instance and kept for as long as the
     * class stays loaded.
     */
    companion object {
        var buttonBackgroundColor = Color.parseColor("#FFFB4F15")
        /**
         * A six-digit hex string parses as a fully opaque colour.
         */
        var buttonFontTextColor = Color.parseColor("#FFFFFF")
    }
}
