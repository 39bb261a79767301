/*
 * Shows the first account-login activation page. The layout is inflated, and its title,
 * description, button and manual-login link are bound; the presenter then fills their texts. The
 * presenter is built in onCreate, before onCreateView calls its init, because init writes through
 * the view methods into the bound widgets. Clicks go to the presenter, which answers by calling
 * one of the two show methods; each one pushes the next page through showFragment.
 */
package com.prirero.android.activation.accountlogin.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.activation.accountlogin.login.ActivationAccountLoginFragment
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.main.ActivationEmailFragment

class ActivationAccountLoginLandingFragment : ActivationPageFragment(), ActivationAccountLoginLandingContract.View {

  private lateinit var loginManuallyTextView: TextView

  private lateinit var presenter: ActivationAccountLoginLandingContract.Presenter

  override
  fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Must be assigned before onCreateView, which calls presenter.init() on this lateinit field.
    presenter = ActivationAccountLoginLandingPresenter(this)
  }

  override
  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val fragmentView = inflater.inflate(R.layout.fragment_account_login_activation_landing, null)

    titleTextView = fragmentView.findViewById(R.id.title)
    descriptionTextView = fragmentView.findViewById(R.id.description)
    loginManuallyTextView = fragmentView.findViewById(R.id.loginManually)
    button = fragmentView.findViewById(R.id.button)

    // Runs only after all four widgets are bound, because init sets their texts and enables the
    // button.
    presenter.init()

    return fragmentView
  }

  override
  fun onStart() {
    super.onStart()

    // Runs on every start; setOnClickListener replaces any earlier listener, so repeated starts do
    // not stack handlers.
    initListeners()
  }

  private fun initListeners() {
    button.setOnClickListener { presenter.buttonClicked() }
    loginManuallyTextView.setOnClickListener { presenter.loginManuallyClicked() }
  }

  override
  fun displayLoginManuallyText(text: String) {
    loginManuallyTextView.text = text
  }

  override
  fun showActivationEmailFragment(bundle: Bundle) {
    val activationEmailFragment = ActivationEmailFragment()
    activationEmailFragment.arguments = bundle

    showFragment(activationEmailFragment, "email_login_fragment", true)
  }

  override
  fun showActivationAccountLoginFragment() {
    val activationAccountLoginFragment = ActivationAccountLoginFragment()

    showFragment(activationAccountLoginFragment, "account_login_fragment", true)
  }

}
