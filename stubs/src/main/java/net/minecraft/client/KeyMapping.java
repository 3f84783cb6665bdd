/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyMapping: a named key binding that keeps its
 * key, held state and pending clicks. The static click/set act on the mapping bound to a key, as the
 * game's keyboard handler does; consumeClick takes one pending click; matches tells whether a key code is this mapping's key.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();
    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        MAP.put(key, this);
    }

    public static void click(InputConstants.Key key) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) mapping.setDown(down);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) { return key.getValue() == keyCode; }
    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { isDown = down; }
    public InputConstants.Key getKey() { return key; }
    public String getName() { return name; }
    public String getCategory() { return category; }
}
