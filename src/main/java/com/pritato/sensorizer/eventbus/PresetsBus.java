/*
 * Shares one lazily created preset bus that replays the latest preset to each new subscriber.
 */
package com.pritato.sensorizer.eventbus;

import com.pritato.sensorizer.server.SensorizerServer;

public class PresetsBus extends EventBus<SensorizerServer>{
	
	private static PresetsBus instance;

	private static final Object lock = new Object[0];
	
	protected PresetsBus(boolean useReplaySubject) {
		super(useReplaySubject);
	}
	
	public static PresetsBus getInstance(){
		// The lock ensures concurrent first calls create only one instance.
		synchronized (lock) {
			if (instance == null) {
				instance = new PresetsBus(true);
			}
			
			return instance;
		}
		
	}
	

}
