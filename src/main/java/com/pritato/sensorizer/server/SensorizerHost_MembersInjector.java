/*
 * Fills SensorizerHost's two injected fields from Dagger providers; injectMembers delegates to
 * injectFields, which asks each provider for a value at the moment of injection.
 */
package com.pritato.sensorizer.server;

import com.pritato.sensorizer.devices.SensorizerFileManager;
import com.pritato.sensorizer.server.devices.DeviceFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SensorizerHost_MembersInjector implements MembersInjector<SensorizerHost> {
  private final Provider<DeviceFactory> deviceFactoryProvider;
  private final Provider<SensorizerFileManager> fileManagerProvider;

  public SensorizerHost_MembersInjector(Provider<DeviceFactory> deviceFactoryProvider,
      Provider<SensorizerFileManager> fileManagerProvider) {  
    assert deviceFactoryProvider != null;
    this.deviceFactoryProvider = deviceFactoryProvider;
    assert fileManagerProvider != null;
    this.fileManagerProvider = fileManagerProvider;
  }

  @Override
  public void injectMembers(SensorizerHost instance) {  
    injectFields(instance);
  }

  public static MembersInjector<SensorizerHost> create(
      Provider<DeviceFactory> deviceFactoryProvider,
      Provider<SensorizerFileManager> fileManagerProvider) {  
    return new SensorizerHost_MembersInjector(deviceFactoryProvider, fileManagerProvider);
  }

  /**
   * A null host fails with NullPointerException before any provider is asked. Each call takes a
   * new get from both providers, so whether hosts share a DeviceFactory or file manager depends on
   * how those providers are scoped.
   */
  public void injectFields(SensorizerHost instance) {
    if (instance == null) {  
      throw new NullPointerException("Cannot inject members into a null reference");  
    }  
    instance.deviceFactory = deviceFactoryProvider.get();  
    instance.fileManager = fileManagerProvider.get();
  }

}
