// Stands in for the game's food properties.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {
}
