/*
 * Generates a setter for Mob's navigation field, beside LoveMobMoveControlAccessor. Code that casts
 * a Mob to this interface can replace its path navigation.
 */
package com.taltalio.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Mob.class)
public interface LoveMobNavigationAccessor {

    @Accessor("navigation")
    void taltalio$setNavigation(PathNavigation navigation);
}
