// Stands in for the game's built-in registries, holding a few vanilla items and effects.
package net.minecraft.core.registries;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {

    public static final Registry<Item> ITEM = new Registry<>("item");
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>("mob_effect");
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPES = new Registry<>("trigger_type");

    static {
        // Only these foods exist here, with nutrition and saturation but none of the effects
        // golden apples give in the game.
        food("apple", "Apple", 4, 2.4f);
        food("bread", "Bread", 5, 6.0f);
        food("carrot", "Carrot", 3, 3.6f);
        food("cooked_beef", "Steak", 8, 12.8f);
        food("golden_apple", "Golden Apple", 4, 9.6f);
        food("enchanted_golden_apple", "Enchanted Golden Apple", 4, 9.6f);
        ITEM.register(ResourceLocation.parse("stick"), new Item("Stick", null));
        for (String effect : new String[] {"nausea", "slowness", "speed", "regeneration"}) {
            MOB_EFFECT.register(ResourceLocation.parse(effect), new MobEffect());
        }
    }

    private static void food(String id, String name, int nutrition, float saturation) {
        ITEM.register(ResourceLocation.parse(id), new Item(name, new FoodProperties(nutrition, saturation)));
    }
}
