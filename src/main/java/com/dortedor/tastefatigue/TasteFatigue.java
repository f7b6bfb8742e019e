/*
 * Tracks how often each player has eaten each food item and slowly lowers those counts over time.
 * The attachment type is registered on the mod bus, and the event handler and tick listener are
 * registered on the game bus. Each decay interval, every online player's counts drop by one and
 * are resent to that player's client. The config loaded in the constructor is shared with the
 * event handler and is read by the tick listener.
 */
package com.dortedor.tastefatigue;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class TasteFatigue {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, TasteFatigueMod.MODID);

    /**
     * serialize keeps the counts in saved player data, sync lets the client read them to adjust
     * eating speed, and copyOnDeath carries them across a respawn.
     */
    public static final Supplier<AttachmentType<TasteFatigueData>> ATTACHMENT = ATTACHMENT_TYPES.register(
            "taste_fatigue",
            () -> AttachmentType.builder(() -> new TasteFatigueData())
                    .serialize(TasteFatigueData.CODEC)
                    .sync(TasteFatigueData.STREAM_CODEC)
                    .copyOnDeath()
                    .build()
    );

    private TasteFatigueConfig config;

    public TasteFatigue(ModContainer modContainer) {
        this.config = new TasteFatigueConfig();
        config.load();
    }

    public void init(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
        NeoForge.EVENT_BUS.register(new TasteFatigueEventHandler(config));
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int interval = config.getDecayIntervalTicks();
        // A zero or negative interval turns decay off, and it also keeps the modulo below from
        // dividing by zero.
        if (interval <= 0) return;

        long gameTime = server.overworld().getGameTime();
        // Decay is keyed to overworld game time, not counted from server start, so with an
        // interval of 24000 it fires at times 24000, 48000 and so on.
        if (gameTime % interval == 0) {
            performDecay(server);
        }
    }

    private void performDecay(MinecraftServer server) {
        // The map is built once per pass, and any food missing from it is treated as taking part
        // in decay.
        Map<ResourceLocation, Boolean> decayMap = config.buildDecayParticipationMap();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            TasteFatigueData data = player.getData(ATTACHMENT.get());
            data.applyDecay(decayMap);
            // Resends the counts so the client's eat-speed lookups see the decayed values.
            player.syncData(ATTACHMENT.get());
        }
    }
}
