package com.dortedor.tastefatigue.mixin;

import com.dortedor.tastefatigue.TasteFatigueConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * AppleSkin 饱和度上限兼容 Mixin。
 * <p>
 * 问题：AppleSkin 的 drawSaturationOverlay 中使用 Math.min(value, 20.0f) 限制显示值为最大 20，
 * 但当配置 maxSaturationLevel > 20 时，这个 20 的硬编码上限会导致显示不完整。
 * <p>
 * 修复：检测到硬编码上限 20 且实际配置 maxSat > 20 时，将显示值<b>按比例缩放</b>到 maxSat 范围，
 * 再用 min(scaled, 20) 执行 AppleSkin 原有的实际图标上限逻辑。
 * 这样 saturationLevel 达到最大值时，显示值恰好为 20，图标完全填满。
 */
@Mixin(targets = "squeek.appleskin.client.HUDOverlayHandler", remap = false)
public abstract class AppleSkinSaturationMixin {

    /**
     * 修改 Math.min 调用。
     * <p>
     * 只有 limit == 20f 时才按比例缩放，其余情况透传。
     */
    @Redirect(
            method = "drawSaturationOverlay",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/lang/Math;min(FF)F"
            ),
            remap = false
    )
    private static float modifySaturationCap(float saturation, float limit) {
        // The exact comparison with 20 targets only the saturation cap call, and every other
        // Math.min call passes through unchanged.
        if (limit == 20.0f) {
            int maxSat = TasteFatigueConfig.getMaxSaturationLevelStatic();
            if (maxSat > 20) {
                // 将显示值按比例缩放至 maxSat 范围，使满级时图标完全填满
                saturation = saturation * 20.0f / maxSat;
            }
        }
        // 执行原有的上限逻辑
        return Math.min(saturation, limit);
    }
}
