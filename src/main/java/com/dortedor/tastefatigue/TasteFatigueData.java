/*
 * Holds one player's per-food eat counts in a mutable map, with a codec for saving and a stream
 * codec for syncing to the client. A count rises by one on each increment and falls by one on each
 * decay pass for foods that take part. Entries that reach zero are removed during decay.
 */
package com.dortedor.tastefatigue;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public class TasteFatigueData {

    private Map<ResourceLocation, Integer> foodCounts = new HashMap<>();

    public int getCount(ResourceLocation foodId) {
        // Foods never eaten, or fully decayed, read as 0.
        return foodCounts.getOrDefault(foodId, 0);
    }

    public void incrementCount(ResourceLocation foodId) {
        foodCounts.merge(foodId, 1, Integer::sum);
    }

    public void applyDecay(Map<ResourceLocation, Boolean> participateDecay) {
        foodCounts.replaceAll((foodId, count) -> {
            // For example, counts {A=3, B=1, C=2} with C mapped to false become {A=2, C=2}, since
            // B drops to 0 and is removed.
            if (participateDecay.getOrDefault(foodId, true) && count > 0) {
                return count - 1;
            }
            return count;
        });
        // Removal runs after replaceAll, so zeros produced in this pass are dropped too.
        foodCounts.values().removeIf(count -> count == 0);
    }

    private static final StreamCodec<RegistryFriendlyByteBuf, Map<ResourceLocation, Integer>> MAP_CODEC =
            ByteBufCodecs.map(
                    HashMap::new,
                    ResourceLocation.STREAM_CODEC,
                    ByteBufCodecs.VAR_INT
            );

    public static final StreamCodec<RegistryFriendlyByteBuf, TasteFatigueData> STREAM_CODEC =
            MAP_CODEC.map(
                    TasteFatigueData::new,
                    data -> new HashMap<>(data.foodCounts)
            );

    TasteFatigueData() {
    }

    TasteFatigueData(Map<ResourceLocation, Integer> foodCounts) {
        this.foodCounts = new HashMap<>(foodCounts);
    }

    public static final Codec<TasteFatigueData> CODEC =
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
                    .xmap(map -> {
                        TasteFatigueData data = new TasteFatigueData();
                        // Copied into a HashMap so that later merge and replaceAll calls can
                        // change it, since the decoded map may not be mutable.
                        data.foodCounts = new HashMap<>(map);
                        return data;
                    }, data -> Map.copyOf(data.foodCounts));
}
