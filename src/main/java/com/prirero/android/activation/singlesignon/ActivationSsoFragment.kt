/*
 * Hosts the single sign-on activation screen. It creates its presenter in onCreate, binds the
 * policy container, title, description and button in onCreateView, and then calls presenter.init,
 * which fills those views. Button clicks reach the presenter only while isButtonEnabled is true.
 * Policy checkbox clicks are forwarded so the presenter can enable or disable the button.
 * openActivationUrl launches the endpoint in a Custom Tab.
 */
package com.prirero.android.activation.singlesignon

import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.fragments.CoreFragment
import com.prirero.android.legalrequirements.data.LegalRequirement
import java.util.ArrayList

class ActivationSsoFragment : ActivationPageFragment(), ActivationSsoContract.View {

  private lateinit var presenter: ActivationSsoContract.Presenter
  private lateinit var prireRoPolicyContainer: LinearLayout

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    presenter = ActivationSsoPresenter(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {

    val view = inflater.inflate(R.layout.fragment_sso_activation, null)
    with(view) {
      prireRoPolicyContainer = findViewById(R.id.prireRoPolicyContainer)
      titleTextView = findViewById(R.id.title)
      descriptionTextView = findViewById(R.id.description)
      button = findViewById(R.id.button)
    }
    // init must come after the findViewById calls because it writes to these views straight away.
    presenter.init()
    return view
  }

  override fun onStart() {
    super.onStart()
    initListeners()
  }

  private fun initListeners() {
    // The listener is registered on every onStart, but setOnClickListener replaces the previous
    // one, so clicks are not handled twice.
    button.setOnClickListener {
      if (isButtonEnabled) {
        presenter.buttonClicked()
      }
    }
  }

  override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
    val view = createPrireRoPolicyView(legalRequirements)
    // Each call adds another view to the container; earlier ones are not removed.
    prireRoPolicyContainer.addView(view)
  }

  override fun onPolicyCheckBoxClicked() {
    presenter.policyCheckBoxClicked()
  }

  override fun openActivationUrl(endPoint: String) {
    var mutableEndPoint = endPoint
    val builder = CustomTabsIntent.Builder()
    val customTabsIntent = builder.build()
    // The app scheme is appended only when absent. For example, "…/sso" becomes "…/sso?scheme="
    // followed by appSchemeId, and "…/sso?a=b" becomes "…/sso?a=b&scheme=…".
    if (!endPoint.contains("scheme=")) {
      val app = CoreFragment.mApp
      mutableEndPoint += (if (endPoint.contains("?")) "&" else "?") + "scheme=" + app.appSchemeId
    }
    customTabsIntent.launchUrl(activity, Uri.parse(mutableEndPoint))
  }
}
