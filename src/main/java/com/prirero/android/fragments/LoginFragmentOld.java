/*
 * Legacy login screen: onCreateView inflates the layout, wraps it in a LoginFragmentViewOld and
 * starts loading the activation info on a worker thread. Once loaded, the info is handed to that
 * view, and later configuration changes and destruction are forwarded to it as well.
 */
package com.prirero.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.ui.views.LoginFragmentViewOld;

/**
 * The legacy login screen: splash, a pager of the activation pages and the footers.
 */
public class LoginFragmentOld extends CoreFragment {

    /**
     * Created in onCreateView; onConfigurationChanged and onDestroy both use it, so they rely on
     * the view having been created.
     */
    private LoginFragmentViewOld loginFragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_login_old);
        loginFragmentView = new LoginFragmentViewOld(this, view);
        loadActivationInfoAsync();
        return view;
    }

    public void loadActivationInfoAsync() {
        // Uses the app's AsyncTask, so the load runs off the main thread and onSuccess runs on it;
        // a failure goes to the default onError, which only logs.
        new AsyncTask<Void, Void, ActivationInfo>() {
            @Override
            protected ActivationInfo doInBackground(Void... params) throws Exception {
                return ActivationHelper.loadActivationInfoWithCachedi18n();
            }

            @Override
            protected void onSuccess(ActivationInfo activationInfo) {
                // The screen may have been removed while loading; in that case the result is
                // dropped instead of reaching a detached view.
                if (isActive()) {
                    loginFragmentView.setActivationInfo(activationInfo);
                }
            }
        }.execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loginFragmentView.configChange(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super runs first, removing this fragment as back listener, before the view does its own
        // cleanup.
        loginFragmentView.onDestroy();
    }
}
