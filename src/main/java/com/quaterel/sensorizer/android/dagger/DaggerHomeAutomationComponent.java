/*
 * Dagger-generated implementation of HomeAutomationComponent that wires the module's ImageCache
 * into HueSceneImageCache. The Builder must receive a module before build. initialize then chains
 * a scoped ImageCache provider into a members injector and then into the HueSceneImageCache
 * factory. getSceneImageCache asks that factory on every call, and the factory is not wrapped in
 * ScopedProvider, so it is not cached here.
 */
package com.quaterel.sensorizer.android.dagger;

import com.quaterel.sensorizer.android.home.PhilipsHueModule;
import com.quaterel.sensorizer.android.home.PhilipsHueModule_ProvideImageCacheFactory;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageCache;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageCache_Factory;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageCache_MembersInjector;
import com.pritato.sensorizer.server.devices.home.philips.images.ImageCache;

import dagger.MembersInjector;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerHomeAutomationComponent implements HomeAutomationComponent {
  private Provider<ImageCache> imageCacheProvider;

  private MembersInjector<HueSceneImageCache> sceneImageCacheInjector;

  private Provider<HueSceneImageCache> sceneImageCacheProvider;

  private DaggerHomeAutomationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // ScopedProvider keeps the first ImageCache it obtains, so one instance is shared for the
    // whole life of this component.
    this.imageCacheProvider =
        ScopedProvider.create(
            PhilipsHueModule_ProvideImageCacheFactory.create(builder.philipsHueModule));

    // The order matters: the injector needs the provider above, and the factory below needs the
    // injector.
    this.sceneImageCacheInjector =
        HueSceneImageCache_MembersInjector.create(this.imageCacheProvider);

    this.sceneImageCacheProvider = HueSceneImageCache_Factory.create(this.sceneImageCacheInjector);
  }

  @Override
  public HueSceneImageCache getSceneImageCache() {
    return sceneImageCacheProvider.get();
  }

  public static final class Builder {
    private PhilipsHueModule philipsHueModule;

    private Builder() {}

    /**
     * Fails fast with IllegalStateException if no module was set. The setter itself rejects null
     * with NullPointerException.
     */
    public HomeAutomationComponent build() {
      if (philipsHueModule == null) {
        throw new IllegalStateException("philipsHueModule must be set");
      }
      return new DaggerHomeAutomationComponent(this);
    }

    public Builder setPhilipsHueModule(PhilipsHueModule philipsHueModule) {
      if (philipsHueModule == null) {
        throw new NullPointerException("philipsHueModule");
      }
      this.philipsHueModule = philipsHueModule;
      return this;
    }
  }
}
