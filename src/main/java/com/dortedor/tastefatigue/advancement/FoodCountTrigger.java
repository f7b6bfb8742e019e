package com.dortedor.tastefatigue.advancement;

import com.mojang.serialization.Codec;

import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fires after each finished bite with the eaten food's new count. Datapacks write its conditions
 * as {"count": N}.
 */
public class FoodCountTrigger extends SimpleCriterionTrigger<FoodCountTrigger.TriggerInstance> {

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    public void trigger(ServerPlayer player, int count) {
        this.trigger(player, instance -> instance.matches(count));
    }

    public record TriggerInstance(int count) implements SimpleCriterionTrigger.SimpleInstance {

        public static final Codec<TriggerInstance> CODEC =
                Codec.INT.fieldOf("count").codec().xmap(TriggerInstance::new, TriggerInstance::count);

        /** Met once the food has been eaten count times or more. */
        public boolean matches(int count) {
            return count >= this.count;
        }
    }
}
