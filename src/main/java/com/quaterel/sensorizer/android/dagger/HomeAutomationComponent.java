/*
 * Dagger component exposing HueSceneImageCache. Its @Singleton scope is why the generated class
 * caches the module's ImageCache.
 */
package com.quaterel.sensorizer.android.dagger;

import com.quaterel.sensorizer.android.home.PhilipsHueModule;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageCache;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = PhilipsHueModule.class)
@Singleton
public interface HomeAutomationComponent {
    HueSceneImageCache getSceneImageCache();
}
