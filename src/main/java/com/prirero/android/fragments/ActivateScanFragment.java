/*
 * Base of the scanner screens: onScanned sorts scanned text into invitation links and activation
 * codes, and hands each to an abstract method that a subclass implements. Subclasses also get
 * onFragmentDestroy, a hook run after the inherited destroy, while reload triggers are ignored.
 */
package com.prirero.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.views.NavFragmentView;

/**
 * The QR scanner screen. A scanned invitation link (with "token" and "email" parameters) goes to
 * onInvitationEmailScanned, any other content is taken as an activation code.
 */
public abstract class ActivateScanFragment extends NavFragment<WebViewNavDoc, NavFragmentView> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateFragmentView(inflater, container, R.layout.fragment_scan);
    }

    public void onScanned(String content) {
        Uri uri = Uri.parse(content.trim());
        // Opaque URIs have no query, so they count as activation codes. For example, a link whose
        // query holds token=a and email=b calls onInvitationEmailScanned("a", "b"), while plain
        // "ABC123" goes to onActivationCodeScanned.
        String token = uri.isHierarchical() ? uri.getQueryParameter("token") : null;
        String email = uri.isHierarchical() ? uri.getQueryParameter("email") : null;
        // Both parameters are needed; a link carrying only one of them is passed on, trimmed, as
        // an activation code.
        if (token != null && email != null) {
            onInvitationEmailScanned(token, email);
        } else {
            onActivationCodeScanned(content.trim());
        }
    }

    public abstract void onActivationCodeScanned(String activationCode);

    public abstract void onInvitationEmailScanned(String token, String email);

    public void onFragmentDestroy() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hook for subclasses, called only after the inherited destroy work has finished.
        onFragmentDestroy();
    }

    @Override
    protected void onReloadTriggered() {
    }
}
