/*
 * Pure arithmetic behind the blessing effects: it recomputes an attribute value while leaving out
 * chosen modifiers, derives the strength bonus from food, keeps the spirit timer in entity data
 * and scales incoming damage. The timer helpers write into the CompoundTag they are given, and the
 * damage helpers return new values without touching game state.
 */
package com.taltalio;

import java.util.Collection;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class BlessingBenefitMath {
    private BlessingBenefitMath() {
    }

    /**
     * Result goes through the attribute's own sanitizeValue, so leaving modifiers out can't push
     * the value outside the attribute's allowed range.
     */
    public static double valueWithout(AttributeInstance attribute, ResourceLocation exception, boolean ignorePenalties) {
        return attribute.getAttribute().value().sanitizeValue(calculate(
                attribute.getBaseValue(), attribute.getModifiers(), exception, ignorePenalties));
    }

    /**
     * Uses the game's three-pass order: all additions, then base multipliers on the post-addition
     * sum, then each total multiplier compounding. Example: base 4, +2, base ×0.5, total ×0.5
     * gives 6, then 9, then 13.5.
     */
    public static double calculate(double base, Collection<AttributeModifier> mods, ResourceLocation exception, boolean ignorePenalties) {
        double result = base;
        for (AttributeModifier mod : mods) {
            if (mod.operation() == AttributeModifier.Operation.ADD_VALUE && allowed(mod, exception, ignorePenalties)) {
                result += mod.amount();
            }
        }

        double base2 = result;
        for (AttributeModifier mod : mods) {
            if (mod.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE && allowed(mod, exception, ignorePenalties)) {
                result += base2 * mod.amount();
            }
        }

        for (AttributeModifier mod : mods) {
            if (mod.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL && allowed(mod, exception, ignorePenalties)) {
                result *= 1 + mod.amount();
            }
        }

        return result;
    }

    /**
     * Skips the excepted id, and when ignorePenalties is set also skips every negative amount.
     */
    private static boolean allowed(AttributeModifier mod, ResourceLocation exception, boolean ignorePenalties) {
        return !mod.id().equals(exception) && (!ignorePenalties || mod.amount() >= 0);
    }

    /**
     * Zero below a reality index of 5. Food is capped at 20: 18 gives (18-16)·0.05 = 0.1, and 20
     * gives 0.2 plus the 0.2 full-food bonus = 0.4. Negative food, such as -1 for non-players,
     * gives 0.
     */
    public static double foodBonus(int food, double reality) {
        if (reality < 5) return 0;
        int value = Math.min(food, 20);
        return Math.max(0, value - 16) * 0.05 + (value == 20 ? 0.2 : 0);
    }

    /**
     * Counts up to a cap of 2400 while satisfied, and any unsatisfied tick resets it to 0.
     */
    public static int fedTicks(int current, boolean satisfied) {
        return satisfied ? Math.min(current + 1, 2400) : 0;
    }

    /**
     * Clamps the stored value into 0..2400 before counting. It writes only when the value changed
     * or the key isn't an int tag, and it removes the key instead of storing 0.
     */
    static int updateSpiritTimer(CompoundTag data, boolean satisfied) {
        int old = data.getInt(BlessingBenefits.SPIRIT_FED_TICKS);
        int next = fedTicks(Math.max(0, Math.min(2400, old)), satisfied);
        if (next > 0) {
            if (old != next || !data.contains(BlessingBenefits.SPIRIT_FED_TICKS, Tag.TAG_INT)) {
                data.putInt(BlessingBenefits.SPIRIT_FED_TICKS, next);
            }
        } else if (data.contains(BlessingBenefits.SPIRIT_FED_TICKS)) {
            data.remove(BlessingBenefits.SPIRIT_FED_TICKS);
        }
        return next;
    }

    /**
     * Levels are clamped to 0..400 at 0.002 each, so the reduction tops out at 0.8.
     */
    public static double liberationReduction(int enchantmentLevels) {
        return Math.max(0, Math.min(400, enchantmentLevels)) * 0.002;
    }

    /**
     * With 200 max health the requiem floor is 1.0: a 0.4 hit becomes 1.0, then 100 levels
     * multiply it by 0.8 to give 0.8. Non-finite or non-positive input is returned unchanged.
     */
    public static float finalDamage(float original, float maxHealth, boolean requiem, int liberationLevels) {
        if (!Float.isFinite(original) || original <= 0) return original;
        double result = original;
        if (requiem && Float.isFinite(maxHealth) && maxHealth > 0) {
            result = Math.max(result, maxHealth * 0.005);
        }
        result *= 1 - liberationReduction(liberationLevels);
        return (float) Math.min(Float.MAX_VALUE, result);
    }
}
