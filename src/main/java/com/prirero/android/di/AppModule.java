/*
 * Supplies app-wide objects to the dependency graph: the application's Context, and one
 * ObjectMapper per component.
 */
package com.prirero.android.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.ObjectMapperFactory;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {

    /**
     * Unscoped, so each request calls getApplicationContext again.
     */
    @Provides @NonNull
    Context provideContext(PrireRoApplication application) {
        return application.getApplicationContext();
    }

    /**
     * Singleton scope makes the component cache the first mapper returned.
     */
    @Provides @Singleton @NonNull
    ObjectMapper provideObjectMapper() {
        return ObjectMapperFactory.getObjectMapper();
    }
}
