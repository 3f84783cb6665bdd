/*
 * Makes the Curios entity slot lookups always report a "charm" slot for players, in both the
 * ISlotType map and the legacy name-to-count map. Each manager instance caches its patched map.
 * The slot-type cache is rebuilt when Curios returns a different map object or when the shared
 * revision counter has moved. That counter rises whenever Curios reloads data (apply) or applies a
 * sync packet (applySyncPacket). Pseudo and require = 0 let loading continue when the target class
 * or the optional methods are absent.
 */
package com.taltalio.mixin;

import com.taltalio.BlessingSlotRegistration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.theillusivec4.curios.api.type.ISlotType;

@Pseudo
@Mixin(targets = "top.theillusivec4.curios.common.data.CuriosEntityManager", remap = false)
public abstract class BlessingCuriosEntitySlotsMixin {

    /**
     * Static so that a reload or sync seen by any manager invalidates every instance's cache.
     * Atomic so increments from more than one thread are not lost.
     */
    @Unique
    private static final AtomicLong taltalio$revision = new AtomicLong();

    /**
     * The counter starts at 0 and only rises, so -1 forces a build on the first player lookup.
     */
    @Unique
    private long taltalio$cachedRevision = -1L;

    /**
     * The last map Curios returned, compared by identity to detect a new result.
     */
    @Unique
    private Map<String, ISlotType> taltalio$sourceSlots;

    /**
     * The patched map handed back for as long as both the source map and the revision match.
     */
    @Unique
    private Map<String, ISlotType> taltalio$playerSlots;

    /**
     * The legacy source map, compared by identity only; no revision is involved.
     */
    @Unique
    private Map<String, Integer> taltalio$sourceLegacySlots;

    @Unique
    private Map<String, Integer> taltalio$legacyPlayerSlots;

    @Inject(method = "getEntitySlots", at = @At("RETURN"), cancellable = true)
    private void taltalio$missingCharm(EntityType<?> type,
                                                CallbackInfoReturnable<Map<String, ISlotType>> callback) {
        Map<String, ISlotType> source = callback.getReturnValue();
        // Non-player entities and maps that already hold a charm slot pass through unchanged and
        // leave the cache alone.
        if (type != EntityType.PLAYER || source.containsKey("charm")) {
            return;
        }
        long revision = taltalio$revision.get();
        if (source != taltalio$sourceSlots || revision != taltalio$cachedRevision) {
            taltalio$sourceSlots = source;
            // This manager instance is passed along with the type and source so
            // BlessingSlotRegistration can build the charm slot.
            taltalio$playerSlots = BlessingSlotRegistration.withMissingPlayerCharm(type, source, this);
            taltalio$cachedRevision = revision;
        }
        callback.setReturnValue(taltalio$playerSlots);
    }

    @Inject(method = "apply", at = @At("RETURN"), require = 0)
    private void taltalio$reloaded(CallbackInfo callback) {
        taltalio$revision.incrementAndGet();
    }

    @Inject(method = "applySyncPacket", at = @At("RETURN"), require = 0)
    private static void taltalio$synced(CallbackInfo callback) {
        taltalio$revision.incrementAndGet();
    }

    @Inject(method = "getClientSlots", at = @At("RETURN"), cancellable = true, require = 0)
    private void taltalio$legacyMissingCharm(EntityType<?> type,
                                                      CallbackInfoReturnable<Map<String, Integer>> callback) {
        Map<String, Integer> source = callback.getReturnValue();
        if (type != EntityType.PLAYER || source.containsKey("charm")) {
            return;
        }

        // The legacy cache is keyed only on the map's identity, so a reload that returns the same
        // map object reuses the old result.
        if (source != taltalio$sourceLegacySlots) {
            taltalio$sourceLegacySlots = source;
            Map<String, Integer> result = new HashMap<>(source);
            // The charm entry is added with a count of 0.
            result.put("charm", 0);
            // Map.copyOf yields an unmodifiable map, so callers cannot alter the cached result.
            taltalio$legacyPlayerSlots = Map.copyOf(result);
        }
        callback.setReturnValue(taltalio$legacyPlayerSlots);
    }

}
