/*
 * Holds the tunable numbers and identifiers behind the reversal costs so they can be shown to
 * players, either as received from the server or as read from the local config. capture reads
 * every value from TaltaLioConfig. setServerSettings stores a received snapshot, and
 * display prefers that snapshot, falling back to a fresh capture when none is set. encode and
 * decode move the record across the network as a fixed sequence of strings, doubles and ints, so
 * both must keep the same field order.
 */
package com.taltalio;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Presentation snapshot of config-backed reversal settings. Values received from the server take
 * precedence; without them the local config is captured.
 */
public record ReversalSettings(
		String firstMob,
		double firstBaseChancePercent,
		double firstFailureBonusPercent,
		int secondStartY,
		int secondTargetY,
		String thirdEffect,
		double fourthMaxHealth,
		String fourthEffect,
		String fourthMob,
		String fifthMob,
		double fifthBaseChancePercent,
		double fifthFailureBonusPercent,
		int sixthExperience,
		double seventhBaseChancePercent,
		double seventhCurseBonusPercent
) {
	/**
	 * Shared between threads through volatile. It stays null until setServerSettings is called,
	 * and setting it to null sends display back to the local config.
	 */
	private static volatile ReversalSettings serverSettings;
	public static ReversalSettings capture() {
		return new ReversalSettings(
				TaltaLioConfig.firstMob(),
				TaltaLioConfig.firstBaseChancePercent(),
				TaltaLioConfig.firstFailureBonusPercent(),
				TaltaLioConfig.secondStartY(),
				TaltaLioConfig.secondTargetY(),
				TaltaLioConfig.thirdEffect(),
				TaltaLioConfig.fourthMaxHealth(),
				TaltaLioConfig.fourthEffect(),
				TaltaLioConfig.fourthMob(),
				TaltaLioConfig.fifthMob(),
				TaltaLioConfig.fifthBaseChancePercent(),
				TaltaLioConfig.fifthFailureBonusPercent(),
				TaltaLioConfig.sixthExperience(),
				TaltaLioConfig.seventhBaseChancePercent(),
				TaltaLioConfig.seventhCurseBonusPercent()
		);
	}
	public static ReversalSettings display() {
		// The field is read once into a local so that the null check and the returned value see
		// the same reference, even if another thread replaces it in between.
		ReversalSettings value = serverSettings;
		return value == null ? capture() : value;
	}
	public static void setServerSettings(ReversalSettings value) {
		serverSettings = value;
	}
	public void encode(FriendlyByteBuf buffer) {
		// Each string is limited to 256 characters, and decode reads with the same limit. The
		// write order here must match decode's read order exactly.
		buffer.writeUtf(firstMob, 256);
		buffer.writeDouble(firstBaseChancePercent);
		buffer.writeDouble(firstFailureBonusPercent);
		buffer.writeInt(secondStartY);
		buffer.writeInt(secondTargetY);
		buffer.writeUtf(thirdEffect, 256);
		buffer.writeDouble(fourthMaxHealth);
		buffer.writeUtf(fourthEffect, 256);
		buffer.writeUtf(fourthMob, 256);
		buffer.writeUtf(fifthMob, 256);
		buffer.writeDouble(fifthBaseChancePercent);
		buffer.writeDouble(fifthFailureBonusPercent);
		buffer.writeInt(sixthExperience);
		buffer.writeDouble(seventhBaseChancePercent);
		buffer.writeDouble(seventhCurseBonusPercent);
	}
	public static ReversalSettings decode(FriendlyByteBuf buffer) {
		// Java evaluates constructor arguments left to right, so these reads consume the buffer in
		// the order encode wrote it.
		return new ReversalSettings(
				buffer.readUtf(256), buffer.readDouble(), buffer.readDouble(), buffer.readInt(), buffer.readInt(),
				buffer.readUtf(256), buffer.readDouble(), buffer.readUtf(256), buffer.readUtf(256), buffer.readUtf(256),
				buffer.readDouble(), buffer.readDouble(), buffer.readInt(), buffer.readDouble(), buffer.readDouble()
		);
	}
}
