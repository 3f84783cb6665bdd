/*
 * Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketController: forces chunks
 * loaded on behalf of owners (here entity UUIDs) once registered; keeps the forced chunks per level
 * and owner.
 */
package net.neoforged.neoforge.common.world.chunk;

import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * Only records forced positions per level and owner, loading no chunk, and ignores ticking, so
 * ticking and non-ticking tickets for one chunk share an entry; NeoForge forces the chunks and
 * keeps both kinds apart.
 */
public final class TicketController {
    private final ResourceLocation id;
    private final LoadingValidationCallback callback;
    private final Map<ServerLevel, Map<UUID, Set<Long>>> forced = new WeakHashMap<>();
    boolean registered;

    public TicketController(ResourceLocation id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public ResourceLocation id() {
        return id;
    }

    public LoadingValidationCallback callback() {
        return callback;
    }

    public boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!registered) throw new IllegalStateException("Ticket controller " + id + " is not registered");
        long pos = (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
        Map<UUID, Set<Long>> owners = forced.computeIfAbsent(level, l -> new HashMap<>());
        if (add) return owners.computeIfAbsent(owner, o -> new LinkedHashSet<>()).add(pos);
        Set<Long> chunks = owners.get(owner);
        boolean removed = chunks != null && chunks.remove(pos);
        if (chunks != null && chunks.isEmpty()) owners.remove(owner);
        return removed;
    }

    public Map<UUID, Set<Long>> forcedChunks(ServerLevel level) {
        return forced.getOrDefault(level, Map.of());
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper helper);
    }
}
