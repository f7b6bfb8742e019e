/*
 * Handles the server-side food-use events that drive per-player, per-food eating counts. On Start
 * it looks up the configured interval for the current count, rescales the use duration, shows the
 * interval's action-bar text, and records the player's food level and saturation. Tick refreshes
 * that text, and Stop clears it. On Finish it increments and syncs the count, fires the
 * advancement trigger, and applies the configured effects, health and hunger changes. It then adds
 * saturation from nutrition overflow, measured against the values recorded on Start.
 */
package com.dortedor.tastefatigue;

import com.dortedor.tastefatigue.advancement.ModCriteriaTriggers;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * 事件处理器：监听食物使用事件，控制进食速度、显示ActionBar、产生效果、更新计数。
 */
public class TasteFatigueEventHandler {

    /**
     * The configured eat speed is clamped into this range, so a speed of 10 acts as 5.0 and a
     * speed of 0 acts as 0.1.
     */
    private static final double MIN_EAT_SPEED = 0.1;
    private static final double MAX_EAT_SPEED = 5.0;

    /**
     * The handler reads intervals, the overflow ratio and the saturation cap from this config on
     * every event.
     */
    private final TasteFatigueConfig config;
    /** 每个玩家进食开始前的饱食度，用于计算溢出回流饱和度 */
    private final Map<ServerPlayer, Integer> preEatFoodLevel = new WeakHashMap<>();
    /** 每个玩家进食开始前的饱和度 */
    private final Map<ServerPlayer, Float> preEatSaturation = new WeakHashMap<>();

    public TasteFatigueEventHandler(TasteFatigueConfig config) {
        this.config = config;
    }

    /**
     * 进食开始时触发：应用进食速度加成，并立即在ActionBar展示当前等级。
     * <p>
     * NeoForge中，设置新的物品使用持续时间（tick数）影响进食完成时间。
     * 通过调整 duration，使得进食更快或更慢。
     */
    @SubscribeEvent
    public void onItemUseStart(LivingEntityUseItemEvent.Start event) {
        LivingEntity entity = event.getEntity();
        // Only server players pass this check, so the counts, the action bar and the maps are
        // touched only on the server.
        if (!(entity instanceof ServerPlayer player)) return;

        ItemStack itemStack = event.getItem();
        FoodProperties foodProps = itemStack.getFoodProperties(entity);
        if (foodProps == null) return;

        ResourceLocation foodId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
        if (foodId == null) return;

        TasteFatigueData data = player.getData(TasteFatigue.ATTACHMENT.get());
        int count = data.getCount(foodId);
        // The interval is picked from the count before this item is eaten.
        TasteFatigueConfig.IntervalConfig interval = config.findInterval(foodId, count);

        // 进食速度加成：eatSpeed > 1 加快进食，< 1 减慢进食
        double speed = interval.eatSpeed();
        
        // 限制进食速度范围，防止极端值引起的进食过快或过慢
        double clampedSpeed = Math.clamp(speed, MIN_EAT_SPEED, MAX_EAT_SPEED);
        
        // A speed of exactly 1.0 leaves the event's duration untouched.
        if (clampedSpeed != 1.0) {
            // 缩短或延长进食时间
            int originalDuration = event.getDuration();
            // Duration is divided by speed and rounded: 32 ticks at speed 2 gives 16, and at 0.5
            // gives 64. The floor of 1 stops a short use at a high speed rounding to 0, for
            // example round(1 / 5.0) = 0.
            int newDuration = Math.max(1, (int) Math.round(originalDuration / clampedSpeed));
            event.setDuration(newDuration);
        }

        // 在ActionBar显示当前等级的文本
        sendActionBar(player, itemStack.getHoverName().getString(), count, interval);
        
        // 记录进食开始前的饱食度和饱和度，用于计算溢出回流
        FoodData fd = player.getFoodData();
        // These are kept per player and read by onItemUseFinish to measure overflow against the
        // levels from before eating.
        this.preEatFoodLevel.put(player, fd.getFoodLevel());
        // Each new Start overwrites the previous entry for the player. The weak keys let a player
        // object that is no longer referenced drop out of both maps.
        this.preEatSaturation.put(player, fd.getSaturationLevel());
    }

    /**
     * 进食过程中：更新ActionBar显示。
     * <p>
     * 事件触发频率极高，仅在剩余使用时长为10的倍数时操作
     */
    @SubscribeEvent
    public void onItemUseTick(LivingEntityUseItemEvent.Tick event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) return;

        ItemStack itemStack = event.getItem();
        FoodProperties foodProps = itemStack.getFoodProperties(entity);
        if (foodProps == null) return;

        // Here the duration is the remaining use time, so the text is refreshed only on ticks
        // where it is a multiple of 10, not on every tick.
        if (event.getDuration() % 10 != 0) return;

        ResourceLocation foodId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
        if (foodId == null) return;

        TasteFatigueData data = player.getData(TasteFatigue.ATTACHMENT.get());
        int count = data.getCount(foodId);
        TasteFatigueConfig.IntervalConfig interval = config.findInterval(foodId, count);

        // 持续更新ActionBar显示
        sendActionBar(player, itemStack.getHoverName().getString(), count, interval);
    }

    /**
     * 进食中断时清空ActionBar
     */
    @SubscribeEvent
    public void onItemUseStop(LivingEntityUseItemEvent.Stop event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) return;

        ItemStack itemStack = event.getItem();
        FoodProperties foodProps = itemStack.getFoodProperties(entity);
        if (foodProps == null) return;
        
        // An empty component sent to the overlay replaces whatever text the handlers showed.
        player.displayClientMessage(Component.empty(), true);
    }

    /**
     * 进食完成时触发：增加计数、应用MOD效果、更新饱食/饱和/生命。
     * LivingEntityUseItemEvent.Finish 会在物品使用完成后触发（包括进食）。
     */
    @SubscribeEvent
    public void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) return;

        ItemStack itemStack = event.getItem();
        // 只有食物物品才执行计数与状态修改
        FoodProperties foodProps = itemStack.getFoodProperties(entity);
        if (foodProps == null) return;

        ResourceLocation foodId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
        if (foodId == null) return;

        TasteFatigueData data = player.getData(TasteFatigue.ATTACHMENT.get());
        int count = data.getCount(foodId);
        // The interval is looked up before the increment, so the effects match the level that was
        // displayed while eating.
        TasteFatigueConfig.IntervalConfig interval = config.findInterval(foodId, count);

        // 1. 增加计数并持久化
        data.incrementCount(foodId);
        // This mirrors the increment locally instead of reading the data back, and it is the value
        // passed to the advancement trigger.
        int newCount = count + 1;

        // 2. 同步数据到客户端
        player.syncData(TasteFatigue.ATTACHMENT.get());

        // 3. 触发成就检测
        ModCriteriaTriggers.FOOD_COUNT.get().trigger(player, newCount);

        // 4. 应用MOD效果
        applyEffects(player, interval.effects(), foodId);

        // 5. 修改生命
        if (interval.healthModifier() != 0) {
            float modifier = interval.healthModifier();
            if (modifier > 0) {
                // A positive modifier heals by that amount.
                player.heal(modifier);
            } else {
                // A negative modifier becomes magic damage of its absolute value, for example -3
                // deals 3.
                player.hurt(player.damageSources().magic(), -modifier);
            }
        }

        // 6. 修改饱食/饱和
        if (interval.foodModifier() != 0 || interval.saturationModifier() != 0) {
            FoodData foodData = player.getFoodData();
            int newFoodLevel = foodData.getFoodLevel() + interval.foodModifier();
            // Food level is kept within 0 to 20. In this step saturation is only floored at 0, and
            // the overflow step below may cap it.
            foodData.setFoodLevel(Math.clamp(newFoodLevel, 0, 20));

            float newSaturation = foodData.getSaturationLevel() + interval.saturationModifier();
            foodData.setSaturation(Math.max(0, newSaturation));
        }

        // 饱食度溢出回流为饱和度：
        // 如果进食前饱食度加上食物营养值超过20，超出部分乘以配置的比例、食物的饱和度再乘以2，作为额外饱和度
        // 确保不超过config.maxSaturationLevel
        FoodData fd = player.getFoodData();
        FoodProperties props = itemStack.getFoodProperties(player);
        if (props != null) {
            int nutrition = props.nutrition();
            float satMod = props.saturation();
            // 进食开始前的饱食度 + 食物营养值，计算溢出量
            int wouldBeFood = preEatFoodLevel.getOrDefault(player, 0) + nutrition;
            int overflow = Math.max(0, wouldBeFood - 20);
            if (overflow > 0) {
                double ratio = config.getFoodOverflowToSaturationRatio();
                // Example: a food level of 18 before eating plus nutrition 6 gives 24, so overflow
                // is 4. With ratio 0.5 and saturation 0.6, the extra is 4 × 0.5 × 0.6 × 2 = 2.4.
                float extraSat = (float) (overflow * ratio * satMod * 2.0);
                float newSat = fd.getSaturationLevel() + extraSat;
                // 溢出的饱和度加到当前饱和度上，上限为配置的最大饱和度
                int maxSat = config.getMaxSaturationLevel();
                // The cap applies to the sum, so saturation already above the configured maximum
                // is pulled down to it whenever there is overflow.
                fd.setSaturation(Math.min(newSat, maxSat));
            }
        }
    }

    /**
     * 发送ActionBar消息，展示当前等级的配置文本。
     */
    private void sendActionBar(ServerPlayer player, String foodName, int count,
                                TasteFatigueConfig.IntervalConfig interval) {
        // %s and %d are replaced as plain text, not through String.format; %d shows the count
        // before eating. Null text sends an empty message, which clears the bar.
        String message = interval.text() != null ? interval.text().replace("%s", foodName).replace("%d", String.valueOf(count)) : "";
        player.displayClientMessage(Component.literal(message), true);
    }

    /**
     * 应用MOD药水效果到玩家。
     *
     * @param player 玩家
     * @param effects 效果配置列表
     * @param foodId  注册名ID
     */
    private void applyEffects(ServerPlayer player, List<TasteFatigueConfig.EffectConfig> effects, ResourceLocation foodId) {
        if (effects == null || effects.isEmpty()) return;
        for (TasteFatigueConfig.EffectConfig effectConfig : effects) {
            // Effect ids that cannot be parsed are skipped, and ids not found in the effect
            // registry are skipped below, so one bad entry does not block the rest.
            ResourceLocation effectId = ResourceLocation.tryParse(effectConfig.effectId());
            if (effectId == null) continue;
            ResourceKey<MobEffect> effectKey = ResourceKey.create(
                    BuiltInRegistries.MOB_EFFECT.key(), effectId);
            Optional<Holder.Reference<MobEffect>> holder =
                    BuiltInRegistries.MOB_EFFECT.getHolder(effectKey);
            if (holder.isEmpty()) continue;
            // The last three arguments give a non-ambient effect with visible particles and a
            // shown icon.
            MobEffectInstance instance = new MobEffectInstance(
                    holder.get(), effectConfig.duration(), effectConfig.amplifier(),
                    false, true, true);
            player.addEffect(instance);
        }
    }
}
