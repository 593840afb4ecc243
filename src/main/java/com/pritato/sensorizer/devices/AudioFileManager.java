package com.pritato.sensorizer.devices;

/**
 * Subclasses reach the shared file manager through this field, which the sample loader also reads.
 */
public abstract class AudioFileManager {

	protected SensorizerFileManager fileManager;


}
