package com.dortedor.tastefatigue.advancement;

import com.dortedor.tastefatigue.TasteFatigueMod;

import java.util.function.Supplier;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 注册所有自定义成就触发器的类。
 * <p>
 * 在 NeoForge 中，CriterionTrigger 通过 DeferredRegister 注册到原版触发器类型注册表，
 * 这样就可以被数据包 JSON 文件中的 "criteria.trigger" 字段通过 ResourceLocation 引用。
 */
public class ModCriteriaTriggers {

    /** 触发器类型的延迟注册实例，命名空间为 taste_fatigue */
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(BuiltInRegistries.TRIGGER_TYPES, TasteFatigueMod.MODID);

    /** 食物计数成就触发器注册项 */
    public static final Supplier<FoodCountTrigger> FOOD_COUNT = TRIGGERS.register(
            "food_count", FoodCountTrigger::new);
}
