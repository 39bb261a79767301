/*
 * Hosts the reset-password screen as the view for ActivationAccountResetPasswordPresenter, which
 * it builds in onCreate from the token argument. onCreateView inflates the layout and binds its
 * own and inherited widgets. Only then does it call presenter.init and wire the listeners, so the
 * presenter can write to the bound views. Every edit in either password field is forwarded to the
 * presenter, and button clicks reach it only while isButtonEnabled is true. The display methods
 * write text and colours to the bound widgets, and a back press leads to the event list when this
 * is the only fragment.
 */
package com.prirero.android.activation.accountlogin.resetpassword

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.activation.accountlogin.login.ActivationAccountLoginFragment
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.FragmentHelper

class ActivationAccountResetPasswordFragment : ActivationPageFragment(),
        ActivationAccountResetPasswordContract.View {

    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var passwordConfirmTextInput: TextInputLayout
    private lateinit var passwordDescriptionTextView: TextView
    private lateinit var passwordConfirmDescriptionTextView: TextView
    private lateinit var presenter: ActivationAccountResetPasswordContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments and a missing token both yield an empty string, which the presenter
        // receives as is.
        presenter = ActivationAccountResetPasswordPresenter(arguments?.getString(TOKEN_ARG) ?: "", this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null root, layout params declared on the layout's root view are not applied.
        val fragmentView = inflater.inflate(R.layout.fragment_account_reset_password, null)
        titleTextView = fragmentView.findViewById(R.id.titleTextView)
        descriptionTextView = fragmentView.findViewById(R.id.descriptionTextView)
        passwordTextInput = fragmentView.findViewById(R.id.passwordTextInput)
        passwordDescriptionTextView = fragmentView.findViewById(R.id.passwordDescriptionTextView)
        passwordConfirmTextInput = fragmentView.findViewById(R.id.passwordConfirmTextInput)
        passwordConfirmDescriptionTextView = fragmentView.findViewById(R.id.passwordConfirmDescriptionTextView)
        button = fragmentView.findViewById(R.id.button)
        progressBar = fragmentView.findViewById(R.id.progressBar)
        // Must follow the bindings above: init calls view methods that touch these lateinit
        // fields, which would throw if they were still unset.
        presenter.init()
        // Once per view: a watcher added on each start would call the presenter again per edit.
        initListeners()
        return fragmentView
    }

    private fun initListeners() {
        // Clicks while the inherited isButtonEnabled flag is false are dropped and never reach the
        // presenter.
        button.setOnClickListener { if (isButtonEnabled) presenter.buttonClicked() }
        passwordTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every change, such as each typed or deleted character, and passes the
                // field's whole current text.
                presenter.passwordChanged(s.toString())
            }
        })
        passwordConfirmTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.passwordConfirmChanged(s.toString())
            }
        })
        registerBackPressedListener()
    }

    override fun onBackPressed() : Boolean  {
        // When the activity's manager holds only this fragment, the event list is shown and false
        // is returned; otherwise the inherited handling decides.
        if (hasOnlyOneFragment()) {
            FragmentHelper.displayEventListFragment(activityFragmentManager)
            return false
        }
        return super.onBackPressed()
    }

    private fun hasOnlyOneFragment(): Boolean {
        // The !! throws if activityFragmentManager is null.
        return activityFragmentManager!!.fragments.size == 1
    }

    override fun displayPasswordInputHint(passwordInputHint: String) {
        passwordTextInput.hint = passwordInputHint
    }

    override fun displayPasswordConfirmationInputHint(passwordConfirmationInputHint: String) {
        passwordConfirmTextInput.hint = passwordConfirmationInputHint
    }

    override fun getPasswordInputValue(): String {
        return passwordTextInput.editText?.text.toString()
    }

    override fun getPasswordConfirmationInputValue(): String {
        return passwordConfirmTextInput.editText?.text.toString()
    }

    override fun displayPasswordConfirmMatch(message: String) {
        passwordConfirmDescriptionTextView.setTextColor(Color.GREEN)
        passwordConfirmDescriptionTextView.text = message
    }

    override fun displayPasswordConfirmNotMatch(message: String) {
        // Opaque grey marks a mismatch, in contrast to the green used for a match.
        passwordConfirmDescriptionTextView.setTextColor(Color.parseColor("#FF9B9B9B"))
        passwordConfirmDescriptionTextView.text = message
    }

    override fun displayPasswordDescription(description: String, colorCode: Int) {
        passwordDescriptionTextView.text = description
        // colorCode is looked up as a resource id, so passing a raw colour value would fail the
        // lookup.
        passwordDescriptionTextView.setTextColor(resources.getColor(colorCode))
    }

    override fun showAccountLoginFragment() {
        // The back stack is cleared before the account login fragment is shown under the tag
        // account_login_fragment.
        FragmentHelper.clearFragmentsBackStack(activityFragmentManager)
        val accountLoginFragment = ActivationAccountLoginFragment()
        showFragment(accountLoginFragment, "account_login_fragment", false)
    }

    override fun showErrorDialog(title: String, message: String, positiveButtonLabel: String) {
        // The dialog is built only once AppHelper calls back with the app visible. The fragment
        // manager passed to the callback is unused, and the button's empty listener leaves the
        // dialog to close itself.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonLabel, { _, _ -> })
                        .show()
            }
        })
    }


    companion object {
        /**
         * Argument key read in onCreate; callers put the reset token under it.
         */
        const val TOKEN_ARG: String = "token"
    }
}
