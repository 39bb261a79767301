/*
 * Wraps AppModule.provideObjectMapper as a Factory: get and provideInstance both end in
 * proxyProvideObjectMapper, which calls the module and rejects a null result. The factory itself
 * does no caching; DaggerAppComponent wraps it in DoubleCheck for that.
 */
package com.prirero.android.di;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideObjectMapperFactory implements Factory<ObjectMapper> {
  private final AppModule module;

  public AppModule_ProvideObjectMapperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ObjectMapper get() {
    return provideInstance(module);
  }

  public static ObjectMapper provideInstance(AppModule module) {
    return proxyProvideObjectMapper(module);
  }

  public static AppModule_ProvideObjectMapperFactory create(AppModule module) {
    return new AppModule_ProvideObjectMapperFactory(module);
  }

  /**
   * A null from the module throws NullPointerException carrying the given message.
   */
  public static ObjectMapper proxyProvideObjectMapper(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideObjectMapper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
