// Stands in for the game's item stack.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;

public class ItemStack {

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public FoodProperties getFoodProperties(LivingEntity entity) {
        return item.food;
    }

    /**
     * Ignores custom names, which the game would prefer.
     */
    public Component getHoverName() {
        return Component.literal(item.name);
    }
}
