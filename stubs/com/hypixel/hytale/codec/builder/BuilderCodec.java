// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.codec.builder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Builds an object from a JSON object, one keyed field at a time; absent keys stay untouched. */
public final class BuilderCodec<T> {

    private final Supplier<T> make;
    private final List<Field<T, ?>> fields;

    private BuilderCodec(Supplier<T> make, List<Field<T, ?>> fields) {
        this.make = make;
        this.fields = List.copyOf(fields);
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> make) {
        return new Builder<>(make);
    }

    public T decode(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        T value = make.get();
        for (Field<T, ?> field : fields) field.read(object, value);
        return value;
    }

    private record Field<T, F>(KeyedCodec<F> key, BiConsumer<T, F> setter) {
        void read(JsonObject object, T target) {
            JsonElement json = object.get(key.getKey());
            if (json != null) setter.accept(target, key.getCodec().decode(json));
        }
    }

    public static final class Builder<T> {
        private final Supplier<T> make;
        private final List<Field<T, ?>> fields = new ArrayList<>();

        private Builder(Supplier<T> make) {
            this.make = make;
        }

        public <F> FieldBuilder<T, F> append(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            return new FieldBuilder<>(this, new Field<>(key, setter));
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(make, fields);
        }
    }

    public static final class FieldBuilder<T, F> {
        private final Builder<T> parent;
        private final Field<T, F> field;

        private FieldBuilder(Builder<T> parent, Field<T, F> field) {
            this.parent = parent;
            this.field = field;
        }

        public Builder<T> add() {
            parent.fields.add(field);
            return parent;
        }
    }
}
