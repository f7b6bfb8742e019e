/*
 * Checks the mod end to end, both through the Example host and by calling its handler and config
 * classes directly. loadMod loads the mod once for the whole class after deleting the config file,
 * so the file the mod writes is its default, and that text is kept in defaultConfig. restoreConfig
 * writes that text back and reloads it after every test, because many tests rewrite the shared
 * file on disk. Host-driven tests compare the report text that Example.run returns after each
 * command. Handler tests build a TasteFatigueConfig from a foodIntervals JSON string and feed
 * events straight to a TasteFatigueEventHandler.
 */
package com.dortedor.tastefatigue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortedor.tastefatigue.advancement.ModCriteriaTriggers;
import com.dortedor.tastefatigue.mixin.AppleSkinSaturationMixin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Example;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Loads the mod once as the example does, then drives the stand-in player. */
class TasteFatigueTest {

    /**
     * The path is relative, so it resolves against the working directory, and it is the same file
     * the mod writes on load and the tests rewrite.
     */
    static final Path CONFIG = Path.of("config", "taste_fatigue.json");
    static final ResourceLocation BREAD = ResourceLocation.parse("bread");
    static final ResourceLocation APPLE = ResourceLocation.parse("apple");
    static final ResourceLocation GOLDEN_APPLE = ResourceLocation.parse("golden_apple");
    static String defaultConfig;

    @BeforeAll
    static void loadMod() throws IOException {
        Files.deleteIfExists(CONFIG);
        Example.load();
        defaultConfig = Files.readString(CONFIG);
    }

    @AfterEach
    void restoreConfig() throws IOException {
        // Runs after each test, since tests such as the decay, client speed and AppleSkin ones
        // leave their own JSON in the shared file.
        Files.writeString(CONFIG, defaultConfig);
        new TasteFatigueConfig().load();
    }

    static int count(Example game, ResourceLocation food) {
        // Reads only the server-side attachment; the client copy is checked through the report
        // text instead.
        return game.player.getData(TasteFatigue.ATTACHMENT.get()).getCount(food);
    }

    static TasteFatigueConfig config(String foodIntervals) {
        // Only foodIntervals is set; every other setting keeps whatever a new, unloaded
        // TasteFatigueConfig holds.
        TasteFatigueConfig config = new TasteFatigueConfig();
        config.setFoodIntervalsJson(foodIntervals);
        return config;
    }

    @Test
    void loadingWritesDefaultConfigReadsExistingOneAndRegisters() throws IOException {
        // The default written by the mod sets decay to 48000 ticks, which the decay test relies
        // on.
        assertTrue(defaultConfig.contains("\"decayIntervalTicks\": 48000"));
        assertSame(ModCriteriaTriggers.FOOD_COUNT.get(),
                BuiltInRegistries.TRIGGER_TYPES.get(ResourceLocation.parse("taste_fatigue:food_count")));
        assertSame(TasteFatigue.ATTACHMENT.get(),
                NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse("taste_fatigue:taste_fatigue")));

        // Only two keys are written, so load must accept a partial file; afterwards the file must
        // still hold the 7, whether or not loading rewrites it.
        Files.writeString(CONFIG, "{\"decayIntervalTicks\": 7, \"foodOverflowToSaturationRatio\": 0.5}");
        TasteFatigueConfig config = new TasteFatigueConfig();
        config.load();
        assertEquals(7, config.getDecayIntervalTicks());
        assertEquals(0.5, config.getFoodOverflowToSaturationRatio());
        assertTrue(Files.readString(CONFIG).contains("7"));
    }

    @Test
    void eatingStartScalesDurationAndShowsTierText() {
        Example game = new Example();
        // Bread at count 0 starts at 32 ticks and both sides report 21, so server and client agree
        // on the count and the tier.
        assertTrue(game.run("eat minecraft:bread").contains("use duration: server 21, client 21\n"));
        assertTrue(game.run("eat minecraft:golden_apple").contains("action bar: §6§oGolden Apple! 第0个!\n"));

        // Count 0 falls in the first interval with eatSpeed 10, and count 1 falls in the second
        // with eatSpeed 0.01.
        TasteFatigueEventHandler handler = new TasteFatigueEventHandler(config(
                "{\"default\": {\"intervals\": [[0, 0, \"\", {\"eatSpeed\": 10}], [1, 1, \"\", {\"eatSpeed\": 0.01}]]}}"));
        ItemStack carrot = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("carrot")));
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(game.player, carrot, 32);
        handler.onItemUseStart(start);
        // The expected 6 and 320 are not 32 / 10 = 3.2 and 32 / 0.01 = 3200, so these asserts fix
        // how the handler bounds very fast and very slow eating.
        assertEquals(6, start.getDuration());
        // Raising carrot's count to 1 moves the next Start into the second interval.
        game.player.getData(TasteFatigue.ATTACHMENT.get()).incrementCount(ResourceLocation.parse("carrot"));
        start = new LivingEntityUseItemEvent.Start(game.player, carrot, 32);
        handler.onItemUseStart(start);
        assertEquals(320, start.getDuration());
    }

    @Test
    void eatingInProgressResendsTextEveryTenTicks() {
        String out = new Example().run("eat minecraft:bread");
        // With limit -1, split keeps a trailing empty piece, so the number of pieces minus one
        // counts every appearance of the line, even a last one; three sends are expected during
        // the bite.
        assertEquals(3, out.split("action bar: §d\\^_\\^ 0\n", -1).length - 1);
    }

    @Test
    void eatingStoppedClearsActionBar() {
        Example game = new Example();
        // stop ends the use after five ticks. The last action bar line must be empty, and counts
        // stay empty because an unfinished bite is not counted.
        assertTrue(game.run("stop minecraft:bread").endsWith("action bar: \nhealth 20.0, food 20, saturation 5.0\n"
                + "counts: server {}, client {}\n"));
    }

    @Test
    void eatingFinishedCountsSyncsAndAppliesTier() {
        Example game = new Example();
        // The set command takes health, then food and saturation, so the first bread starts at
        // health 10, food 15 and saturation 2.
        String out = game.run("set 10 15 2") + game.run("eat minecraft:bread");
        // Food reaches 15 + 5 = 20 with bread's nutrition of 5, and the count shows on both server
        // and client, so Finish both stores the count and syncs it.
        assertTrue(out.endsWith("health 12.0, food 20, saturation 8.0\n"
                + "counts: server {\"minecraft:bread\":1}, client {\"minecraft:bread\":1}\n"), out);
        // The second bread starts at full food, so none of its nutrition fits into the food level.
        assertTrue(game.run("eat minecraft:bread").contains("health 14.0, food 20, saturation 40.0\n"));

        // Only the first effect string is well formed with a registered id; the unknown effect and
        // the malformed id must be skipped without failing the bite.
        TasteFatigueEventHandler handler = new TasteFatigueEventHandler(config("{\"default\": {\"intervals\": [[0, 9, \"\","
                + " {\"health\": -3, \"food\": -2, \"saturation\": 1.5,"
                + " \"effects\": [\"minecraft:nausea,200,1\", \"minecraft:unknown,5\", \"Bad Id,5\"]}]]}}"));
        game.run("set 20 10 5");
        ItemStack bread = new ItemStack(BuiltInRegistries.ITEM.get(BREAD));
        // The events go straight to this handler and FoodData.eat is not called, so only the tier
        // moves the values: health 20 - 3 = 17, food 10 - 2 = 8, saturation 5 + 1.5 = 6.5. Bread's
        // count goes from 2 to 3.
        handler.onItemUseStart(new LivingEntityUseItemEvent.Start(game.player, bread, 32));
        handler.onItemUseFinish(new LivingEntityUseItemEvent.Finish(game.player, bread, 0));
        assertTrue(game.report().endsWith("health 17.0, food 8, saturation 6.5\neffect minecraft:nausea 200 1\n"
                + "counts: server {\"minecraft:bread\":3}, client {\"minecraft:bread\":3}\n"));

        // Overflow uses each player's own food level from before eating, while another eats too.
        Example other = new Example();
        game.run("set 20 16 0");
        other.run("set 20 0 0");
        // Both Starts come before game's FoodData.eat, so the handler must take game's food level
        // at Start (16, not 20 after eating). The other player's Start with food 0 comes in
        // between and must not replace it.
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(game.player, bread, 32));
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(other.player, bread, 32));
        game.player.getFoodData().eat(bread.getFoodProperties(game.player));
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(game.player, bread, 0));
        assertEquals(18f, game.player.getFoodData().getSaturationLevel());
    }

    @Test
    void advancementIsMadeAtTheNthBite() {
        Example game = new Example();
        // The criterion asks for a count of at least 3 for a single food.
        game.run("advancement third {\"trigger\":\"taste_fatigue:food_count\",\"conditions\":{\"count\":3}}");
        assertFalse(game.run("eat minecraft:apple").contains("made"));
        assertFalse(game.run("eat minecraft:bread").contains("made"));
        // Three bites have been taken, but apple is at 2 and bread at 1, so nothing is made yet;
        // the count is per food, not a total.
        assertFalse(game.run("eat minecraft:apple").contains("made"));
        // The third apple brings apple's count to 3, which meets count >= 3.
        assertTrue(game.run("eat minecraft:apple").contains("advancement third made\n"));
    }

    @Test
    void decayLowersTakingPartCountsAtEachInterval() throws IOException {
        Example game = new Example();
        game.run("eat minecraft:bread");
        game.run("eat minecraft:bread");
        game.run("eat minecraft:golden_apple");
        // Waits until game time 47999, one tick before 48000, however many ticks the three bites
        // used.
        game.run("wait " + (48000 - 1 - game.server.overworld().getGameTime()));
        assertEquals(2, count(game, BREAD));
        game.run("wait 1");
        // Tick 48000 lowers bread from 2 to 1 while golden apple stays at 1, so golden apple does
        // not take part in decay under the default config.
        assertEquals(1, count(game, BREAD));
        assertEquals(1, count(game, GOLDEN_APPLE));
        // At game time 96000 bread falls to 0 and is dropped from the map, leaving only golden
        // apple.
        assertTrue(game.run("wait 48000").endsWith(
                "counts: server {\"minecraft:golden_apple\":1}, client {\"minecraft:golden_apple\":1}\n"));

        // With an interval of 0 on disk, a tick through a new TasteFatigue instance must leave the
        // counts as they are rather than lower them or fail.
        Files.writeString(CONFIG, "{\"decayIntervalTicks\": 0}");
        new TasteFatigue(new ModContainer()).onServerTick(new ServerTickEvent.Post(game.server));
        assertEquals(1, count(game, GOLDEN_APPLE));
    }

    @Test
    void clientEatingSpeedFollowsSyncedCountAndConfigOnDisk() throws IOException {
        Example game = new Example();
        // The eleven bites are added on the server only, and syncData copies the count to the
        // client before eating.
        for (int i = 0; i < 11; i++) game.player.getData(TasteFatigue.ATTACHMENT.get()).incrementCount(BREAD);
        game.player.syncData(TasteFatigue.ATTACHMENT.get());
        // At count 11, neither side changes the 32 ticks under the default config.
        assertTrue(game.run("eat minecraft:bread").contains("use duration: server 32, client 32\n"));
        // Only the file changes. The server keeps its loaded config and stays at 32, while the
        // client reads eatSpeed 2 from disk and halves the duration to 16.
        Files.writeString(CONFIG, "{\"foodIntervals\": {\"default\": {\"intervals\": [[0, 99, \"\", {\"eatSpeed\": 2}]]}}}");
        assertTrue(game.run("eat minecraft:bread").contains("use duration: server 32, client 16\n"));
    }

    @Test
    void countsAreKeptOnRespawnAndRejoin() {
        Example game = new Example();
        game.run("eat minecraft:bread");
        String kept = "counts: server {\"minecraft:bread\":1}, client {\"minecraft:bread\":1}\n";
        // respawn rebuilds the player from attachments serialized with true. rejoin writes them
        // with false to a file and starts a new server. The bread count must survive both.
        assertTrue(game.run("respawn").endsWith(kept));
        assertTrue(game.run("rejoin").endsWith(kept));
        assertEquals(1, count(game, BREAD));
    }

    @Test
    void appleSkinSaturationBarIsScaledOnlyAtTheLimitOf20() throws Exception {
        // The mixin method is private and static, so it is reached by reflection and invoked with
        // a null receiver.
        Method cap = AppleSkinSaturationMixin.class.getDeclaredMethod("modifySaturationCap", float.class, float.class);
        cap.setAccessible(true);
        // Under the default config, a value of 30 at a limit of 20 is halved to 15; at a limit of
        // 8 the result is 8, so the scaling applies only at 20.
        assertEquals(15f, cap.invoke(null, 30f, 20f));
        assertEquals(8f, cap.invoke(null, 30f, 8f));
        Files.writeString(CONFIG, "{\"maxSaturationLevel\": 20}");
        // Reloading is what lets the static mixin see the new maximum of 20, under which 18 passes
        // unchanged.
        new TasteFatigueConfig().load();
        assertEquals(18f, cap.invoke(null, 18f, 20f));

        String mods = new String(getClass().getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(mods.contains("config = \"taste_fatigue.mixins.json\""));
        // The package plus the first client entry must name the mixin class, and being in the
        // client list means Mixin applies it only on the client side.
        JsonObject mixins = JsonParser.parseString(new String(getClass().getResourceAsStream("/taste_fatigue.mixins.json")
                .readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(AppleSkinSaturationMixin.class.getName(),
                mixins.get("package").getAsString() + "." + mixins.getAsJsonArray("client").get(0).getAsString());
    }

    @Test
    void configEditedFromCodeIsSavedAndReadBack() {
        TasteFatigueConfig config = new TasteFatigueConfig();
        config.load();
        config.setDecayIntervalTicks(100);
        config.setFoodOverflowToSaturationRatio(0.5);
        config.setMaxSaturationLevel(30);
        config.setFoodIntervalsJson("{\"minecraft:apple\": {\"participateDecay\": false, \"intervals\":"
                + " [[0, 5, \"x\", {\"eatSpeed\": 2.0, \"health\": 1.0, \"effects\": [\"minecraft:speed,20,1\"]}]]}}");
        // save writes to the shared file, which restoreConfig puts back afterwards.
        config.save();
        TasteFatigueConfig reread = new TasteFatigueConfig();
        reread.load();
        assertEquals(100, reread.getDecayIntervalTicks());
        assertEquals(0.5, reread.getFoodOverflowToSaturationRatio());
        assertEquals(30, reread.getMaxSaturationLevel());
        assertEquals(config.getFoodIntervalsJson(), reread.getFoodIntervalsJson());
        // Interval records compare by value, so equal results for apple at count 2 show that the
        // parsed override survives the round trip.
        assertEquals(config.findInterval(APPLE, 2), reread.findInterval(APPLE, 2));
    }

    @Test
    void configParsingRules() throws IOException {
        // decayIntervalTicks is a string here. The default list mixes an entry with no text, one
        // with no settings and one with effects, to check what parsing drops or fills in.
        Files.writeString(CONFIG, "{\"decayIntervalTicks\": \"soon\", \"foodIntervals\": {"
                + "\"default\": {\"intervals\": [[1, 2], [3, 9, \"late\"], [0, 9, \"early\", {\"effects\":"
                + " [\"minecraft:speed\", \"minecraft:speed,x\", \"minecraft:speed,20\"]}]]},"
                + "\"minecraft:apple, minecraft:carrot\": {\"intervals\": [[0, 9, \"fruit\"]]}}}");
        TasteFatigueConfig config = new TasteFatigueConfig();
        config.load();
        // A non-numeric interval falls back to 24000.
        assertEquals(24000, config.getDecayIntervalTicks());
        // Count 5 lies in both 3 to 9 and 0 to 9, and the 0 to 9 entry is the one expected.
        assertEquals("early", config.findInterval(BREAD, 5).text());
        // An effect needs an id and a numeric duration, so the entry with no duration and the one
        // with x are dropped; a missing amplifier becomes 0.
        assertEquals(List.of(new TasteFatigueConfig.EffectConfig("minecraft:speed", 20, 0)), config.findInterval(BREAD, 5).effects());
        // A key listing ids separated by a comma and a space applies to each of them.
        assertEquals("fruit", config.findInterval(ResourceLocation.parse("carrot"), 5).text());
        assertEquals("fruit", config.findInterval(APPLE, 5).text());
        assertFalse(config.participatesInDecay(APPLE));
        assertTrue(config.participatesInDecay(BREAD));

        Files.writeString(CONFIG, "{not json");
        config = new TasteFatigueConfig();
        config.load();
        // Unreadable JSON leaves a neutral interval covering every count from 0, with empty text,
        // speed 1.0 and no effects.
        assertEquals(new TasteFatigueConfig.IntervalConfig(0, Integer.MAX_VALUE, "", 1.0, List.of(), 0f, 0, 0f),
                config.findInterval(BREAD, 3));
    }

    @Test
    void findIntervalStaticTakesFirstOverrideKeyAndNeutralWithoutFile() throws IOException {
        // Bread has its own key and appears again in the combined key after it; the earlier key
        // must win.
        Files.writeString(CONFIG, "{\"foodIntervals\": {\"default\": {\"intervals\": [[0, 9, \"d\", {\"eatSpeed\": 3}]]},"
                + "\"minecraft:bread\": {\"intervals\": [[0, 9, \"a\", {\"eatSpeed\": 2}]]},"
                + "\"minecraft:apple,minecraft:bread\": {\"intervals\": [[0, 9, \"b\"]]}}}");
        assertEquals(2.0, TasteFatigueConfig.findIntervalStatic(BREAD, 1).eatSpeed());
        assertEquals("b", TasteFatigueConfig.findIntervalStatic(APPLE, 1).text());
        // Golden apple has no override, so the default entry applies.
        assertEquals(3.0, TasteFatigueConfig.findIntervalStatic(GOLDEN_APPLE, 1).eatSpeed());
        // Count 10 is past 0 to 9, so the neutral speed 1.0 comes back.
        assertEquals(1.0, TasteFatigueConfig.findIntervalStatic(GOLDEN_APPLE, 10).eatSpeed());
        // With no file, the static lookup gives the neutral speed; restoreConfig writes the file
        // back afterwards.
        Files.delete(CONFIG);
        assertEquals(1.0, TasteFatigueConfig.findIntervalStatic(BREAD, 1).eatSpeed());
    }

    @Test
    void dataCodecsRoundTrip() {
        // 300 is above 127, so the network encoding needs two VarInt bytes for it, unlike 3.
        TasteFatigueData data = new TasteFatigueData(Map.of(BREAD, 3, APPLE, 300));
        TasteFatigueData saved = TasteFatigueData.CODEC.decode(TasteFatigueData.CODEC.encode(data));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        TasteFatigueData.STREAM_CODEC.encode(buffer, data);
        TasteFatigueData sent = TasteFatigueData.STREAM_CODEC.decode(buffer);
        for (TasteFatigueData copy : List.of(saved, sent)) {
            assertEquals(3, copy.getCount(BREAD));
            assertEquals(300, copy.getCount(APPLE));
            // Each decoded copy must accept a change, even though Map.of and this JSON decoder's
            // Map.copyOf both give immutable maps.
            copy.incrementCount(BREAD);
        }
    }
}
