// Stands in for the game's player hunger: food level and saturation.
package net.minecraft.world.food;

/**
 * Hunger here changes only through eat and the two setters, unlike the game's FoodData, which also
 * drains food through exhaustion each tick.
 */
public class FoodData {

    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    public void eat(FoodProperties food) {
        foodLevel = Math.clamp(foodLevel + food.nutrition(), 0, 20);
        saturationLevel = Math.clamp(saturationLevel + food.saturation(), 0, foodLevel);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }
}
