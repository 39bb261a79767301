/*
 * Runs the manual account-login page, where the user enters an email. Each edit, and the current
 * value on every resume, goes to ActivationAccountLoginPresenter, which is built with the app
 * scheme id. The presenter answers through the view methods: an error on the field, the password
 * page for an existing account, the creation page for a new one, or a yes/no dialog to reopen an
 * event. Yes activates with the activation code here in the fragment; No goes back to the
 * presenter.
 */
package com.prirero.android.activation.accountlogin.login

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prirero.android.R
import com.prirero.android.activation.accountlogin.create.ActivationAccountCreateFragment
import com.prirero.android.activation.accountlogin.password.ActivationAccountPasswordFragment
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.dialogs.YesNoDialog
import com.prirero.android.fragments.CoreFragment
import com.prirero.android.fragments.SyncFragment

class ActivationAccountLoginFragment : ActivationPageFragment(), ActivationAccountLoginContract.View {

  private lateinit var emailTextInput: TextInputLayout

  private lateinit var presenter: ActivationAccountLoginContract.Presenter

  override
  fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Read from the shared app object once, when the presenter is created.
    val appSchemeId = CoreFragment.mApp.appSchemeId

    presenter = ActivationAccountLoginPresenter(appSchemeId, this)
  }

  override
  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                   savedInstanceState: Bundle?): View? {
    val fragmentView = inflater.inflate(R.layout.fragment_account_login_manual_activation, null)

    emailTextInput = fragmentView.findViewById(R.id.emailTextInput)
    button = fragmentView.findViewById(R.id.button)
    progressBar = fragmentView.findViewById(R.id.progressBar)

    // Called after the three widgets are bound, since init writes into them through the view
    // methods.
    presenter.init()
    // Once per view: a watcher added on each start would call the presenter again per edit.
    initListeners()

    return fragmentView
  }

  override
  fun onResume() {
    super.onResume()

    // This pushes the current value on every return to the screen, so the presenter sees it
    // whatever happened to the field meanwhile.
    presenter.emailInputValueChanged(emailInputValue)
  }

  private fun initListeners() {
    // Taps pass to the presenter only while the inherited isButtonEnabled flag is true; otherwise
    // they do nothing.
    button.setOnClickListener { if (isButtonEnabled) presenter.buttonClicked() }
    emailTextInput.editText?.addTextChangedListener(object : TextWatcher {

      override
      fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
      }

      override
      fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Sends the whole current text, not just the changed range, so the presenter always gets
        // the full email.
        presenter.emailInputValueChanged(charSequence.toString())
      }

      override
      fun afterTextChanged(editable: Editable) {
      }

    })
  }

  override
  val emailInputValue: String
    get() = emailTextInput.editText?.text.toString()

  override
  fun displayEmailInputHint(emailInputHint: String) {
    emailTextInput.hint = emailInputHint
  }

  override
  fun showErrorOnEmailInputField(errorMessage: String) {
    emailTextInput.isErrorEnabled = true
    emailTextInput.error = errorMessage
  }

  override
  fun showExistingAccount(email: String) {
    val activationAccountPasswordFragment = ActivationAccountPasswordFragment()
    val bundle = Bundle()
    // Both account pages receive the email under the same "user_email" key.
    bundle.putString("user_email", email)
    activationAccountPasswordFragment.arguments = bundle

    showFragment(activationAccountPasswordFragment, "account_password_fragment", true)
  }

  override
  fun showNewAccount(email: String) {
    val activationAccountCreateFragment = ActivationAccountCreateFragment()
    val bundle = Bundle()
    bundle.putString("user_email", email)
    activationAccountCreateFragment.arguments = bundle

    showFragment(activationAccountCreateFragment, "account_login_creation_fragment", true)
  }

  override
  fun showReopenEventDialog(activationCode: String, title: String, message: String) {
    // Yes bypasses the presenter and activates at once with the code captured here; No hands
    // control back to the presenter.
    val onYesListener = DialogInterface.OnClickListener { _, _ -> activateWithActivationCode(activationCode) }
    val onNoListener = DialogInterface.OnClickListener { _, _ -> presenter.noButtonDialogClicked() }

    YesNoDialog().showSelf(title, message, onYesListener, onNoListener)
  }

  override
  fun activateWithActivationCode(activationCode: String) {
    SyncFragment.startSyncFragmentWithActCode(activationCode, false)
  }

}
