// Stands in for the game's server level: its game time.
package net.minecraft.server.level;

public class ServerLevel {

    private long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
