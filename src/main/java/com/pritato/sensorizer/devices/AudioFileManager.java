/*
 * Resolves sample names to files through the file manager that subclasses assign; SampleLoader
 * does this as a Callable, returning the File for "samples/" plus the given name.
 */
package com.pritato.sensorizer.devices;

import java.io.File;
import java.util.concurrent.Callable;

public abstract class AudioFileManager {

	protected SensorizerFileManager fileManager;

	/**
	 * Loads a sample file through the file manager.
	 */
	static class SampleLoader implements Callable {
		AudioFileManager audioFileManager;
		private String fileName;

		SampleLoader(AudioFileManager audioFileManager, String fileName) {
			this.audioFileManager = audioFileManager;
			this.fileName = fileName;
		}

		@Override
		public Object call() {
			return this.getSampleFile();
		}

		public File getSampleFile() {
			// fileManager must already be assigned on the owning AudioFileManager, or this
			// dereference throws NullPointerException.
			return audioFileManager.fileManager.getFile(("samples/" + fileName));
		}
	}
}
