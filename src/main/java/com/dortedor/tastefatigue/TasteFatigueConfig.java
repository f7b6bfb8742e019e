/*
 * Loads, saves and queries the food fatigue settings, which are kept as JSON in the config
 * directory. load writes a default file if none exists, then parses the top-level numbers and the
 * foodIntervals object. In that object, "default" holds the fallback bands, and every other key
 * lists comma-separated item ids that share one override. Each band is a [min, max, text, mods]
 * array with inclusive bounds. findInterval returns the first matching band from the parsed lists,
 * while findIntervalStatic re-reads the file and resolves only eat speed, for callers that have no
 * instance.
 */
package com.dortedor.tastefatigue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TasteFatigueConfig {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("taste_fatigue.json");

    /**
     * These defaults apply when a key is missing from the file; the written default file sets its
     * own values.
     */
    private int decayIntervalTicks = 24000;
    private double foodOverflowToSaturationRatio = 1.0;
    private int maxSaturationLevel = 40;
    /**
     * A static copy lets getMaxSaturationLevelStatic work without an instance. Only load updates
     * it; setMaxSaturationLevel changes the instance field alone.
     */
    private static volatile int cachedMaxSaturationLevel = 40;
    private List<IntervalConfig> defaultIntervals = new ArrayList<>();
    /**
     * Several ids from one comma-separated key map to the same FoodOverrideConfig object.
     */
    private Map<ResourceLocation, FoodOverrideConfig> foodOverrides = new HashMap<>();

    public void load() {
        ensureFileExists();

        try {
            String raw = Files.readString(CONFIG_PATH);
            JsonObject root = JsonParser.parseString(raw).getAsJsonObject();

            // parseDecayInterval catches its own errors, so a bad value there falls back to 24000
            // without stopping the rest of the parse.
            decayIntervalTicks = parseDecayInterval(root);
            foodOverflowToSaturationRatio = root.has("foodOverflowToSaturationRatio") ? root.get("foodOverflowToSaturationRatio").getAsDouble() : 1.0;
            maxSaturationLevel = root.has("maxSaturationLevel") ? root.get("maxSaturationLevel").getAsInt() : 40;
            cachedMaxSaturationLevel = maxSaturationLevel;
            parseIntervalsJson(root);
        } catch (Exception e) {
            // Fields parsed before the exception keep their new values, and the remaining fields
            // keep what they held before.
            LOGGER.error("Could not read {}; settings after the fault keep their defaults", CONFIG_PATH, e);
        }

        // This ensures a band covering every count from 0 up, so lookups against the default list
        // find a match. The neutral band has speed 1.0 and no modifiers.
        if (defaultIntervals.isEmpty()) {
            defaultIntervals.add(new IntervalConfig(0, Integer.MAX_VALUE, "", 1.0, List.of(), 0f, 0, 0f));
        }
    }

    private void ensureFileExists() {
        if (Files.exists(CONFIG_PATH)) return;
        // Failures to create or write the file are ignored; load's read then fails and is logged,
        // which leaves the defaults in place.
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, toDefaultJson());
        } catch (IOException ignored) {}
    }

    public void save() {
        try {
            // Writes the in-memory state rather than the loaded text, so the file is reformatted
            // and each override id gets its own key.
            Files.writeString(CONFIG_PATH, GSON.toJson(toJsonObject()));
        } catch (IOException ignored) {}
    }

    private JsonObject toJsonObject() {
        JsonObject root = new JsonObject();
        root.addProperty("decayIntervalTicks", decayIntervalTicks);
        root.addProperty("foodOverflowToSaturationRatio", foodOverflowToSaturationRatio);
        root.addProperty("maxSaturationLevel", maxSaturationLevel);

        JsonObject fi = new JsonObject();
        JsonObject def = new JsonObject();
        // The default entry is always written with participateDecay true, because its flag is not
        // kept in memory.
        def.addProperty("participateDecay", true);
        JsonArray defArr = new JsonArray();
        for (IntervalConfig iv : defaultIntervals) defArr.add(intervalToJson(iv));
        def.add("intervals", defArr);
        fi.add("default", def);

        for (var entry : foodOverrides.entrySet()) {
            JsonObject fo = new JsonObject();
            fo.addProperty("participateDecay", entry.getValue().participateDecay);
            JsonArray foArr = new JsonArray();
            for (IntervalConfig iv : entry.getValue().intervals) foArr.add(intervalToJson(iv));
            fo.add("intervals", foArr);
            fi.add(entry.getKey().toString(), fo);
        }
        root.add("foodIntervals", fi);
        return root;
    }

    private JsonArray intervalToJson(IntervalConfig iv) {
        JsonArray arr = new JsonArray();
        arr.add(iv.min);
        arr.add(iv.max);
        arr.add(iv.text);
        // Only non-neutral values go into the mods object. A band with none is written as a bare
        // three-element array, which parseInterval reads back with neutral values.
        boolean hasMods = iv.eatSpeed != 1.0 || iv.healthModifier != 0 || iv.foodModifier != 0 || iv.saturationModifier != 0 || !iv.effects.isEmpty();
        if (hasMods) {
            JsonObject mods = new JsonObject();
            if (iv.eatSpeed != 1.0) mods.addProperty("eatSpeed", iv.eatSpeed);
            if (iv.healthModifier != 0) mods.addProperty("health", iv.healthModifier);
            if (iv.foodModifier != 0) mods.addProperty("food", iv.foodModifier);
            if (iv.saturationModifier != 0) mods.addProperty("saturation", iv.saturationModifier);
            if (!iv.effects.isEmpty()) {
                JsonArray effArr = new JsonArray();
                // Uses the same "id,duration,amplifier" form that parseEffectConfigs reads back.
                for (EffectConfig eff : iv.effects) effArr.add(eff.effectId + "," + eff.duration + "," + eff.amplifier);
                mods.add("effects", effArr);
            }
            arr.add(mods);
        }
        return arr;
    }

    private String toDefaultJson() {
        // Written only when no config file exists. The band bounds are inclusive and contiguous,
        // and the last band reaches Integer.MAX_VALUE. The golden apple key shows one override
        // shared by two ids, with decay turned off.
        return """
                {
                  "decayIntervalTicks": 48000,
                  "foodOverflowToSaturationRatio": 1.0,
                  "maxSaturationLevel": 40,
                  "foodIntervals": {
                    "default": {
                      "participateDecay": true,
                      "intervals": [
                        [0, 10, "§d^_^ %d", {"eatSpeed": 1.5, "health": 2}],
                        [11, 30, "§f-_- %d"],
                        [31, 50, "§7o_O %d", {"eatSpeed": 0.8, "effects": ["minecraft:nausea,200,0"]}],
                        [51, 2147483647, "§2x_x %d", {"eatSpeed": 0.5, "food": -2,
                          "effects": ["minecraft:nausea,1200,0", "minecraft:slowness,100,0"]}]
                      ]
                    },
                    "minecraft:golden_apple,minecraft:enchanted_golden_apple": {
                      "participateDecay": false,
                      "intervals": [
                        [0, 2147483647, "§6§o%s! 第%d个!", {"eatSpeed": 1.2}]
                      ]
                    }
                  }
                }""";
    }

    // Reads the interval straight from the config file; only the eat speed is resolved.
    public static IntervalConfig findIntervalStatic(ResourceLocation foodId, int count) {
        // Any parse error or missing piece ends in the neutral interval, with speed 1.0.
        try {
            if (!Files.exists(CONFIG_PATH)) return new IntervalConfig(0, Integer.MAX_VALUE, "", 1.0, List.of(), 0f, 0, 0f);
            String raw = Files.readString(CONFIG_PATH);
            JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
            JsonObject fi = root.getAsJsonObject("foodIntervals");
            // A missing foodIntervals object jumps to the catch, which gives the neutral interval.
            if (fi == null) throw new RuntimeException();
            for (var entry : fi.entrySet()) {
                if ("default".equals(entry.getKey())) continue;
                // Keys are scanned in file order, and the first key that lists the id wins. Unlike
                // findInterval, an override with no intervals array gives the neutral interval
                // instead of falling back to the default bands.
                for (String part : entry.getKey().split(",")) {
                    if (part.trim().equals(foodId.toString()) && entry.getValue().isJsonObject()) {
                        return findFirstInConfig(entry.getValue().getAsJsonObject(), count);
                    }
                }
            }
            JsonElement def = fi.get("default");
            if (def != null && def.isJsonObject()) return findFirstInConfig(def.getAsJsonObject(), count);
        } catch (Exception ignored) {}
        return new IntervalConfig(0, Integer.MAX_VALUE, "", 1.0, List.of(), 0f, 0, 0f);
    }

    private static IntervalConfig findFirstInConfig(JsonObject obj, int count) {
        JsonArray arr = obj.getAsJsonArray("intervals");
        if (arr == null) return new IntervalConfig(0, Integer.MAX_VALUE, "", 1.0, List.of(), 0f, 0, 0f);
        // Bands are taken in file order, not sorted by min as parseIntervalsJson does, so
        // overlapping bands can pick a different band than findInterval would.
        for (JsonElement el : arr) {
            JsonArray iv = el.getAsJsonArray();
            int min = iv.get(0).getAsInt();
            int max = iv.get(1).getAsInt();
            if (count >= min && count <= max) {
                String text = iv.get(2).getAsString();
                double eatSpeed = 1.0;
                if (iv.size() >= 4 && iv.get(3).isJsonObject()) {
                    JsonObject mods = iv.get(3).getAsJsonObject();
                    if (mods.has("eatSpeed")) eatSpeed = mods.get("eatSpeed").getAsDouble();
                }
                // Only min, max, text and eat speed are filled in; effects and stat modifiers stay
                // neutral.
                return new IntervalConfig(min, max, text, eatSpeed, List.of(), 0f, 0, 0f);
            }
        }
        return new IntervalConfig(0, Integer.MAX_VALUE, "", 1.0, List.of(), 0f, 0, 0f);
    }

    private void parseIntervalsJson(JsonObject root) {
        JsonObject fi = root.getAsJsonObject("foodIntervals");
        if (fi == null) return;

        for (var entry : fi.entrySet()) {
            String key = entry.getKey();
            if (!entry.getValue().isJsonObject()) continue;
            JsonObject obj = entry.getValue().getAsJsonObject();
            // A missing participateDecay reads as false here, whereas a food with no override at
            // all does take part in decay.
            boolean decay = obj.has("participateDecay") && obj.get("participateDecay").getAsBoolean();
            List<IntervalConfig> intervals = new ArrayList<>();
            JsonArray arr = obj.getAsJsonArray("intervals");
            if (arr != null) {
                for (JsonElement el : arr) {
                    // A non-array element throws, and the caller's catch then stops the rest of
                    // the parse.
                    IntervalConfig ic = parseInterval(el.getAsJsonArray());
                    if (ic != null) intervals.add(ic);
                }
            }
            // Sorting by min lets findInIntervalList return the band with the lowest min that
            // holds the count. For example, bands [0,10] and [5,20] give [0,10] for a count of 7.
            intervals.sort((a, b) -> Integer.compare(a.min, b.min));
            if ("default".equals(key)) {
                defaultIntervals = intervals;
            } else {
                FoodOverrideConfig fc = new FoodOverrideConfig(decay, intervals);
                // A key like "a:x, b:y" yields two ids that share fc, and unparsable parts are
                // skipped. Existing entries with the same id are overwritten, but the map is never
                // cleared here.
                for (String part : key.split(",")) {
                    ResourceLocation id = ResourceLocation.tryParse(part.trim());
                    if (id != null) foodOverrides.put(id, fc);
                }
            }
        }
    }

    private IntervalConfig parseInterval(JsonArray arr) {
        // A band with fewer than three elements gives null, and the caller drops it.
        if (arr == null || arr.size() < 3) return null;
        int min = arr.get(0).getAsInt();
        int max = arr.get(1).getAsInt();
        String text = arr.get(2).getAsString();
        double eatSpeed = 1.0;
        float health = 0f;
        int food = 0;
        float saturation = 0f;
        List<String> effStrs = List.of();
        // A fourth element that is not an object is ignored, which leaves all modifiers neutral.
        if (arr.size() >= 4 && arr.get(3).isJsonObject()) {
            JsonObject mods = arr.get(3).getAsJsonObject();
            if (mods.has("eatSpeed")) eatSpeed = mods.get("eatSpeed").getAsDouble();
            if (mods.has("health")) health = mods.get("health").getAsFloat();
            if (mods.has("food")) food = mods.get("food").getAsInt();
            if (mods.has("saturation")) saturation = mods.get("saturation").getAsFloat();
            if (mods.has("effects")) {
                JsonArray effArr = mods.getAsJsonArray("effects");
                List<String> list = new ArrayList<>();
                for (JsonElement e : effArr) list.add(e.getAsString());
                effStrs = list;
            }
        }
        return new IntervalConfig(min, max, text, eatSpeed, parseEffectConfigs(effStrs), health, food, saturation);
    }

    private static List<EffectConfig> parseEffectConfigs(List<String> raw) {
        if (raw == null || raw.isEmpty()) return List.of();
        List<EffectConfig> result = new ArrayList<>();
        for (String s : raw) {
            String[] parts = s.split(",");
            // An entry with only an id is skipped. "minecraft:nausea,200" gives duration 200 and
            // amplifier 0. A non-numeric part drops just that entry.
            if (parts.length < 2) continue;
            try { result.add(new EffectConfig(parts[0].trim(), Integer.parseInt(parts[1].trim()),
                    parts.length >= 3 ? Integer.parseInt(parts[2].trim()) : 0)); } catch (Exception ignored) {}
        }
        return result;
    }

    private static int parseDecayInterval(JsonObject root) {
        try {
            // A missing key gives 24000, and a non-numeric value lands in the catch with the same
            // result.
            if (!root.has("decayIntervalTicks")) return 24000;
            return root.get("decayIntervalTicks").getAsInt();
        } catch (Exception e) {
            return 24000;
        }
    }

    public int getDecayIntervalTicks() { return decayIntervalTicks; }
    public double getFoodOverflowToSaturationRatio() { return foodOverflowToSaturationRatio; }
    public int getMaxSaturationLevel() { return maxSaturationLevel; }

    /**
     * An override with a non-empty list wins; otherwise the default bands apply. A count outside
     * every band gets the neutral interval.
     */
    public IntervalConfig findInterval(ResourceLocation foodId, int count) {
        FoodOverrideConfig override = foodOverrides.get(foodId);
        if (override != null && override.intervals != null && !override.intervals.isEmpty()) {
            return findInIntervalList(override.intervals, count);
        }
        return findInIntervalList(defaultIntervals, count);
    }

    public boolean participatesInDecay(ResourceLocation foodId) {
        FoodOverrideConfig override = foodOverrides.get(foodId);
        // Foods without an override take part in decay.
        return override == null || override.participateDecay;
    }

    /**
     * Only override ids appear in the map. applyDecay treats absent ids as taking part, which
     * matches participatesInDecay.
     */
    public Map<ResourceLocation, Boolean> buildDecayParticipationMap() {
        Map<ResourceLocation, Boolean> map = new HashMap<>();
        for (var entry : foodOverrides.entrySet()) {
            map.put(entry.getKey(), entry.getValue().participateDecay);
        }
        return map;
    }

    public static int getMaxSaturationLevelStatic() { return cachedMaxSaturationLevel; }

    public void setDecayIntervalTicks(int v) { this.decayIntervalTicks = v; }
    public void setFoodOverflowToSaturationRatio(double v) { this.foodOverflowToSaturationRatio = v; }
    public void setMaxSaturationLevel(int v) { this.maxSaturationLevel = v; }

    public String getFoodIntervalsJson() {
        // Serialises the current in-memory bands, so the text can be fed back into
        // setFoodIntervalsJson.
        return toJsonObject().getAsJsonObject("foodIntervals").toString();
    }

    public void setFoodIntervalsJson(String json) {
        try {
            JsonObject root = new JsonObject();
            root.addProperty("decayIntervalTicks", decayIntervalTicks);
            root.addProperty("foodOverflowToSaturationRatio", foodOverflowToSaturationRatio);
            root.addProperty("maxSaturationLevel", maxSaturationLevel);
            // The given text is wrapped in a root object so that parseIntervalsJson can be reused.
            // "default" is replaced only if the text contains it, and override ids absent from the
            // text keep their old entries. Malformed text is ignored, possibly after part of it
            // was already applied.
            root.add("foodIntervals", JsonParser.parseString(json));
            parseIntervalsJson(root);
        } catch (Exception ignored) {
        }
    }

    private IntervalConfig findInIntervalList(List<IntervalConfig> intervals, int count) {
        for (IntervalConfig i : intervals) {
            if (count >= i.min && count <= i.max) return i;
        }
        // Neutral fallback for counts that no band covers.
        return new IntervalConfig(0, Integer.MAX_VALUE, "", 1.0, List.of(), 0f, 0, 0f);
    }

    /**
     * min and max are inclusive bounds on the eat count, and eatSpeed is the divisor the client
     * applies to eating duration.
     */
    public record IntervalConfig(int min, int max, String text, double eatSpeed,
                                 List<EffectConfig> effects,
                                 float healthModifier, int foodModifier,
                                 float saturationModifier) {}

    /**
     * duration and amplifier are the values written after the id in an effect string.
     */
    public record EffectConfig(String effectId, int duration, int amplifier) {}

    public record FoodOverrideConfig(boolean participateDecay, List<IntervalConfig> intervals) {}
}
