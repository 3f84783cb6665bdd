/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.LootContext: the level the
 * loot is rolled in.
 */
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public class LootContext {
    private final ServerLevel level;

    public LootContext(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }
}
