/*
 * Stand-in for L2Core's dev.xkmc.l2core.base.effects.EffectBuilder: edits an effect instance, kept in ins.
 */
package dev.xkmc.l2core.base.effects;

import net.minecraft.world.effect.MobEffectInstance;

public class EffectBuilder {
    public MobEffectInstance ins;

    public EffectBuilder(MobEffectInstance ins) { this.ins = ins; }

    public EffectBuilder setAmplifier(int amplifier) {
        ins = new MobEffectInstance(ins.getEffect(), ins.getDuration(), amplifier, ins.isAmbient(), ins.isVisible(), ins.showIcon());
        return this;
    }
}
