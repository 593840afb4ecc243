/*
 * A Dagger module that gives its component one AndroidHueImageCache, built on the module's
 * context, wherever an ImageCache is needed.
 */
package com.quaterel.sensorizer.android.home;

import android.content.Context;

import co.galdafen.hue.hue.AndroidHueImageCache;

import com.pritato.sensorizer.server.devices.home.philips.images.ImageCache;

import javax.inject.Singleton;

import dagger.Provides;

@dagger.Module
public class PhilipsHueModule {

    private final Context context;

    public PhilipsHueModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    ImageCache provideImageCache() {
        return new AndroidHueImageCache(context);
    }
}
