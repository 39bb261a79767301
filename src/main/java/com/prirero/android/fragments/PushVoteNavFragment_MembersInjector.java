/*
 * Supplies a PushVoteNavFragment with its ObjectMapper: the provider given to the constructor or
 * to create is held, and each injectMembers call takes a mapper from it and assigns it to the
 * fragment's mapper field through injectMapper.
 */
package com.prirero.android.fragments;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushVoteNavFragment_MembersInjector implements MembersInjector<PushVoteNavFragment> {
  private final Provider<ObjectMapper> mapperProvider;

  public PushVoteNavFragment_MembersInjector(Provider<ObjectMapper> mapperProvider) {
    this.mapperProvider = mapperProvider;
  }

  public static MembersInjector<PushVoteNavFragment> create(Provider<ObjectMapper> mapperProvider) {
    return new PushVoteNavFragment_MembersInjector(mapperProvider);
  }

  @Override
  public void injectMembers(PushVoteNavFragment instance) {
    injectMapper(instance, mapperProvider.get());
  }

  public static void injectMapper(PushVoteNavFragment instance, ObjectMapper mapper) {
    instance.mapper = mapper;
  }
}
