// Stands in for the loader's data attachment type.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record AttachmentType<T>(Supplier<T> defaultValue, Codec<T> serializer,
                                StreamCodec<? super RegistryFriendlyByteBuf, T> sync, boolean copyOnDeath) {

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public static class Builder<T> {

        private final Supplier<T> defaultValue;
        private Codec<T> serializer;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> sync;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> serialize(Codec<T> codec) {
            serializer = codec;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            sync = codec;
            return this;
        }

        /**
         * Unlike the game's builder, this does not require a serializer to be set first.
         */
        public Builder<T> copyOnDeath() {
            copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue, serializer, sync, copyOnDeath);
        }
    }
}
