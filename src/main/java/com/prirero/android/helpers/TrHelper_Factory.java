package com.prirero.android.helpers;

import dagger.internal.Factory;

public final class TrHelper_Factory implements Factory<TrHelper> {
  private static final TrHelper_Factory INSTANCE = new TrHelper_Factory();

  /**
   * Gives the app-wide TrHelper.getInstance(), so injected fields and static callers share one
   * instance.
   */
  @Override
  public TrHelper get() {
    return provideInstance();
  }

  public static TrHelper provideInstance() {
    return TrHelper.getInstance();
  }

  public static TrHelper_Factory create() {
    return INSTANCE;
  }

  public static TrHelper newTrHelper() {
    return new TrHelper();
  }
}
