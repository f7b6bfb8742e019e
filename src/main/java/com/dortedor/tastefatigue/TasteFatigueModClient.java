package com.dortedor.tastefatigue;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

/**
 * Taste Fatigue的客户端
 */
@Mod(value = TasteFatigueMod.MODID, dist = Dist.CLIENT)
public class TasteFatigueModClient {
}
