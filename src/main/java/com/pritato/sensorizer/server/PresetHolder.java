/*
 * Declares an empty abstract generic type with no members.
 */
package com.pritato.sensorizer.server;

public abstract class PresetHolder<T> {
}
