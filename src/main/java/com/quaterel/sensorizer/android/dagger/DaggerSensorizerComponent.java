/*
 * Dagger-generated implementation of SensorizerComponent that builds SensorizerHost from the
 * Android device module. The Builder must be given that module before build. initialize then wraps
 * the module's DeviceFactory and SensorizerFileManager factories in ScopedProviders and hands both
 * to a members injector. The SensorizerHost factory uses that injector, and getSensorizerHost asks
 * it on every call.
 */
package com.quaterel.sensorizer.android.dagger;

import com.quaterel.sensorizer.android.AndroidDeviceModule;
import com.quaterel.sensorizer.android.AndroidDeviceModule_ProvideFileManagerFactory;
import com.quaterel.sensorizer.android.AndroidDeviceModule_ProvideInputDeviceFactoryFactory;
import com.pritato.sensorizer.devices.SensorizerFileManager;
import com.pritato.sensorizer.server.SensorizerHost;
import com.pritato.sensorizer.server.SensorizerHost_Factory;
import com.pritato.sensorizer.server.SensorizerHost_MembersInjector;
import com.pritato.sensorizer.server.devices.DeviceFactory;

import dagger.MembersInjector;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerSensorizerComponent implements SensorizerComponent {
  private Provider<DeviceFactory> deviceFactoryProvider;

  private Provider<SensorizerFileManager> fileManagerProvider;

  private MembersInjector<SensorizerHost> sensorizerHostInjector;

  private Provider<SensorizerHost> sensorizerHostProvider;

  private DaggerSensorizerComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // ScopedProvider caches the first DeviceFactory, so every host made by this component gets the
    // same instance.
    this.deviceFactoryProvider =
        ScopedProvider.create(
            AndroidDeviceModule_ProvideInputDeviceFactoryFactory.create(
                builder.androidDeviceModule));

    // The file manager is scoped the same way, so one SensorizerFileManager is shared per
    // component.
    this.fileManagerProvider =
        ScopedProvider.create(AndroidDeviceModule_ProvideFileManagerFactory.create(builder.androidDeviceModule));

    // Both providers must exist before this line, because the injector takes them as arguments.
    this.sensorizerHostInjector =
        SensorizerHost_MembersInjector.create(this.deviceFactoryProvider, this.fileManagerProvider);

    // The factory is not wrapped in ScopedProvider, so nothing in this class caches the host.
    this.sensorizerHostProvider = SensorizerHost_Factory.create(this.sensorizerHostInjector);
  }

  @Override
  public SensorizerHost getSensorizerHost() {
    return sensorizerHostProvider.get();
  }

  public static final class Builder {
    private AndroidDeviceModule androidDeviceModule;

    private Builder() {}

    /**
     * Throws IllegalStateException when setAndroidDeviceModule was never called.
     */
    public SensorizerComponent build() {
      if (androidDeviceModule == null) {
        throw new IllegalStateException("androidDeviceModule must be set");
      }
      return new DaggerSensorizerComponent(this);
    }

    /**
     * Rejects null right away, so build only has to check that the module was set.
     */
    public Builder setAndroidDeviceModule(AndroidDeviceModule androidDeviceModule) {
      if (androidDeviceModule == null) {
        throw new NullPointerException("androidDeviceModule");
      }
      this.androidDeviceModule = androidDeviceModule;
      return this;
    }
  }
}
