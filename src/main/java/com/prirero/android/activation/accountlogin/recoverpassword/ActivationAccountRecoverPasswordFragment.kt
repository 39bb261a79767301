/*
 * Shows the recover-password page. onCreate builds the presenter from the email argument and the
 * app scheme id. onCreateView inflates the layout, binds the inherited title, description, button
 * and progress fields, calls presenter.init and then attaches listeners. The presenter drives the
 * fragment through the hint, value, error and success methods. Fields are assigned before init, so
 * any view call made from init finds them set.
 */
package com.prirero.android.activation.accountlogin.recoverpassword

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment

class ActivationAccountRecoverPasswordFragment : ActivationPageFragment(), ActivationAccountRecoverPasswordContract.View {

    private lateinit var presenter: ActivationAccountRecoverPasswordContract.Presenter
    /* UI */

    private lateinit var emailTextInput: TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or the key are missing, the presenter gets an empty string instead of
        // null.
        val passedEmail = arguments?.getString(USER_EMAIL_ARG) ?: ""
        presenter = ActivationAccountRecoverPasswordPresenter(passedEmail, mApp.appSchemeId, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_account_recover_password, null)
        /* Initialize mandatory fields */
        titleTextView = view.findViewById(R.id.titleTextView)
        descriptionTextView = view.findViewById(R.id.descriptionTextView)
        emailTextInput = view.findViewById(R.id.emailTextInput)
        button = view.findViewById(R.id.button)
        progressBar = view.findViewById(R.id.progressBar)

        presenter.init()
        // Once per view: a watcher added on each start would call the presenter again per edit.
        initListeners()
        return view
    }

    private fun initListeners() {
        button.setOnClickListener {
            // Clicks reach the presenter only while the inherited isButtonEnabled flag is set, so
            // a disabled button does nothing.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }

        emailTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The full current text is sent on every change, not just the edited range.
                presenter.emailInputValueChanged(charSequence.toString())
            }
        })
    }

    override fun displayEmailInputHint(emailInputHint: String) {
        emailTextInput.hint = emailInputHint
    }

    override fun getEmailInputValue(): String {
        return emailTextInput.editText?.text.toString()
    }

    override fun setEmailInputValue(email: String) {
        emailTextInput.editText?.setText(email)
    }

    /**
     * The bundle the presenter builds becomes the success fragment's arguments unchanged.
     */
    override fun showRecoverSuccess(bundle: Bundle) {
        val activationEmailSuccessFragment = ActivationEmailSuccessFragment()
        activationEmailSuccessFragment.arguments = bundle
        showFragment(activationEmailSuccessFragment, "email_login_success_fragment", true)
    }

    override fun showErrorOnEmailInputField(errorMessage: String) {
        // Error display is enabled before the message is set, so the message shows on the input.
        emailTextInput.isErrorEnabled = true
        emailTextInput.error = errorMessage
    }

    companion object {

        /**
         * Callers must put the email under this key, which onCreate reads back.
         */
        const val USER_EMAIL_ARG = "user_email"
    }
}
