/*
 * Changes how long a food takes to eat on the local client, using the player's synced eat counts
 * and the band the config file gives for the current count. The band's eat speed divides the use
 * duration, so speeds above 1 make eating faster.
 */
package com.dortedor.tastefatigue;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(Dist.CLIENT)
public class TasteFatigueClientEventHandler {

    /**
     * These bounds clamp the configured eat speed, so a zero or extreme value cannot produce a
     * huge or vanishing duration.
     */
    private static final double MIN_EAT_SPEED = 0.1;
    private static final double MAX_EAT_SPEED = 5.0;

    @SubscribeEvent
    public static void onItemUseStart(LivingEntityUseItemEvent.Start event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof LocalPlayer player)) return;

        ItemStack itemStack = event.getItem();
        FoodProperties foodProps = itemStack.getFoodProperties(entity);
        if (foodProps == null) return;

        ResourceLocation foodId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
        if (foodId == null) return;

        // The count comes from the attachment that the server syncs.
        TasteFatigueData data = player.getData(TasteFatigue.ATTACHMENT.get());
        int count = data.getCount(foodId);
        // The config file is read and parsed again on every eat start, rather than using the
        // server's loaded config instance.
        TasteFatigueConfig.IntervalConfig interval = TasteFatigueConfig.findIntervalStatic(foodId, count);

        double speed = Math.clamp(interval.eatSpeed(), MIN_EAT_SPEED, MAX_EAT_SPEED);
        // A speed of exactly 1.0 means no change, so the duration is left as it is.
        if (speed == 1.0) return;

        int originalDuration = event.getDuration();
        // For example, a duration of 32 at speed 1.5 gives round(21.33) = 21, and at speed 0.5 it
        // gives 64. The floor of 1 keeps the duration above zero.
        int newDuration = Math.max(1, (int) Math.round(originalDuration / speed));
        event.setDuration(newDuration);
    }

}
