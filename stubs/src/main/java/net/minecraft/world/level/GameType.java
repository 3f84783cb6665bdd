/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.level.GameType: game modes and the abilities each grants.
 */
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() { return this == CREATIVE; }
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        // Spectator gets instabuild here too; Minecraft grants it in creative only.
        abilities.instabuild = abilities.invulnerable = abilities.mayfly;
        if (!abilities.mayfly) abilities.flying = false;
        abilities.flying |= this == SPECTATOR;
        abilities.mayBuild = this != ADVENTURE && this != SPECTATOR;
    }
}
