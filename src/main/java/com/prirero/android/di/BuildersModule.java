package com.prirero.android.di;

import com.prirero.android.PrireRoActivity;

import dagger.android.ContributesAndroidInjector;

/**
 * The activity's injector; its subcomponent holds the fragment injectors.
 */
@dagger.Module
public abstract class BuildersModule {

    @ContributesAndroidInjector(modules = FragmentsModule.class)
    abstract PrireRoActivity bindPrireRoActivity();
}
