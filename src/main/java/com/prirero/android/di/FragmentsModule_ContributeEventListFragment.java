/*
 * Spells out the contributeEventListFragment declaration: a subcomponent that injects
 * EventListFragment, plus a binding that puts its builder into the class-keyed map of fragment
 * injector factories.
 */
package com.prirero.android.di;

import android.support.v4.app.Fragment;

import com.prirero.android.fragments.EventListFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentsModule_ContributeEventListFragment
        .EventListFragmentSubcomponent.class)
public abstract class FragmentsModule_ContributeEventListFragment {
  /**
   * Holds only abstract bindings, so it is never instantiated.
   */
  private FragmentsModule_ContributeEventListFragment() {}

  /**
   * The builder is itself an AndroidInjector.Factory, so it is bound directly under the
   * EventListFragment key.
   */
  @Binds
  @IntoMap
  @FragmentKey(EventListFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      EventListFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface EventListFragmentSubcomponent extends AndroidInjector<EventListFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<EventListFragment> {}
  }
}
