// Stands in for DataFixerUpper's MapCodec: one named field of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.Objects;

public record MapCodec<A>(String name, Codec<A> fieldCodec) {

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject json = new JsonObject();
            json.add(name, fieldCodec.encode(value));
            return json;
        }, json -> fieldCodec.decode(Objects.requireNonNull(json.getAsJsonObject().get(name), "no field " + name)));
    }
}
