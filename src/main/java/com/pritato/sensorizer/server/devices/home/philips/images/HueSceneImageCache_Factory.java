/*
 * Creates HueSceneImageCache objects for Dagger: get builds one through its empty constructor,
 * then has the members injector set its imageCache, so each call returns a new instance with its
 * field filled.
 */
package com.pritato.sensorizer.server.devices.home.philips.images;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * Builds a HueSceneImageCache, then fills its injected fields.
 */
public final class HueSceneImageCache_Factory implements Factory<HueSceneImageCache> {
  private final MembersInjector<HueSceneImageCache> membersInjector;

  public HueSceneImageCache_Factory(MembersInjector<HueSceneImageCache> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public HueSceneImageCache get() {
    HueSceneImageCache instance = new HueSceneImageCache();
    // Injection must follow construction because imageCache is a field, not a constructor
    // argument.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<HueSceneImageCache> create(MembersInjector<HueSceneImageCache> membersInjector) {
    return new HueSceneImageCache_Factory(membersInjector);
  }
}
