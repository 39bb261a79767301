package com.prirero.android.di.fragments;

/**
 * Bindings of the push vote screen's injector (none of its own yet).
 */
@dagger.Module
public class PushVoteNavFragmentModule {
}
