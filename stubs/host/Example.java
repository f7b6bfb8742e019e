// Stands in for the loader and the game: loads the mod and plays one player by commands.
package host;

import com.dortedor.tastefatigue.TasteFatigue;
import com.dortedor.tastefatigue.TasteFatigueClientEventHandler;
import com.dortedor.tastefatigue.TasteFatigueData;
import com.dortedor.tastefatigue.TasteFatigueMod;
import com.dortedor.tastefatigue.TasteFatigueModClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Example {

    private static boolean loaded;

    public MinecraftServer server = new MinecraftServer();
    public ServerPlayer player;
    public LocalPlayer client;
    private StringBuilder out = new StringBuilder();

    public Example() {
        load();
        join(new JsonObject());
    }

    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        IEventBus modBus = BusBuilder.builder().build();
        new TasteFatigueMod(modBus, new ModContainer());
        new TasteFatigueModClient();
        NeoForge.EVENT_BUS.register(TasteFatigueClientEventHandler.class);
        modBus.post(new RegisterEvent());
    }

    public static void main(String[] args) throws IOException {
        PrintStream console = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Example example = new Example();
        console.print(example.report());
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.isBlank()) console.print("> " + line + "\n" + example.run(line));
        }
    }

    public String run(String line) {
        out = new StringBuilder();
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "eat", "stop" -> {
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(words[1]));
                    if (item == null) out.append("unknown item ").append(words[1]).append('\n');
                    else use(new ItemStack(item), words[0].equals("eat"));
                }
                case "set" -> {
                    player.setHealth(Float.parseFloat(words[1]));
                    String[] food = words[2].split("\\s+");
                    player.getFoodData().setFoodLevel(Integer.parseInt(food[0]));
                    player.getFoodData().setSaturation(Float.parseFloat(food[1]));
                }
                case "wait" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) tick();
                }
                case "respawn" -> join(player.serializeAttachments(true));
                case "rejoin" -> {
                    Path save = Path.of("world", "player.json");
                    Files.createDirectories(save.getParent());
                    Files.writeString(save, player.serializeAttachments(false).toString());
                    server = new MinecraftServer();
                    join(JsonParser.parseString(Files.readString(save)).getAsJsonObject());
                }
                case "advancement" -> advancement(words[1], words[2]);
                default -> out.append("unknown command ").append(words[0]).append('\n');
            }
        } catch (RuntimeException | IOException e) {
            out.append("cannot run ").append(line).append(": ").append(e).append('\n');
        }
        return out + report();
    }

    private void join(JsonObject attachments) {
        client = new LocalPlayer();
        player = new ServerPlayer(client);
        player.deserializeAttachments(attachments);
        // Each server here holds only one player, and joining replaces whoever was there; a real
        // server keeps every online player in its list.
        server.getPlayerList().getPlayers().clear();
        server.getPlayerList().getPlayers().add(player);
        player.syncAttachments();
    }

    private void tick() {
        // Each tick only raises game time by one and posts ServerTickEvent.Post; the game also
        // posts ServerTickEvent.Pre and ticks its levels and players.
        server.overworld().setGameTime(server.overworld().getGameTime() + 1);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    private void use(ItemStack stack, boolean whole) {
        // Every item starts here with 32 ticks, whereas the game takes the starting use duration
        // from the item.
        int remaining = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(player, stack, 32)).getDuration();
        int clientDuration = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(client, stack, 32)).getDuration();
        out.append("use duration: server ").append(remaining).append(", client ").append(clientDuration).append('\n');
        for (int used = 0; remaining > 0 && (whole || used < 5); used++) {
            remaining = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(player, stack, remaining)).getDuration() - 1;
            tick();
        }
        if (remaining > 0) {
            NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(player, stack, remaining));
            return;
        }
        FoodProperties food = stack.getFoodProperties(player);
        if (food != null) player.getFoodData().eat(food);
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, stack, 0));
    }

    private void advancement(String name, String criterion) {
        try {
            JsonObject json = JsonParser.parseString(criterion).getAsJsonObject();
            CriterionTrigger<?> trigger = Objects.requireNonNull(
                    BuiltInRegistries.TRIGGER_TYPES.get(ResourceLocation.parse(json.get("trigger").getAsString())), "unknown trigger");
            listen(trigger, json.get("conditions"), name);
            out.append("advancement ").append(name).append(" added\n");
        } catch (RuntimeException e) {
            out.append("advancement ").append(name).append(" not added: ").append(e).append('\n');
        }
    }

    private <T> void listen(CriterionTrigger<T> trigger, JsonElement conditions, String name) {
        T instance = trigger.codec().decode(conditions);
        trigger.addPlayerListener(new CriterionTrigger.Listener<>(instance,
                () -> out.append("advancement ").append(name).append(" made\n")));
    }

    public String report() {
        StringBuilder report = new StringBuilder();
        for (Component text : player.actionBar) report.append("action bar: ").append(text.getString()).append('\n');
        player.actionBar.clear();
        FoodData food = player.getFoodData();
        report.append("health ").append(player.getHealth()).append(", food ").append(food.getFoodLevel())
                .append(", saturation ").append(food.getSaturationLevel()).append('\n');
        for (MobEffectInstance effect : player.getActiveEffects()) {
            report.append("effect ").append(BuiltInRegistries.MOB_EFFECT.getKey(effect.effect().value()))
                    .append(' ').append(effect.duration()).append(' ').append(effect.amplifier()).append('\n');
        }
        report.append("counts: server ").append(TasteFatigueData.CODEC.encode(player.getData(TasteFatigue.ATTACHMENT.get())))
                .append(", client ").append(TasteFatigueData.CODEC.encode(client.getData(TasteFatigue.ATTACHMENT.get()))).append('\n');
        return report.toString();
    }
}
