/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.advancements.Advancement, reduced to its criterion names.
 */
package net.minecraft.advancements;

import java.util.List;

public record Advancement(List<String> criteria) {
}
