/*
 * A Dagger factory whose get asks PhilipsHueModule for an ImageCache on every call and never hands
 * out null.
 */
package com.quaterel.sensorizer.android.home;

import com.pritato.sensorizer.server.devices.home.philips.images.ImageCache;

import dagger.internal.Factory;

public final class PhilipsHueModule_ProvideImageCacheFactory implements Factory<ImageCache> {
  private final PhilipsHueModule module;

  public PhilipsHueModule_ProvideImageCacheFactory(PhilipsHueModule module) {
    // Checked only when assertions are enabled; otherwise a null module fails later, at the first
    // get.
    assert module != null;
    this.module = module;
  }

  @Override
  public ImageCache get() {
    ImageCache provided = module.provideImageCache();
    // provideImageCache is not marked @Nullable, so a null from it is turned into an exception
    // here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ImageCache> create(PhilipsHueModule module) {
    return new PhilipsHueModule_ProvideImageCacheFactory(module);
  }
}
