/*
 * Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.familiar.IFamiliar: a familiar bound to an owner.
 */
package com.hollingsworth.arsnouveau.api.familiar;

import java.util.UUID;
import net.minecraft.world.entity.Entity;

public interface IFamiliar {
    Entity getOwner();

    UUID getOwnerID();
}
