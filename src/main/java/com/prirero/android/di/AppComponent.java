/*
 * Dagger component for the whole app: the builder binds the application instance, and the listed
 * modules supply the activity injector that BuildersModule declares.
 */
package com.prirero.android.di;

import com.prirero.android.PrireRoApplication;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

/**
 * The app's graph; DaggerAppComponent is its generated implementation.
 */
@Singleton
@Component(modules = {AndroidSupportInjectionModule.class, AppModule.class, BuildersModule.class})
public interface AppComponent {

    void inject(PrireRoApplication app);

    @Component.Builder
    interface Builder {
        /**
         * BindsInstance makes the given application injectable anywhere in the graph; it has to be
         * passed before build.
         */
        @BindsInstance
        Builder application(PrireRoApplication app);

        AppComponent build();
    }
}
