// Stands in for the game's chat text.
package net.minecraft.network.chat;

/**
 * Holds plain text only, whereas the game's Component also carries style and siblings.
 */
public final class Component {

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component empty() {
        return new Component("");
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }
}
