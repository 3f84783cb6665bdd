/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.server.PlayerAdvancements: one player's progress per advancement.
 */
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(a.value());
            return p;
        });
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        // This stub only grants the criterion; Minecraft also gives rewards and announces
        // completion once the advancement is done.
        return getOrStartProgress(advancement).grantProgress(criterion);
    }

    public boolean revoke(AdvancementHolder advancement, String criterion) {
        return getOrStartProgress(advancement).revokeProgress(criterion);
    }
}
