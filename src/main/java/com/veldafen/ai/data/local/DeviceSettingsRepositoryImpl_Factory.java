/*
 * Dagger factory that builds a DeviceSettingsRepositoryImpl from a DeviceSettingsDao. Each get
 * call asks the provider for the DAO at that moment and constructs a new repository.
 */
package com.veldafen.ai.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceSettingsRepositoryImpl_Factory implements Factory<DeviceSettingsRepositoryImpl> {
  private final Provider<DeviceSettingsDao> daoProvider;

  public DeviceSettingsRepositoryImpl_Factory(Provider<DeviceSettingsDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public DeviceSettingsRepositoryImpl get() {
    // The DAO is resolved on each call rather than held from construction, so whether instances
    // are shared is decided by the provider's scope.
    return newInstance(daoProvider.get());
  }

  public static DeviceSettingsRepositoryImpl_Factory create(
      Provider<DeviceSettingsDao> daoProvider) {
    return new DeviceSettingsRepositoryImpl_Factory(daoProvider);
  }

  public static DeviceSettingsRepositoryImpl newInstance(DeviceSettingsDao dao) {
    return new DeviceSettingsRepositoryImpl(dao);
  }
}
