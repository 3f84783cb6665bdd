/*
 * Generates a setter for Mob's moveControl field. Code that casts a Mob to this interface can
 * replace its movement controller.
 */
package com.taltalio.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Mob.class)
public interface LoveMobMoveControlAccessor {

    @Accessor("moveControl")
    void taltalio$setMoveControl(MoveControl moveControl);
}
