/*
 * Builds SensorizerHost instances for Dagger: each call runs the public no-argument constructor
 * and then lets the members injector set deviceFactory and fileManager before the host is
 * returned.
 */
package com.pritato.sensorizer.server;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class SensorizerHost_Factory implements Factory<SensorizerHost> {
  private final MembersInjector<SensorizerHost> membersInjector;

  public SensorizerHost_Factory(MembersInjector<SensorizerHost> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public SensorizerHost get() {  
    return createHost();
  }

  public static Factory<SensorizerHost> create(MembersInjector<SensorizerHost> membersInjector) {  
    return new SensorizerHost_Factory(membersInjector);
  }

  public SensorizerHost createHost() {
    SensorizerHost instance = new SensorizerHost();  
    membersInjector.injectMembers(instance);  
    return instance;
  }

}
