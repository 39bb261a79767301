/*
 * Dagger members injector for EventListFragment: injectMembers takes a TrHelper from the provider
 * and writes it straight into the fragment's trHelper field.
 */
package com.prirero.android.fragments;

import com.prirero.android.helpers.TrHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventListFragment_MembersInjector implements MembersInjector<EventListFragment> {
  /**
   * get is called on every injection; whether that returns a new TrHelper depends on how it is
   * bound.
   */
  private final Provider<TrHelper> trHelperProvider;

  public EventListFragment_MembersInjector(Provider<TrHelper> trHelperProvider) {
    this.trHelperProvider = trHelperProvider;
  }

  public static MembersInjector<EventListFragment> create(Provider<TrHelper> trHelperProvider) {
    return new EventListFragment_MembersInjector(trHelperProvider);
  }

  @Override
  public void injectMembers(EventListFragment instance) {
    injectTrHelper(instance, trHelperProvider.get());
  }

  public static void injectTrHelper(EventListFragment instance, TrHelper trHelper) {
    // A direct field write, so the fragment's trHelper field cannot be private.
    instance.trHelper = trHelper;
  }
}
