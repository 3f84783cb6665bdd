/*
 * Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketHelper: the tickets restored
 * from disk for one controller, which a validation callback may drop. getEntityTickets is a read-only
 * view of the live map.
 */
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class TicketHelper {
    private final Map<UUID, Set<Long>> entityTickets;

    public TicketHelper(Map<UUID, Set<Long>> entityTickets) {
        this.entityTickets = entityTickets;
    }

    public Map<UUID, Set<Long>> getEntityTickets() {
        return Collections.unmodifiableMap(entityTickets);
    }

    public void removeAllTickets(UUID owner) {
        entityTickets.remove(owner);
    }
}
