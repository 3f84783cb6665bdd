/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.contents.attack.CreateSourceEvent: a damage source being
 * created for an attacker, on which listeners switch states on.
 */
package dev.xkmc.l2damagetracker.contents.attack;

import dev.xkmc.l2damagetracker.contents.damage.DamageTypeRoot;
import dev.xkmc.l2damagetracker.contents.damage.DefaultDamageState;
import java.util.EnumSet;
import java.util.Set;
import net.minecraft.world.entity.LivingEntity;

public class CreateSourceEvent {
    private final DamageTypeRoot result;
    private final LivingEntity attacker;
    private final Set<DefaultDamageState> states = EnumSet.noneOf(DefaultDamageState.class);

    public CreateSourceEvent(DamageTypeRoot result, LivingEntity attacker) {
        this.result = result;
        this.attacker = attacker;
    }

    public DamageTypeRoot getResult() { return result; }

    public LivingEntity getAttacker() { return attacker; }

    public void enable(DefaultDamageState state) { states.add(state); }

    public boolean isEnabled(DefaultDamageState state) { return states.contains(state); }
}
