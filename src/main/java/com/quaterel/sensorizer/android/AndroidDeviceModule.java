/*
 * Dagger module that builds a WearDeviceFactory and an AndroidFileManager around the Context
 * passed to its constructor. It exposes them as DeviceFactory and SensorizerFileManager.
 */
package com.quaterel.sensorizer.android;

import android.content.Context;

import com.quaterel.sensorizer.android.devices.AndroidFileManager;
import com.quaterel.sensorizer.android.devices.WearDeviceFactory;
import com.pritato.sensorizer.devices.SensorizerFileManager;
import com.pritato.sensorizer.server.devices.DeviceFactory;

import dagger.Provides;

import javax.inject.Singleton;

import lombok.NonNull;

@dagger.Module
public class AndroidDeviceModule {

    @NonNull
    private Context context;

    public AndroidDeviceModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    DeviceFactory provideDeviceFactory() {
        return new WearDeviceFactory(context);
    }

    @Provides
    @Singleton
    SensorizerFileManager provideFileManager() {
        return new AndroidFileManager(context);
    }

}
