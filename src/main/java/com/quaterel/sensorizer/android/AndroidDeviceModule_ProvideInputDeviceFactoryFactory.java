/*
 * Adapts AndroidDeviceModule.provideDeviceFactory to Dagger's Factory<DeviceFactory>. Each get
 * delegates to the module and turns a null result into a NullPointerException, so injected
 * DeviceFactory values are never null.
 */
package com.quaterel.sensorizer.android;

import com.pritato.sensorizer.server.devices.DeviceFactory;

import dagger.internal.Factory;

public final class AndroidDeviceModule_ProvideInputDeviceFactoryFactory implements Factory<DeviceFactory> {
  private final AndroidDeviceModule module;

  @Override
  public DeviceFactory get() {
    return provideDeviceFactory();
  }

  public AndroidDeviceModule_ProvideInputDeviceFactoryFactory(AndroidDeviceModule module) {
    // This check only runs with assertions enabled. Otherwise a null module fails at the first
    // provideDeviceFactory call.
    assert module != null;
    this.module = module;
  }

  public DeviceFactory provideDeviceFactory() {
    DeviceFactory provided = module.provideDeviceFactory();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DeviceFactory> create(AndroidDeviceModule module) {  
    return new AndroidDeviceModule_ProvideInputDeviceFactoryFactory(module);
  }
}
