/* Stand-in for Google Play services (see DataLayer): the called members only. A map of values,
 * carried as JSON. */
package com.google.android.gms.wearable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

public class DataMap {
    private final JsonObject values;

    DataMap() {
        this(new JsonObject());
    }

    private DataMap(JsonObject values) {
        this.values = values;
    }

    static DataMap fromByteArray(byte[] bytes) {
        return bytes.length == 0 ? new DataMap() : new DataMap(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /**
     * Serializes the values as UTF-8 JSON text, unlike Play services, whose DataMap bytes use its
     * own binary encoding.
     */
    byte[] toByteArray() {
        return values.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void putString(String key, String value) {
        values.addProperty(key, value);
    }

    public String getString(String key) {
        return values.has(key) ? values.get(key).getAsString() : null;
    }

    public void putInt(String key, int value) {
        values.addProperty(key, value);
    }

    public int getInt(String key) {
        return values.has(key) ? values.get(key).getAsInt() : 0;
    }

    public void putLong(String key, long value) {
        values.addProperty(key, value);
    }
}
