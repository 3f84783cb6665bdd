/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.contents.attack.DamageData: the views of one hit that each
 * listener stage receives.
 */
package dev.xkmc.l2damagetracker.contents.attack;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public interface DamageData {
    LivingEntity getTarget();

    /** The living entity the source is credited to, or null. */
    LivingEntity getAttacker();

    DamageSource getSource();

    float getDamageOriginal();

    interface Attack extends DamageData {
    }

    interface Offence extends DamageData {
        void addHurtModifier(DamageModifier modifier);
    }

    interface Defence extends DamageData {
        void addDealtModifier(DamageModifier modifier);
    }

    interface DefenceMax extends DamageData {
        float getDamageFinal();
    }
}
