// Stands in for the game's base of simple criterion triggers.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {

    private final List<Listener<T>> listeners = new ArrayList<>();

    @Override
    public void addPlayerListener(Listener<T> listener) {
        listeners.add(listener);
    }

    /**
     * The player is ignored here, so every listener is tested; the game tests only that player's
     * listeners.
     */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        for (Listener<T> listener : List.copyOf(listeners)) {
            if (test.test(listener.trigger())) {
                listeners.remove(listener);
                listener.award().run();
            }
        }
    }

    public interface SimpleInstance {
    }
}
