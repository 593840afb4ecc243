package com.pritato.sensorizer.server;

/**
 * Interface for Objects that should be disposed of with proper cleanup if they're subsequently no
 * longer needed.
 */
public interface Disposable {
    void dispose();
}
