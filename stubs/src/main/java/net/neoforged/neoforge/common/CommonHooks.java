/*
 * Stand-in for NeoForge's net.neoforged.neoforge.common.CommonHooks: asks the game bus whether an
 * entity may travel to a dimension.
 */
package net.neoforged.neoforge.common;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    public static boolean onTravelToDimension(Entity entity, ResourceKey<Level> dimension) {
        return !NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(entity, dimension)).isCanceled();
    }
}
