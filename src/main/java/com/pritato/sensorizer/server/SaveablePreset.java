package com.pritato.sensorizer.server;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Field;

/**
 * Base class for presets whose @Expose fields are saved.
 */
abstract public class SaveablePreset {

	/**
	 * Saves every exposed field that is itself a SaveablePreset or an array of them.
	 */
	public void save() {
		// getDeclaredFields returns only the fields of the runtime class itself, not inherited
		// ones.
		Field[] declaredFields = this.getClass().getDeclaredFields();
		for (Field field : declaredFields) {
			// Only exposed fields holding a SaveablePreset or an array of them are followed. Other
			// fields are ignored.
			if (field.isAnnotationPresent(Expose.class)) {
				field.setAccessible(true);

				try {
					Object object = field.get(this);
					if (object instanceof SaveablePreset[]) {
						for (SaveablePreset prefs : (SaveablePreset[]) object) {
							prefs.save();
						}
					} else if (object instanceof SaveablePreset) {
						((SaveablePreset) object).save();
					}
				} catch (IllegalArgumentException e) {
					// Reflection failures are printed, and the remaining fields are still saved.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void load() {

	}
}
