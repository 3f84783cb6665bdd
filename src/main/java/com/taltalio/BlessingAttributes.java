/*
 * The attribute modifiers a worn blessing grants on its own, under the id given: the Curios slots
 * of BlessingSlots (one necklace for Freedom, one bracelet for Infinity, one curio for Spirit, one
 * hands slot each for Fearlessness and Liberation, three charms for Requiem, none for Strength).
 * The other benefits depend on the wearer's state and are applied by BlessingBenefits.tick from
 * the blessing mask, for maids too, so they are not repeated here.
 */
package com.taltalio;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotAttribute;
import top.theillusivec4.curios.api.SlotContext;

public final class BlessingAttributes {
	private BlessingAttributes() {
	}

	public static Multimap<Holder<Attribute>, AttributeModifier> get(BlessingDefinitions definition, SlotContext context,
			ResourceLocation id, ItemStack stack) {
		Multimap<Holder<Attribute>, AttributeModifier> result = LinkedHashMultimap.create();
		int[] counts = BlessingSlots.newCounts();
		BlessingSlots.count(counts, definition);
		for (int i = 0; i < counts.length; i++)
			if (counts[i] > 0)
				result.put(SlotAttribute.getOrCreate(BlessingSlots.TYPES[i]),
						new AttributeModifier(id, counts[i], AttributeModifier.Operation.ADD_VALUE));
		return result;
	}
}
