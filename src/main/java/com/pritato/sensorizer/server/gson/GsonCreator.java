/*
 * Builds and shares the Gson instances used for presets. createFormattedGson reads leniently,
 * allows NaN and infinities to be written, and registers one TypedFactory for OutputMapping and
 * one for OutputFilter; getGson keeps one instance per expose setting, and fromJsonFile reads a
 * whole UTF-8 file through it. A TypedFactory adds the simple class name as "type" when writing a
 * value declared as its base type, and on reading looks that name up in TYPE_PACKAGES to pick the
 * concrete class.
 */
package com.pritato.sensorizer.server.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pritato.sensorizer.server.filters.OutputFilter;
import com.pritato.sensorizer.server.mappings.OutputMapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Builds the Gson instances for presets. Reading is lenient (the built-in presets use single
 * quotes), and each OutputMapping and OutputFilter carries a "type" member with its simple class
 * name, so a saved preset loads back with the same mappings and filters.
 */
public class GsonCreator {

    /**
     * Searched in this order; the first class found that extends the base type wins, so a simple
     * name present in two packages resolves to the earlier one.
     */
    private static final String[] TYPE_PACKAGES = {
            "com.pritato.sensorizer.server.mappings.",
            "com.pritato.sensorizer.server.mappings.home.",
            "com.pritato.sensorizer.server.filters."
    };

    /**
     * Built lazily in getGson, one for expose true and one for false.
     */
    private static Gson exposedGson;
    private static Gson plainGson;

    public static Gson createGson(boolean expose) {
        return createFormattedGson(expose, false);
    }

    public static Gson createGson(boolean expose, boolean prettyPrint) {
        return createFormattedGson(expose, prettyPrint);
    }

    public static Gson createFormattedGson(boolean expose, boolean prettyPrint) {
        // Special floating point values must be allowed because filters such as OneHitDetector
        // hold NEGATIVE_INFINITY, which Gson otherwise refuses to write.
        GsonBuilder builder = new GsonBuilder()
                .setLenient()
                .serializeSpecialFloatingPointValues()
                .registerTypeAdapterFactory(new TypedFactory(OutputMapping.class))
                .registerTypeAdapterFactory(new TypedFactory(OutputFilter.class));
        if (expose) {
            // With expose, only @Expose fields are written and read, so runtime state such as a
            // mapping's device stays out of the JSON.
            builder.excludeFieldsWithoutExposeAnnotation();
        }
        if (prettyPrint) {
            builder.setPrettyPrinting();
        }
        return builder.create();
    }

    /**
     * A shared instance; Gson is thread safe.
     */
    public static synchronized Gson getGson(boolean expose) {
        if (expose) {
            if (exposedGson == null) {
                exposedGson = createGson(true);
            }
            return exposedGson;
        }
        if (plainGson == null) {
            plainGson = createGson(false);
        }
        return plainGson;
    }

    public static Gson getSerializer(boolean expose) {
        return getGson(expose);
    }

    public static <T> T fromJsonFile(File file, Class<T> type, boolean expose) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            T result = getGson(expose).fromJson(reader, type);
            // Gson gives null for an empty file; turning it into an IOException means callers
            // never get a null result.
            if (result == null) {
                throw new IOException("Empty file " + file.getName());
            }
            return result;
        }
    }

    /**
     * Writes the runtime class of a base type with a "type" member and reads that member back to
     * pick the class.
     */
    private static class TypedFactory implements TypeAdapterFactory {
        private final Class<?> baseType;

        TypedFactory(Class<?> baseType) {
            this.baseType = baseType;
        }

        @Override
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> typeToken) {
            // Only the exact base type is handled; a field declared as a concrete class such as
            // OneHitDetector gets Gson's normal adapter and no type member.
            if (typeToken.getRawType() != baseType) {
                return null;
            }
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            // Passing this factory as skip makes getDelegateAdapter look past it, so the delegate
            // is the adapter later factories give for the concrete class.
            final TypeAdapterFactory skip = this;

            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    TypeAdapter<T> delegate = (TypeAdapter<T>) gson.getDelegateAdapter(skip, TypeToken.get(value.getClass()));
                    JsonObject object = new JsonObject();
                    // The type member goes first and the object's own fields follow, e.g. an
                    // OscMapping writes {"type":"OscMapping","message":...}.
                    object.addProperty("type", value.getClass().getSimpleName());
                    for (java.util.Map.Entry<String, JsonElement> entry : delegate.toJsonTree(value).getAsJsonObject().entrySet()) {
                        object.add(entry.getKey(), entry.getValue());
                    }
                    elementAdapter.write(out, object);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement element = elementAdapter.read(in);
                    // A JSON null reads back as a null mapping or filter.
                    if (element == null || element.isJsonNull()) {
                        return null;
                    }
                    JsonElement type = element.getAsJsonObject().get("type");
                    if (type == null) {
                        throw new JsonParseException("Missing type of " + baseType.getSimpleName());
                    }
                    @SuppressWarnings("unchecked")
                    TypeAdapter<T> delegate = (TypeAdapter<T>) gson.getDelegateAdapter(skip, TypeToken.get(classFor(type.getAsString())));
                    return delegate.fromJsonTree(element);
                }
            };
        }

        private Class<?> classFor(String simpleName) {
            for (String typePackage : TYPE_PACKAGES) {
                try {
                    // E.g. "OneHitDetector" is not found in either mappings package and is found
                    // in filters.
                    Class<?> type = Class.forName(typePackage + simpleName);
                    if (baseType.isAssignableFrom(type)) {
                        return type;
                    }
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            // Reached when no package has a class of that name extending the base type.
            throw new JsonParseException("Unknown " + baseType.getSimpleName() + " type " + simpleName);
        }
    }
}
