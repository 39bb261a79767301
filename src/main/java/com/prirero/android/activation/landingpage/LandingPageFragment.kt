/*
 * Landing screen fragment that acts as the view and forwards user actions to a
 * LandingPagePresenter. The presenter is created in onCreate. onCreateView binds every widget and
 * then calls presenter.init, which fills the screen through this class's setters and show/hide
 * methods. onStart attaches click listeners that pass taps back to the presenter; some taps are
 * dropped while the button is disabled or a footer label is blank. Footer taps come back as
 * createMailIntent or createCustomTabsIntent, which start the chooser or browser tab.
 */
package com.prirero.android.activation.landingpage

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.fragments.CoreFragment
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.MustacheHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.reporting.ReportingUtils
import com.prirero.android.utils.ActivationRenderValues

class LandingPageFragment : ActivationPageFragment(), LandingPageContract.View {

    /**
     * Assigned in onCreate, so it exists before onCreateView calls init.
     */
    private lateinit var presenter: LandingPageContract.Presenter

    private lateinit var backgroundImageView: ImageView
    private lateinit var defaultAppImage: ImageView
    private lateinit var universalImage: ImageView
    private lateinit var scanIconImageView: ImageView

    private lateinit var leftFooterTextView: TextView
    private lateinit var rightFooterTextView: TextView

    private var placeFooterInCenter = false

    private lateinit var universalDescriptionTextView: TextView

    companion object {
        /**
         * Names the screen in the open breadcrumb left on each onStart and the close breadcrumb
         * left in onDestroy.
         */
        private const val BREAD_CRUMB_NAME = "log-in"
        private const val HTTP_PREFIX: String = "http://"
        private const val HTTPS_PREFIX: String = "https://"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = LandingPagePresenter(this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_landing_page, null)
        backgroundImageView = view.findViewById(R.id.backgroundImage)
        universalImage = view.findViewById(R.id.universalImage)
        defaultAppImage = view.findViewById(R.id.defaultAppImage)
        scanIconImageView = view.findViewById(R.id.scanIconImage)
        // These four fields are not declared in this class, so they come from
        // ActivationPageFragment; they are bound here like the local ones.
        titleTextView = view.findViewById(R.id.titleTextView)
        descriptionTextView = view.findViewById(R.id.descriptionTextView)
        button = view.findViewById(R.id.button)
        universalDescriptionTextView = view.findViewById(R.id.universalDescriptionTextView)
        progressBar = view.findViewById(R.id.progressBar)
        leftFooterTextView = view.findViewById(R.id.left_footer)
        rightFooterTextView = view.findViewById(R.id.right_footer)
        // Runs only after every lateinit view above is assigned, because the presenter's callbacks
        // write to them. Calling it earlier would throw UninitializedPropertyAccessException.
        presenter.init()
        return view
    }


    /**
     * Reuses the views already bound in onCreateView and only reruns the presenter's setup.
     */
    override fun reload() {
        presenter.init()
    }


    override fun onStart() {
        super.onStart()
        ReportingUtils.leaveOpenScreenBreadcrumb(BREAD_CRUMB_NAME)
        // Runs on every start. setOnClickListener replaces the earlier listener, so repeated
        // starts do not stack handlers.
        initListeners()
    }


    override fun onDestroy() {
        super.onDestroy()
        ReportingUtils.leaveCloseScreenBreadcrumb(BREAD_CRUMB_NAME)
    }


    private fun initListeners() {

        button.setOnClickListener {
            // Taps while the inherited enabled flag is false are ignored, so the presenter never
            // sees them.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }

        leftFooterTextView.setOnClickListener {
            // A footer set to null shows as empty text, so a footer with no label, or only
            // whitespace, is not clickable.
            if (!leftFooterTextView.text.isBlank()) {
                presenter.leftFooterClicked()
            }
        }

        rightFooterTextView.setOnClickListener {
            if (!rightFooterTextView.text.isBlank()) {
                presenter.rightFooterClicked()
            }
        }

        universalDescriptionTextView.setOnClickListener {
            presenter.universalAppLabelClicked()
        }

        scanIconImageView.setOnClickListener {
            presenter.scanIconClicked()
        }

    }


    override fun setLeftFooterLabel(text: String?) {
        leftFooterTextView.text = text
    }


    override fun setRightFooterLabel(text: String?) {
        rightFooterTextView.text = text
    }


    override fun placeFooterInCenter() {
        placeFooterInCenter = true
    }


    override fun showUniversalAppLabel() {
        universalDescriptionTextView.visibility = View.VISIBLE
    }


    override fun hideUniversalAppLabel() {
        universalDescriptionTextView.visibility = View.GONE
    }


    override fun setUniversalAppLabel(label: String) {
        universalDescriptionTextView.text = label
    }


    override fun createMailIntent(footer: ActivationInfo.Footer) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(footer.email))
        // The subject is the translated footer subject with the app branding in parentheses, e.g.
        // "Help" and brand "Acme" give "Help (Acme)".
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, ActivationHelper.translateBranding(footer.subject) +
                " (${CoreFragment.mApp.appBranding})")
        emailIntent.putExtra(Intent.EXTRA_TEXT, ActivationHelper.translateBranding(footer.body))

        // A null title gives the system chooser its default heading. The user then picks which
        // mail app sends the message.
        val mailer = Intent.createChooser(emailIntent, null)
        startActivity(mailer)
    }


    override fun createCustomTabsIntent(footer: ActivationInfo.Footer) {
        // The footer URL is a Mustache template filled from ActivationRenderValues; the scheme
        // check below runs on the rendered result.
        var url = MustacheHelper.execute(footer.url, ActivationRenderValues())
        url = checkUrlIsStartingWithHttp(url)

        val customTabsIntent = CustomTabsIntent.Builder()
                .build()
        customTabsIntent.launchUrl(prireRoActivity, Uri.parse(url))
    }


    // Prefixes the URL with http:// when it has neither an http nor an https scheme
    private fun checkUrlIsStartingWithHttp(url: String): String {
        var urlTemp = url

        if (!urlTemp.startsWith(HTTP_PREFIX) && !urlTemp.startsWith(HTTPS_PREFIX)) {
            urlTemp = HTTP_PREFIX + urlTemp
        }
        return urlTemp
    }


    override fun showUniversalAppImage() {
        // Reading resources or the activity needs an attached fragment, so this call does nothing
        // when the fragment is not added.
        if (isAdded) {
            universalImage.visibility = View.VISIBLE
            backgroundImageView.visibility = View.VISIBLE
            defaultAppImage.visibility = View.GONE
            // Draws the background shape behind the universal app icon, which then fades in alone.
            backgroundImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_nuvolette, null))
            universalImage.setImageDrawable(resources.getDrawable(R.drawable.app_launcher_prirero, null))
            val fadeInAnimation = AnimationUtils.loadAnimation(prireRoActivity, R.anim.fade_in)
            universalImage.startAnimation(fadeInAnimation)
        }
    }


    override fun themeUniversalAppImageBackgroundColor() {
        // SRC_IN keeps the drawable's shape and alpha but replaces its color with the button
        // background color, so the backdrop matches the themed button.
        backgroundImageView.setColorFilter(buttonBackgroundColor, PorterDuff.Mode.SRC_IN)
    }


    override fun showDefaultAppImage() {
        if (isAdded) {
            universalImage.visibility = View.GONE
            backgroundImageView.visibility = View.GONE
            defaultAppImage.visibility = View.VISIBLE
            // The built-in activation image is set first; themeHelper is then asked to load the
            // "splash" asset into the same view.
            defaultAppImage.setImageDrawable(resources.getDrawable(R.drawable.ic_activation_image, null))
            themeHelper.setBackgroundImageFromAsset("splash", defaultAppImage)
            val fadeInAnimation = AnimationUtils.loadAnimation(prireRoActivity, R.anim.fade_in)
            defaultAppImage.startAnimation(fadeInAnimation)
        }
    }


    override fun showScanIcon() {
        // The scan icon is the only control here whose tap reaches scanIconClicked.
        scanIconImageView.visibility = View.VISIBLE
    }


    override fun hideScanIcon() {
        scanIconImageView.visibility = View.GONE
    }

}
