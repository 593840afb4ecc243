/*
 * Sets HueSceneImageCache.imageCache from a Provider on each injectMembers call, so the cache gets
 * whatever instance the provider yields at that moment.
 */
package com.pritato.sensorizer.server.devices.home.philips.images;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills HueSceneImageCache's image cache from its provider.
 */
public final class HueSceneImageCache_MembersInjector implements MembersInjector<HueSceneImageCache> {
  private final Provider<ImageCache> imageCacheProvider;

  public HueSceneImageCache_MembersInjector(Provider<ImageCache> imageCacheProvider) {
    assert imageCacheProvider != null;
    this.imageCacheProvider = imageCacheProvider;
  }

  @Override
  public void injectMembers(HueSceneImageCache instance) {
    // A null target fails at once with a clear message rather than later at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.imageCache = imageCacheProvider.get();
  }

  public static MembersInjector<HueSceneImageCache> create(Provider<ImageCache> imageCacheProvider) {
    return new HueSceneImageCache_MembersInjector(imageCacheProvider);
  }
}
