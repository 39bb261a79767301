/*
 * Builds the app's injection graph as nested component classes. The application component gives
 * PrireRoApplication a dispatcher for activities, the PrireRoActivity subcomponent gives the
 * activity a dispatcher for fragments, and each fragment subcomponent sets that fragment's fields.
 * Each level finds the next by class, in a map of builder providers. The TrHelper and ObjectMapper
 * providers live at the top and are cached, so fragments under every activity share one instance
 * of each per component.
 */
package com.prirero.android.di;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoActivity_MembersInjector;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.PrireRoApplication_MembersInjector;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.EventListFragment_MembersInjector;
import com.prirero.android.fragments.PushVoteNavFragment;
import com.prirero.android.fragments.PushVoteNavFragment_MembersInjector;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.TrHelper_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Hands out a new activity subcomponent builder on every get, so each injected activity gets its
   * own subcomponent.
   */
  private Provider<BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.Builder>
      prireRoActivitySubcomponentBuilderProvider;

  /**
   * Wrapped in DoubleCheck, so all EventListFragment injections from this component receive the
   * same TrHelper.
   */
  private Provider<TrHelper> trHelperProvider;

  /**
   * Cached the same way; PushVoteNavFragment injections share one ObjectMapper.
   */
  private Provider<ObjectMapper> provideObjectMapperProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Only PrireRoActivity is keyed, so the dispatching injector finds no factory for any other
   * Activity class.
   */
  @SuppressWarnings("unchecked")
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // The raw Map cast is needed because Java generics are invariant: a Provider of the specific
    // subcomponent builder is not a Provider of AndroidInjector.Factory, even though the builder
    // implements that interface. ImmutableMap rejects null values, so this must run after
    // initialize has set the provider.
    return (Map)
        ImmutableMap.of(PrireRoActivity.class, prireRoActivitySubcomponentBuilderProvider);
  }

  /**
   * A fresh dispatcher and map are built on each call.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // An anonymous provider rather than a cached one: each get returns a new builder, which is
    // then seeded with one activity.
    this.prireRoActivitySubcomponentBuilderProvider =
        new Provider<BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.Builder>() {
          @Override
          public BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.Builder get() {
            return new PrireRoActivitySubcomponentBuilder();
          }
        };
    // DoubleCheck memoizes thread-safely, so the TrHelper factory runs at most once per component.
    this.trHelperProvider = DoubleCheck.provider(TrHelper_Factory.create());
    // builder.appModule is never null here because build replaces a missing module with a new
    // AppModule.
    this.provideObjectMapperProvider =
        DoubleCheck.provider(AppModule_ProvideObjectMapperFactory.create(builder.appModule));
  }

  @Override
  public void inject(PrireRoApplication app) {
    injectPrireRoApplication(app);
  }

  /**
   * Returns the same instance after setting its activity dispatcher, which looks up an activity's
   * injector factory by the activity's class.
   */
  private PrireRoApplication injectPrireRoApplication(PrireRoApplication instance) {
    PrireRoApplication_MembersInjector.injectDispatchingAndroidInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    return instance;
  }

  /**
   * Collects the activity for one subcomponent; AndroidInjector.Builder.create seeds it and then
   * calls build.
   */
  private final class PrireRoActivitySubcomponentBuilder
      extends BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.Builder {
    private PrireRoActivity seedInstance;

    @Override
    public BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(PrireRoActivity.class.getCanonicalName() + " must be set");
      }
      return new PrireRoActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PrireRoActivity instance) {
      // A null activity is rejected here with NullPointerException rather than later in build.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Per-activity subcomponent: it owns the fragment builder providers and gives PrireRoActivity a
   * dispatcher for its fragments.
   */
  private final class PrireRoActivitySubcomponentImpl
      implements BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent {
    private Provider<FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent.Builder>
        eventListFragmentSubcomponentBuilderProvider;

    private Provider<
            FragmentsModule_ContributePushVoteNavFragment.PushVoteNavFragmentSubcomponent.Builder>
        pushVoteNavFragmentSubcomponentBuilderProvider;

    private PrireRoActivitySubcomponentImpl(PrireRoActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
        getMapOfClassOfAndProviderOfFactoryOf() {
      // Two keys, so a fragment of any other class has no factory here; ImmutableMap.of would
      // throw on a duplicate key or a null provider.
      return (Map)
          ImmutableMap.of(
              EventListFragment.class,
              eventListFragmentSubcomponentBuilderProvider,
              PushVoteNavFragment.class,
              pushVoteNavFragmentSubcomponentBuilderProvider);
    }

    /**
     * Like the activity dispatcher, a new one is made on every call.
     */
    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          getMapOfClassOfAndProviderOfFactoryOf());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final PrireRoActivitySubcomponentBuilder builder) {
      // Each get yields a fresh builder, so every fragment injection creates its own short-lived
      // subcomponent.
      this.eventListFragmentSubcomponentBuilderProvider =
          new Provider<
              FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent.Builder>() {
            @Override
            public FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent.Builder
                get() {
              return new EventListFragmentSubcomponentBuilder();
            }
          };
      this.pushVoteNavFragmentSubcomponentBuilderProvider =
          new Provider<
              FragmentsModule_ContributePushVoteNavFragment.PushVoteNavFragmentSubcomponent
                  .Builder>() {
            @Override
            public FragmentsModule_ContributePushVoteNavFragment.PushVoteNavFragmentSubcomponent
                    .Builder
                get() {
              return new PushVoteNavFragmentSubcomponentBuilder();
            }
          };
    }

    @Override
    public void inject(PrireRoActivity activity) {
      injectPrireRoActivity(activity);
    }

    /**
     * Hands the activity its fragment dispatcher and returns the same instance.
     */
    private PrireRoActivity injectPrireRoActivity(PrireRoActivity instance) {
      PrireRoActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      return instance;
    }

    /**
     * Same seed-then-build contract as the activity builder, for EventListFragment and, below,
     * PushVoteNavFragment.
     */
    private final class EventListFragmentSubcomponentBuilder
        extends FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent.Builder {
      private EventListFragment seedInstance;

      @Override
      public FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent build() {
        // Thrown when build runs before seedInstance has stored a fragment.
        if (seedInstance == null) {
          throw new IllegalStateException(EventListFragment.class.getCanonicalName() + " must be set");
        }
        return new EventListFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(EventListFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    private final class PushVoteNavFragmentSubcomponentBuilder
        extends FragmentsModule_ContributePushVoteNavFragment.PushVoteNavFragmentSubcomponent.Builder {
      private PushVoteNavFragment seedInstance;

      @Override
      public FragmentsModule_ContributePushVoteNavFragment.PushVoteNavFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(PushVoteNavFragment.class.getCanonicalName() + " must be set");
        }
        return new PushVoteNavFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(PushVoteNavFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Holds no state of its own; injection reaches up to the application component for the shared
     * TrHelper.
     */
    private final class EventListFragmentSubcomponentImpl
        implements FragmentsModule_ContributeEventListFragment.EventListFragmentSubcomponent {
      private EventListFragmentSubcomponentImpl(EventListFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(EventListFragment eventListFragment) {
        injectEventListFragment(eventListFragment);
      }

      private EventListFragment injectEventListFragment(EventListFragment instance) {
        // The provider comes from the outer component, not this subcomponent, so the TrHelper
        // lives as long as that component rather than this fragment.
        EventListFragment_MembersInjector.injectTrHelper(
            instance, DaggerAppComponent.this.trHelperProvider.get());
        return instance;
      }
    }

    private final class PushVoteNavFragmentSubcomponentImpl
        implements
            FragmentsModule_ContributePushVoteNavFragment.PushVoteNavFragmentSubcomponent {
      private PushVoteNavFragmentSubcomponentImpl(PushVoteNavFragmentSubcomponentBuilder builder) {
      }

      @Override
      public void inject(PushVoteNavFragment pushVoteNavFragment) {
        injectPushVoteNavFragment(pushVoteNavFragment);
      }

      private PushVoteNavFragment injectPushVoteNavFragment(PushVoteNavFragment instance) {
        // The first call here triggers AppModule.provideObjectMapper; later calls return the
        // cached mapper.
        PushVoteNavFragment_MembersInjector.injectMapper(
            instance, DaggerAppComponent.this.provideObjectMapperProvider.get());
        return instance;
      }
    }
  }

  /**
   * Collects the application and an optional AppModule before the component is created.
   */
  private static final class Builder implements AppComponent.Builder {
    private AppModule appModule;

    private PrireRoApplication application;

    @Override
    public AppComponent build() {
      // A missing module is created with its default constructor, as AppModule has no fields to
      // set.
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      // The application is mandatory; building without calling application throws
      // IllegalStateException.
      if (application == null) {
        throw new IllegalStateException(PrireRoApplication.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public Builder application(PrireRoApplication app) {
      // Null is rejected immediately; returning this lets calls chain into build.
      this.application = Preconditions.checkNotNull(app);
      return this;
    }
  }
}
