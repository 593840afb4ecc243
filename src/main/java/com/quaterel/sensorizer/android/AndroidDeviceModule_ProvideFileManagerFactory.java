/*
 * Adapts AndroidDeviceModule.provideFileManager to Dagger's Factory interface. Every get call asks
 * the module again and throws NullPointerException if the module returns null, so callers never
 * receive a null SensorizerFileManager. Reuse of one instance comes from the module's @Singleton
 * scope, not from this class.
 */
package com.quaterel.sensorizer.android;

import com.pritato.sensorizer.devices.SensorizerFileManager;

import dagger.internal.Factory;

public final class AndroidDeviceModule_ProvideFileManagerFactory implements Factory<SensorizerFileManager> {
  private final AndroidDeviceModule module;

  @Override
  public SensorizerFileManager get() {
    return provideFileManager();
  }

  public AndroidDeviceModule_ProvideFileManagerFactory(AndroidDeviceModule module) {
    // This check only runs when assertions are enabled. Otherwise a null module surfaces as an NPE
    // on the first get.
    assert module != null;
    this.module = module;
  }

  public SensorizerFileManager provideFileManager() {
    SensorizerFileManager provided = module.provideFileManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SensorizerFileManager> create(AndroidDeviceModule module) {  
    return new AndroidDeviceModule_ProvideFileManagerFactory(module);
  }
}
