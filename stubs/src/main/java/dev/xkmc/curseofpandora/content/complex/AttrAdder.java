/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.content.complex.AttrAdder: a named attribute bonus whose
 * amount is read when applied.
 */
package dev.xkmc.curseofpandora.content.complex;

import java.util.function.DoubleSupplier;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record AttrAdder(String name, Holder<Attribute> attr, AttributeModifier.Operation op, DoubleSupplier value) implements IAttrAdder {
}
