/*
 * Camera nav screen, adding nothing to what TitleNavFragment provides.
 */
package com.prirero.android.fragments;

public class CameraNavFragment extends TitleNavFragment {
}
