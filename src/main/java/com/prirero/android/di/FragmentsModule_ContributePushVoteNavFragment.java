/*
 * Spells out the contributePushVoteNavFragment declaration: a subcomponent, with
 * PushVoteNavFragmentModule installed, that injects PushVoteNavFragment, and a binding of its
 * builder into the class-keyed map of fragment injector factories.
 */
package com.prirero.android.di;

import android.support.v4.app.Fragment;

import com.prirero.android.di.fragments.PushVoteNavFragmentModule;
import com.prirero.android.fragments.PushVoteNavFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentsModule_ContributePushVoteNavFragment
        .PushVoteNavFragmentSubcomponent.class)
public abstract class FragmentsModule_ContributePushVoteNavFragment {
  private FragmentsModule_ContributePushVoteNavFragment() {}

  /**
   * Binding the builder as the factory lets DispatchingAndroidInjector find it under
   * PushVoteNavFragment.class.
   */
  @Binds
  @IntoMap
  @FragmentKey(PushVoteNavFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      PushVoteNavFragmentSubcomponent.Builder builder);

  @Subcomponent(modules = PushVoteNavFragmentModule.class)
  public interface PushVoteNavFragmentSubcomponent extends
          AndroidInjector<PushVoteNavFragment> {
    /**
     * create, inherited from AndroidInjector.Builder, calls seedInstance and then build.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<PushVoteNavFragment> {}
  }
}
