package com.prirero.android.fragments;

import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;

/**
 * Base of the app's fragments: the application, translations and theme, the hosting activity and
 * its back key.
 */
public abstract class CoreFragment extends Fragment implements PrireRoActivity.BackPressedListener {

    public static final String TAG = CoreFragment.class.getSimpleName();

    public static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected static TrHelper mTrHelper = TrHelper.getInstance();

    protected ThemeHelper themeHelper = ThemeHelper.getInstance();

    protected boolean ownToolbar = true;

    public PrireRoActivity getPrireRoActivity() {
        return (PrireRoActivity) getActivity();
    }

    /**
     * Also once this fragment is removed (the event list closes itself before the sync screen
     * opens): then the activity's manager the app keeps.
     */
    public FragmentManager getActivityFragmentManager() {
        return getPrireRoActivity() != null ? getPrireRoActivity().getSupportFragmentManager() : mApp.getJsFragmentManager();
    }

    public void setOwnToolbar(boolean ownToolbar) {
        this.ownToolbar = ownToolbar;
    }

    protected View inflateFragmentView(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutRes) {
        return inflater.inflate(layoutRes, container, false);
    }

    /**
     * The activity hands its back key to this fragment (newest listener first) until it is destroyed.
     */
    public void registerBackPressedListener() {
        getPrireRoActivity().addBackPressedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() instanceof PrireRoActivity) {
            getPrireRoActivity().removeBackPressedListener(this);
        }
    }

    /**
     * @return true when the back press was consumed
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public boolean isActive() {
        return isAdded() && getView() != null;
    }

    public ActionBar getActionBar() {
        return getPrireRoActivity().getSupportActionBar();
    }

    public void hideActionBar() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    public TrHelper getTrHelper() {
        return mTrHelper;
    }

    public ThemeHelper getThemeHelper() {
        return themeHelper;
    }
}
