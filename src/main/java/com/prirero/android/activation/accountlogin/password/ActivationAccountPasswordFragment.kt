/*
 * Hosts the password page of account activation. onCreate reads the email from the fragment
 * arguments and builds the presenter with it. onCreateView inflates the layout, binds the widgets
 * and the base class's button and progressBar, then calls presenter.init and attaches the
 * listeners. The presenter drives the screen back through the View methods. A click on the
 * forgot-password link opens the recovery fragment, which gets the same email under
 * USER_EMAIL_ARG.
 */
package com.prirero.android.activation.accountlogin.password

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirero.android.R
import com.prirero.android.activation.accountlogin.recoverpassword.ActivationAccountRecoverPasswordFragment
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.fragments.CoreFragment

class ActivationAccountPasswordFragment : ActivationPageFragment(), ActivationAccountPasswordContract.View {

    private lateinit var presenter: ActivationAccountPasswordContract.Presenter

    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var forgotPasswordTextView: TextView

    private lateinit var email: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument or key gives "", so the lateinit email is always set before the
        // presenter is built.
        email = arguments?.getString(USER_EMAIL_ARG) ?: ""

        val appSchemeId = CoreFragment.mApp.appSchemeId
        presenter = ActivationAccountPasswordPresenter(appSchemeId, email, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null root, the layout_* attributes of the XML root are not applied against the
        // container.
        val resultView = inflater.inflate(R.layout.fragment_account_password_manual_activation, null)

        passwordTextInput = resultView.findViewById(R.id.passwordTextInput)
        forgotPasswordTextView = resultView.findViewById(R.id.forgotPasswordTextView)

        // These inherited fields are bound before presenter.init, so any button or progress calls
        // made during init find them set.
        button = resultView.findViewById(R.id.button)
        progressBar = resultView.findViewById(R.id.progressBar)

        presenter.init()
        // Once per view: a watcher added on each start would call the presenter again per edit.
        initListeners()

        return resultView
    }

    private fun initListeners() {
        // Clicks while isButtonEnabled is false are dropped, so the disabled state also holds at
        // the listener.
        button.setOnClickListener { if (isButtonEnabled) presenter.buttonClicked() }

        passwordTextInput.editText?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The presenter gets the full current text after each change, not just the changed
                // characters.
                presenter.passwordInputValueChanged(charSequence.toString())
            }
        })

        forgotPasswordTextView.setOnClickListener {
            presenter.forgotPasswordClicked()
        }
    }

    override fun getPasswordInputValue(): String = passwordTextInput.editText?.text.toString()

    override fun displayPasswordInputHint(passwordInputHint: String) {
        passwordTextInput.hint = passwordInputHint
    }

    override fun displayForgotPasswordText(forgotPasswordText: String) {
        forgotPasswordTextView.text = forgotPasswordText
    }

    override fun showErrorOnPasswordInputField(errorMessage: String) {
        // Error display is switched on before the message is set, so the text shows under the
        // field.
        passwordTextInput.isErrorEnabled = true
        passwordTextInput.error = errorMessage
    }

    override fun hideForgotPasswordText() {
        forgotPasswordTextView.visibility = View.GONE
    }

    override fun showForgotPasswordText() {
        forgotPasswordTextView.visibility = View.VISIBLE
    }

    override fun showRecoverPasswordFragment(email: String) {
        val recoverPasswordFragment = ActivationAccountRecoverPasswordFragment()
        val args = Bundle()
        args.putString(USER_EMAIL_ARG, email)
        recoverPasswordFragment.arguments = args

        // The tag names this fragment so it can be found again in the fragment manager.
        showFragment(recoverPasswordFragment, "account_login_recover_fragment", true)
    }

    companion object {
        /**
         * The same key is read in onCreate and written for the recovery fragment, so the email
         * carries across pages.
         */
        const val USER_EMAIL_ARG = "user_email"
    }
}
