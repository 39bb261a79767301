/*
 * Module behind BuildersModule's ContributesAndroidInjector: it declares a PrireRoActivity
 * subcomponent carrying FragmentsModule and puts that subcomponent's builder into the map of
 * activity injector factories.
 */
package com.prirero.android.di;

import android.app.Activity;

import com.prirero.android.PrireRoActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = BuildersModule_BindPrireRoActivity.PrireRoActivitySubcomponent.class)
public abstract class BuildersModule_BindPrireRoActivity {
  private BuildersModule_BindPrireRoActivity() {}

  /**
   * Keyed by PrireRoActivity, so when that activity asks to be injected, this builder creates its
   * subcomponent.
   */
  @Binds
  @IntoMap
  @ActivityKey(PrireRoActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      PrireRoActivitySubcomponent.Builder builder);

  @Subcomponent(modules = FragmentsModule.class)
  public interface PrireRoActivitySubcomponent extends AndroidInjector<PrireRoActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<PrireRoActivity> {}
  }
}
