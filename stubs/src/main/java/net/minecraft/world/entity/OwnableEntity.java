/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.OwnableEntity: an entity with an owner UUID, resolved to
 * a player of its level.
 */
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public interface OwnableEntity {
    UUID getOwnerUUID();

    Level level();

    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        return id == null ? null : level().getPlayerByUUID(id);
    }
}
