/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.flag.FeatureFlagSet: the enabled feature flags.
 */
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    private final Set<String> flags;

    public FeatureFlagSet(Set<String> flags) { this.flags = Set.copyOf(flags); }

    public boolean contains(String flag) { return flags.contains(flag); }
}
