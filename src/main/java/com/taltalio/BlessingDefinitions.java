/*
 * The seven blessings, declared in curse order (1st to 7th): row numbers, bit masks and the
 * seven-flag state packet rest on this order. Each names the Curse of Pandora item it is made from;
 * that item is looked up by id in the item registry on every call and is null while unregistered.
 */
package com.taltalio;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public enum BlessingDefinitions {
	FREEDOM("curse_of_inertia"),
	INFINITY("curse_of_proximity"),
	SPIRIT("curse_of_flesh"),
	STRENGTH("curse_of_metabolism"),
	FEARLESSNESS("curse_of_tension"),
	REQUIEM("curse_of_prudence"),
	LIBERATION("curse_of_spell");

	private final ResourceLocation curse;
	private final String id;

	BlessingDefinitions(String curse) {
		this.curse = ResourceLocation.fromNamespaceAndPath("curseofpandora", curse);
		// For example FREEDOM gives "blessing_of_freedom"; ids stay within the 32 characters the
		// packets read.
		this.id = "blessing_of_" + name().toLowerCase(Locale.ROOT);
	}

	public String id() {
		return id;
	}

	/** Translation key of the blessing's name, such as item.taltalio.blessing_of_freedom. */
	public String nameKey() {
		return "item.taltalio." + id;
	}

	public Item curseItem() {
		return BuiltInRegistries.ITEM.getOptional(curse).orElse(null);
	}
}
