/*
 * Finds the player who should get credit for damage or a kill by following ownership upward from
 * the attacking entity until a player is reached. Each step tries OwnableEntity, then
 * TraceableEntity, then ReversalSummonCompat. When only an owner UUID is known, it looks the owner
 * up on the server. Null means no player could be found within the depth limit.
 */
package com.taltalio;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;

public final class ReversalCombatCredit {
    /**
     * Limits the length of the owner chain, so a loop of entities that own each other ends with
     * null instead of repeating forever.
     */
    private static final int MAX_OWNER_DEPTH = 32;

    private ReversalCombatCredit() {
    }

    @Nullable
    public static Player player(DamageSource source) {
        Entity attacker = source.getEntity();
        // The causing entity is preferred. The direct entity, such as a projectile itself, is used
        // only when there is no causing entity.
        return player(attacker != null ? attacker : source.getDirectEntity());
    }

    @Nullable
    public static Player player(@Nullable Entity attacker) {
        Entity current = attacker;
        for (int depth = 0; current != null && depth < MAX_OWNER_DEPTH; depth++) {
            if (current instanceof Player player) {
                return player;
            }
            Entity owner = null;
            // For ownable entities, a loaded owner reference is tried first, and the stored owner
            // UUID is used only if that reference is null.
            if (current instanceof OwnableEntity ownable) {
                owner = ownable.getOwner();
                if (owner == null) {
                    owner = findOwner(current, ownable.getOwnerUUID());
                }
            }
            if (owner == null && current instanceof TraceableEntity traceable) {
                owner = traceable.getOwner();
            }
            if (owner == null) {
                owner = ReversalSummonCompat.owner(current);
                if (owner == null) {
                    owner = findOwner(current, ReversalSummonCompat.ownerUuid(current));
                }
            }
            // An entity that names itself as its owner would repeat the same step forever, so the
            // walk stops here with no player.
            if (owner == current) {
                return null;
            }
            current = owner;
        }
        return null;
    }

    @Nullable
    private static Entity findOwner(Entity entity, @Nullable UUID id) {
        if (id == null) {
            return null;
        }
        // Without a server, for example on the client, no lookup is possible. An online player
        // with that UUID is preferred. Otherwise only entities loaded in the same server level can
        // be found.
        MinecraftServer server = entity.getServer();
        if (server == null) {
            return null;
        }
        Player player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            return player;
        }
        return entity.level() instanceof ServerLevel level ? level.getEntity(id) : null;
    }
}
