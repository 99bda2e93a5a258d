package com.veldafen.ai.data.local;

import k8.c_2;

import r8.a_2;

/**
 * Every get call builds a new DeviceSettingsRepositoryImpl from the dao the provider supplies at
 * that moment.
 */
public final class DeviceSettingsRepositoryImpl_Factory implements c_2<DeviceSettingsRepositoryImpl> {
  private final a_2<DeviceSettingsDao> daoProvider;

  public DeviceSettingsRepositoryImpl_Factory(a_2<DeviceSettingsDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public DeviceSettingsRepositoryImpl get() {
    return newInstance(daoProvider.get());
  }

  public static DeviceSettingsRepositoryImpl_Factory create(
      a_2<DeviceSettingsDao> daoProvider) {
    return new DeviceSettingsRepositoryImpl_Factory(daoProvider);
  }

  /**
   * Lets a caller pass the dao directly, without going through a provider.
   */
  public static DeviceSettingsRepositoryImpl newInstance(DeviceSettingsDao dao) {
    return new DeviceSettingsRepositoryImpl(dao);
  }
}
