/*
 * Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.InputConstants: key types and keys, and
 * isKeyDown reading the GLFW key codes a host marks as held with setKeyDown (no real window here).
 */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class InputConstants {
    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {}

    public static boolean isKeyDown(long window, int key) { return DOWN.contains(key); }

    /** Host side: marks a GLFW key code as held or released. */
    public static void setKeyDown(int key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) { this.type = type; this.value = value; }

        public Type getType() { return type; }
        public int getValue() { return value; }
        @Override public String toString() { return type + ":" + value; }
    }
}
