/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.contents.attack.AttackCache: one hit's data across the
 * listener stages, with the damage modifiers the stages added.
 */
package dev.xkmc.l2damagetracker.contents.attack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class AttackCache implements DamageData.Attack, DamageData.Offence, DamageData.Defence, DamageData.DefenceMax {
    private final LivingEntity target;
    private final DamageSource source;
    private final float original;
    final List<DamageModifier> hurt = new ArrayList<>(), dealt = new ArrayList<>();
    float damageFinal;

    public AttackCache(LivingEntity target, DamageSource source, float damage) {
        this.target = target;
        this.source = source;
        this.original = damageFinal = damage;
    }

    @Override
    public LivingEntity getTarget() { return target; }

    @Override
    public LivingEntity getAttacker() { return source.getEntity() instanceof LivingEntity living ? living : null; }

    @Override
    public DamageSource getSource() { return source; }

    @Override
    public float getDamageOriginal() { return original; }

    @Override
    public void addHurtModifier(DamageModifier modifier) { hurt.add(modifier); }

    @Override
    public void addDealtModifier(DamageModifier modifier) { dealt.add(modifier); }

    @Override
    public float getDamageFinal() { return damageFinal; }

    static float apply(List<DamageModifier> modifiers, float damage) {
        for (DamageModifier m : modifiers.stream().sorted(Comparator.comparingInt(DamageModifier::stage)
                .thenComparingInt(DamageModifier::priority)).toList()) damage = m.op().modify(damage);
        return damage;
    }
}
