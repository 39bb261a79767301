/*
 * Legacy public-login activation page, showing the inherited title and text unchanged.
 */
package com.prirero.android.fragments;

public class ActivationPageFragmentOldPublicLogin extends ActivationPageFragmentOld {
}
