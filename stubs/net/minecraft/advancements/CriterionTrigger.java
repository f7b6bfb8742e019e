// Stands in for the game's advancement criterion trigger.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T> {

    void addPlayerListener(Listener<T> listener);

    Codec<T> codec();

    record Listener<T>(T trigger, Runnable award) {
    }
}
