/*
 * Shows the event login activation page and forwards every user action to its presenter. The
 * presenter is made in onCreate. onCreateView binds the views, then runs presenter.init(), then
 * adds the listeners. Each keystroke or policy click makes the presenter decide again whether the
 * button is enabled. A confirmed activation replaces the page with a SyncFragment, but only once
 * the app is visible and online. A code that is already in use leads to a Yes/No reopen dialog
 * instead.
 */
package com.prirero.android.activation.eventlogin

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.dialogs.NoInternetDialog
import com.prirero.android.dialogs.YesNoDialog
import com.prirero.android.fragments.SyncFragment
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.FragmentHelper
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationPlus

import java.util.ArrayList

class ActivationEventLoginFragment : ActivationPageFragment(), ActivationEventLoginContract.View {

    private lateinit var presenter: ActivationEventLoginContract.Presenter

    private lateinit var emailTextInput: TextInputLayout
    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var prireRoPolicyContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made here so it exists before onCreateView reads it. Reading a lateinit property before
        // it is assigned throws.
        presenter = ActivationEventLoginPresenter(view = this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_event_login_activation, null)
        prireRoPolicyContainer = view.findViewById(R.id.prireRoPolicyContainer)
        // These fields are assigned before presenter.init(), because init calls the view's title,
        // description, button and progress bar methods right away.
        titleTextView = view.findViewById(R.id.titleTextView)
        descriptionTextView = view.findViewById(R.id.descriptionTextView)
        emailTextInput = view.findViewById(R.id.emailTextInput)
        passwordTextInput = view.findViewById(R.id.passwordTextInput)
        button = view.findViewById(R.id.button)
        progressBar = view.findViewById(R.id.progressBar)
        // init ends by disabling the button, so the page opens with login unavailable until the
        // inputs and policies are valid.
        presenter.init()
        // Once per view: a watcher added on each start would call the presenter again per edit.
        initListeners()
        return view
    }

    private fun initListeners() {
        button.setOnClickListener {
            // The click listener is attached whatever the button's state, so this check is what
            // keeps clicks from reaching the presenter while it is disabled.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }

        // If the layout gives no EditText, no watcher is attached and email edits never reach the
        // presenter.
        emailTextInput.editText?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // This fires on every change, including deletions. The presenter ignores the
                // passed text and re-reads both fields, so the order in which the two watchers
                // fire does not matter.
                presenter.emailInputValueChanged(charSequence.toString())
            }
        })

        passwordTextInput.editText?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Same as the email watcher: each password edit makes the button state be computed
                // again.
                presenter.passwordInputValueChanged(charSequence.toString())
            }
        })
    }

    override fun displayEmailInputHint(emailInputHint: String) {
        emailTextInput.hint = emailInputHint
    }

    override fun displayPasswordInputHint(passwordInputHint: String) {
        passwordTextInput.hint = passwordInputHint
    }

    /**
     * This appends rather than replaces. Each onCreateView inflates a fresh container and runs one
     * init, so each view instance gets a single policy block.
     */
    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        val view = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(view)
    }

    override val emailInputValue: String
        get() {
            return emailTextInput.editText?.text.toString()
        }

    override val passwordInputValue: String
        get() {
            return passwordTextInput.editText?.text.toString()
        }

    /**
     * A hook from the base page that passes policy checkbox clicks on, so accepting or rejecting a
     * policy also updates the button.
     */
    override fun onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked()
    }

    override fun activateWithActivationPlus(activationCode: String, activationPlus: ActivationPlus) {
        val fragment = SyncFragment.newInstanceWithActivationPlus(activationCode, activationPlus)
        commitSyncFragmentOnAppVisible(fragment)
    }

    /**
     * The transaction is held back until AppHelper reports the app as visible, so it is not
     * committed while the activity is in the background.
     */
    private fun commitSyncFragmentOnAppVisible(fragment: SyncFragment) {
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(fragmentManager: FragmentManager?) {
                // When offline, a no-internet dialog is shown and the SyncFragment is not added.
                if (!internetDialogIsShown(fragmentManager)) {
                    // The back stack is cleared first, so Back from the sync screen cannot return
                    // to the activation pages.
                    FragmentHelper.clearFragmentsBackStack(fragmentManager)
                    val transaction = fragmentManager?.beginTransaction()
                    val landingFragment = fragmentManager?.findFragmentByTag("landing_fragment")
                    // The landing fragment is removed only if one with that tag is present.
                    // Otherwise the sync fragment is just added on top.
                    if (landingFragment != null && transaction != null) {
                        transaction.remove(landingFragment)
                    }
                    // If fragmentManager is null, transaction is null too, and this add and the
                    // commit are skipped.
                    transaction?.add(R.id.fullscreen_container, fragment, "sync")
                    transaction?.commit()
                }
            }
        })
    }

    /**
     * Despite its name, this also shows the dialog as a side effect. For example, when offline it
     * shows NoInternetDialog under "no_internet_dialog" and returns true. When online it returns
     * false and shows nothing.
     */
    private fun internetDialogIsShown(fragmentManager: FragmentManager?): Boolean {
        if (!NetworkHelper.isOnline()) {
            val noInternetDialog = NoInternetDialog()
            noInternetDialog.show(fragmentManager, "no_internet_dialog")
            return true
        }
        return false
    }

    /**
     * Yes goes straight to SyncFragment with the same code. No gives control back to the presenter
     * so that it can restore the button.
     */
    override fun showReopenEventDialog(activationCode: String, title: String, message: String) {
        val yesListener = DialogInterface.OnClickListener { _, _ ->
            SyncFragment.startSyncFragmentWithActCode(activationCode, false)
        }
        val noListener = DialogInterface.OnClickListener { _, _ ->
            presenter.noButtonDialogPressed()
        }
        YesNoDialog().showSelf(title, message, yesListener, noListener)
    }


}
