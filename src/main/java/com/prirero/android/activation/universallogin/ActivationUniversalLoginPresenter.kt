/*
 * Drives the universal login activation page: it clears any stored branding on start and on back,
 * and enables the continue button only for non-blank input. On click it checks through
 * BrandingManager that the branding exists, stores it and loads activation info from the base
 * presenter. The activation info callbacks then choose public app activation or legal
 * requirements, ending on the activation list or a single activation page. Around each
 * asynchronous step the button is hidden with the progress bar shown, then the state is restored.
 */
package com.prirero.android.activation.universallogin

import android.support.annotation.VisibleForTesting

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.branding.manager.BrandingManager

class ActivationUniversalLoginPresenter(val view: ActivationUniversalLoginContract.View) : ActivationPagePresenter(view), ActivationUniversalLoginContract.Presenter {

    override fun init() {
        resetBranding()
        view.displayImage()
        view.displayBrandingInputHint(trHelper.findBundled("rebranding.rebranding_labels.rebrand_placeholder"))
        view.displayBrandingDescription(trHelper.findBundled("rebranding.rebranding_labels.rebrand_subtitle"))
        view.displayButtonText(trHelper.find("general.continue"))
        view.hideProgressBar()
        view.disableButton()
    }

    @VisibleForTesting
    fun resetBranding() {
        // Called from init and backPressed, so opening the page and pressing back both overwrite
        // any stored branding.
        brandingManager.setRebranding("")
    }

    override fun brandingValueChanged(branding: String) {
        // isBlank treats whitespace as empty: "  " disables the button and " a " enables it.
        if (!branding.isBlank()) {
            view.enableButton()
        } else{
            view.disableButton()
        }
    }

    override fun buttonClicked() {
        // The button stays hidden until a failure callback or a later activation callback shows it
        // again.
        view.hideButton()
        view.showProgressBar()
        checkIfBrandingExists(view.getBrandingInputValue())
    }

    @VisibleForTesting
    fun checkIfBrandingExists(branding : String){
        brandingManager.checkIfBrandingExist(branding, object : BrandingManager.CheckBrandingCallback{
            override fun onSuccess() {
                // The branding is stored only after the manager confirms it exists.
                brandingManager.setRebranding(branding)
                loadActivationInfo()
            }

            override fun onFailure() {
                view.hideProgressBar()
                // After a failed check the button is shown again with its enabled state unchanged,
                // so the user can retry.
                view.showButton()
                view.showToastMessage(trHelper.findBundled("rebranding.brand_error_text"))
            }
        })

    }

    override fun onActivationInfoLoadSuccess(){
        // On the public app path the progress bar stays visible and the button stays hidden while
        // activation runs.
        if(canActivateWithPublicApp()) {
            view.hideButton()
            view.showProgressBar()
            activateWithPublicApp()
        }else{
            loadLegalRequirements()
        }
    }

    override fun onActivationInfoLoadError(errorMessage: String?) {
        view.hideProgressBar()
        view.showButton()
        // The button is disabled after an error, so the user has to edit the text to enable it
        // again.
        view.disableButton()
    }

    override fun onLegalRequirementsDownloaded() {
        view.hideProgressBar()
        view.showButton()
        view.enableButton()
        showActivationListOrSingleActivation()
    }

    override fun onLegalRequirementsFailed(errorMessage: String?) {
        view.showToastMessage(errorMessage)
        view.hideProgressBar()
        view.showButton()
        view.disableButton()
    }

    override fun onLegalRequirementsMissing() {
        view.hideProgressBar()
        view.showButton()
        view.enableButton()
        showActivationListOrSingleActivation()
    }

    @VisibleForTesting
    fun showActivationListOrSingleActivation() {
        val info  =  ActivationPagePresenter.activationInfo
        // With three pages the list is shown; with exactly one, that page's type picks the
        // fragment.
        if (info.pages.size > 1) {
            view.showActivationListPageFragment()
        } else {
            val type = info.pages[0].type
            showActivationTypeFragment(type)
        }
    }

    override fun backPressed() {
        resetBranding()
        view.reloadLandingFragment()
    }
}
