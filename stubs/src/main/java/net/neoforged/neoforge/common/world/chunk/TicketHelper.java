/*
 * Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketHelper: the tickets restored
 * from disk for one controller, which a validation callback may drop.
 */
package net.neoforged.neoforge.common.world.chunk;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class TicketHelper {
    private final Map<UUID, Set<Long>> entityTickets;

    public TicketHelper(Map<UUID, Set<Long>> entityTickets) {
        this.entityTickets = entityTickets;
    }

    public Map<UUID, Set<Long>> getEntityTickets() {
        return Map.copyOf(entityTickets);
    }

    public void removeAllTickets(UUID owner) {
        entityTickets.remove(owner);
    }
}
