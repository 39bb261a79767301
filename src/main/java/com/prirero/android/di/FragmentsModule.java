/*
 * Declares a fragment injector subcomponent for each of EventListFragment and PushVoteNavFragment;
 * PushVoteNavFragment's subcomponent also installs PushVoteNavFragmentModule.
 */
package com.prirero.android.di;

import com.prirero.android.di.fragments.PushVoteNavFragmentModule;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.PushVoteNavFragment;

import dagger.android.ContributesAndroidInjector;

@dagger.Module
public abstract class FragmentsModule {

    @ContributesAndroidInjector
    abstract EventListFragment contributeEventListFragment();

    @ContributesAndroidInjector(modules = PushVoteNavFragmentModule.class)
    abstract PushVoteNavFragment contributePushVoteNavFragment();
}
