package com.prirero.android.adapters.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prirero.android.models.ActivationInfo;

/**
 * One legacy page per activation page of the config.
 */
public class ActivationPagerAdapter extends FragmentStatePagerAdapter {

    private final ActivationInfo activationInfo;

    public ActivationPagerAdapter(FragmentManager fragmentManager, ActivationInfo activationInfo) {
        super(fragmentManager);
        this.activationInfo = activationInfo;
    }

    @Override
    public int getCount() {
        return activationInfo.pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        ActivationInfo.ActivationType page = activationInfo.pages.get(position);
        return ActivationInfo.Type.fromString(page.type).createFragment(page, position, activationInfo.getExtraActivationBundle());
    }
}
