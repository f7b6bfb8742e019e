// Stands in for the game's living entity: health, effects and data attachments.
package net.minecraft.world.entity;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class LivingEntity {

    protected final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = 20;

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, key -> type.defaultValue().get());
    }

    public <T> void setData(AttachmentType<T> type, T value) {
        attachments.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public JsonObject serializeAttachments(boolean death) {
        JsonObject json = new JsonObject();
        attachments.forEach((type, value) -> {
            if (type.serializer() != null && (type.copyOnDeath() || !death)) {
                json.add(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), ((Codec<Object>) type.serializer()).encode(value));
            }
        });
        return json;
    }

    public void deserializeAttachments(JsonObject json) {
        json.entrySet().forEach(entry -> {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(entry.getKey()));
            attachments.put(type, type.serializer().decode(entry.getValue()));
        });
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Max health is fixed at 20; the game clamps to the entity's max health.
        this.health = Math.clamp(health, 0, 20);
    }

    public void heal(float amount) {
        setHealth(health + amount);
    }

    /**
     * Ignores the source, armor and invulnerability and always reports a hit, unlike the game.
     */
    public boolean hurt(DamageSource source, float amount) {
        setHealth(health - amount);
        return true;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Simply replaces an instance of the same effect; the game merges them.
        effects.put(effect.effect(), effect);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }
}
