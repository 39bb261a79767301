/*
 * Legacy SSO activation page, showing the inherited title and text unchanged.
 */
package com.prirero.android.fragments;

public class ActivationPageFragmentOldSso extends ActivationPageFragmentOld {
}
