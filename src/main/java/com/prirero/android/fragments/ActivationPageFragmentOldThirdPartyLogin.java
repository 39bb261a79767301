package com.prirero.android.fragments;

/**
 * Legacy third-party-login activation page; every behaviour comes from ActivationPageFragmentOld.
 */
public class ActivationPageFragmentOldThirdPartyLogin extends ActivationPageFragmentOld {
}
