/*
 * Dagger component exposing SensorizerHost. @Singleton lets the module's device factory and file
 * manager be cached per component.
 */
package com.quaterel.sensorizer.android.dagger;

import com.quaterel.sensorizer.android.AndroidDeviceModule;
import com.pritato.sensorizer.server.SensorizerHost;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = AndroidDeviceModule.class)
public interface SensorizerComponent {

    SensorizerHost getSensorizerHost();

}
