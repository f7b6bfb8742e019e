package com.dortedor.tastefatigue;

import com.dortedor.tastefatigue.advancement.ModCriteriaTriggers;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/**
 * Taste Fatigue —— 食尽其味 模组入口类。
 * <p>
 * 记录对同一种食物的食用次数，并根据次数区间产生效果。
 */
@Mod(TasteFatigueMod.MODID)
public class TasteFatigueMod {

    /**
     * Namespace of the triggers and the attachment type that the mod registers.
     */
    public static final String MODID = "taste_fatigue";

    private final TasteFatigue tasteFatigue;

    /**
     * 构造函数：注册触发器的延迟注册实例，并开始加载模组。
     */
	public TasteFatigueMod(IEventBus modEventBus, ModContainer modContainer) {
        // 将触发器的延迟注册挂到模组事件总线
        ModCriteriaTriggers.TRIGGERS.register(modEventBus);
        tasteFatigue = new TasteFatigue(modContainer);
        tasteFatigue.init(modEventBus);
    }
}
