/*
 * Shares one lazily created UI event bus that does not replay, so events posted before subscribing
 * are lost.
 */
package com.pritato.sensorizer.eventbus;

public class UIEventBus extends EventBus<UIEvent>{
	
	private static UIEventBus instance;

	private static final Object lock = new Object[0];
	
	protected UIEventBus(boolean useReplaySubject) {
		super(useReplaySubject);
	}
	
	public static EventBus<UIEvent>	getInstance(){
		synchronized (lock) {
			if (instance == null) {
				instance = new UIEventBus(false);
			}
			
			return instance;
		}
		
	}
}
