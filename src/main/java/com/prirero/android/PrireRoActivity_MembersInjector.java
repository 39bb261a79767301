/*
 * Dagger members injector that sets PrireRoActivity's fragmentDispatchingAndroidInjector field.
 * The create factory wraps a provider, and injectMembers pulls one DispatchingAndroidInjector from
 * it and passes it to the static setter, which assigns the field.
 */
package com.prirero.android;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class PrireRoActivity_MembersInjector
    implements MembersInjector<PrireRoActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>>
      fragmentDispatchingAndroidInjectorProvider;

  public PrireRoActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>>
          fragmentDispatchingAndroidInjectorProvider) {
    this.fragmentDispatchingAndroidInjectorProvider =
        fragmentDispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<PrireRoActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>>
          fragmentDispatchingAndroidInjectorProvider) {
    return new PrireRoActivity_MembersInjector(
        fragmentDispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(PrireRoActivity instance) {
    // The provider is queried on each call, so every injection uses whatever instance the provider
    // returns at that moment.
    injectFragmentDispatchingAndroidInjector(
        instance, fragmentDispatchingAndroidInjectorProvider.get());
  }

  /**
   * Static so a component can assign the field directly without creating an injector; the value is
   * written as given, with no null check.
   */
  public static void injectFragmentDispatchingAndroidInjector(
      PrireRoActivity instance,
      DispatchingAndroidInjector<Fragment> fragmentDispatchingAndroidInjector) {
    instance.fragmentDispatchingAndroidInjector =
        fragmentDispatchingAndroidInjector;
  }
}
