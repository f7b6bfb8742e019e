// Stands in for the game's server-side player, joined to its client twin.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.neoforged.neoforge.attachment.AttachmentType;

public class ServerPlayer extends LivingEntity {

    public final List<Component> actionBar = new ArrayList<>();
    private final FoodData foodData = new FoodData();
    private final LocalPlayer client;

    public ServerPlayer(LocalPlayer client) {
        this.client = client;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Messages without overlay are dropped, unlike the game.
        if (overlay) actionBar.add(message);
    }

    public <T> void syncData(AttachmentType<T> type) {
        // Unlike the game, no packet is sent: a local buffer hands the value to the client player.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        type.sync().encode(buffer, getData(type));
        client.setData(type, type.sync().decode(buffer));
    }

    public void syncAttachments() {
        attachments.keySet().forEach(type -> {
            if (type.sync() != null) syncData(type);
        });
    }
}
