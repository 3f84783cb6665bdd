/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.contents.attack.DamageModifier: one change to a damage
 * amount. Modifiers apply in stage order (total multipliers, then nonlinear middle, then nonlinear final), by priority
 * within a stage.
 */
package dev.xkmc.l2damagetracker.contents.attack;

import net.minecraft.resources.ResourceLocation;

public record DamageModifier(int stage, int priority, Op op, ResourceLocation id) {
    public interface Op {
        float modify(float damage);
    }

    public static DamageModifier multTotal(float value, ResourceLocation id) { return new DamageModifier(0, 0, d -> d * value, id); }

    public static DamageModifier nonlinearMiddle(int priority, Op op, ResourceLocation id) { return new DamageModifier(1, priority, op, id); }

    public static DamageModifier nonlinearFinal(int priority, Op op, ResourceLocation id) { return new DamageModifier(2, priority, op, id); }
}
