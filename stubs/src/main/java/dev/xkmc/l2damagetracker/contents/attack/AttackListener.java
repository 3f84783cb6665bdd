/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.contents.attack.AttackListener: hooks for each stage of a hit.
 */
package dev.xkmc.l2damagetracker.contents.attack;

public interface AttackListener {
    default void onCreateSource(CreateSourceEvent event) {
    }

    /** True cancels the hit. */
    default boolean onAttack(DamageData.Attack cache) { return false; }

    default void onHurt(DamageData.Offence cache) {
    }

    default void onDamage(DamageData.Defence cache) {
    }

    default void onDamageFinalized(DamageData.DefenceMax cache) {
    }
}
