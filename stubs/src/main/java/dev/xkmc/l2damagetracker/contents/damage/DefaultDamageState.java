/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.contents.damage.DefaultDamageState: states a listener can
 * switch on for a damage source being created.
 */
package dev.xkmc.l2damagetracker.contents.damage;

public enum DefaultDamageState {
    BYPASS_MAGIC
}
