/*
 * Uses a movement-speed attribute modifier of value 0 purely as a flag on each player. setEnabled
 * adds or removes it, and limit clamps a speed value only while it is present.
 */
package com.taltalio;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** A zero-value attribute modifier that marks players whose movement speed is capped. */
public final class MovementSpeedLimit {
	public static final double MAXIMUM = 0.15D;
	private static final ResourceLocation ID = ResourceLocation
			.fromNamespaceAndPath("taltalio", "movement_speed_limit");
	private static final AttributeModifier MARKER =
			new AttributeModifier(ID, 0.0D, AttributeModifier.Operation.ADD_VALUE);

	private MovementSpeedLimit() {
	}

	public static boolean isEnabled(Player player) {
		return player.getAttributes().hasModifier(Attributes.MOVEMENT_SPEED, ID);
	}

	public static void setEnabled(Player player, boolean enabled) {
		if (enabled == isEnabled(player)) return;
		AttributeInstance movement = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (movement == null) return;
		// A permanent modifier is saved with the player's attributes, so the flag lasts across
		// reloads.
		if (enabled) movement.addPermanentModifier(MARKER);
		else movement.removeModifier(ID);
	}

	/** Caps the value at MAXIMUM while the marker modifier is present. */
	public static double limit(AttributeInstance movement, double value) {
		// Example: 0.2 with the marker gives 0.15 and 0.1 stays 0.1; without the marker every
		// value passes through unchanged.
		return value > MAXIMUM && movement.getModifier(ID) != null ? MAXIMUM : value;
	}
}
