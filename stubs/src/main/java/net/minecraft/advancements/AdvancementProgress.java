/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.advancements.AdvancementProgress: which criteria of one
 * advancement a player has; done when all are granted.
 */
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();

    public void update(Advancement advancement) {
        for (String c : advancement.criteria()) criteria.putIfAbsent(c, false);
    }

    public boolean grantProgress(String criterion) { return criteria.replace(criterion, false, true); }

    public boolean revokeProgress(String criterion) { return criteria.replace(criterion, true, false); }

    public boolean isDone() { return !criteria.isEmpty() && !criteria.containsValue(false); }

    public boolean hasProgress() { return criteria.containsValue(true); }
}
