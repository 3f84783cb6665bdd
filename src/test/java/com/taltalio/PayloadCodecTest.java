/*
 * Faults in the eight payload codecs (jobs 14-16, 27, 32): each payload encoded and decoded through
 * its registered STREAM_CODEC on a real buffer keeps its bytes; ids of at most 32 characters,
 * strings of at most 256, exactly seven permission flags, clamped counters and an absent maid.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.taltalio.network.EternalLoveStateS2CPacket;
import com.taltalio.network.LoveHudRequestC2SPacket;
import com.taltalio.network.LoveProgressS2CPacket;
import com.taltalio.network.ReversalActionC2SPacket;
import com.taltalio.network.ReversalConfigS2CPacket;
import com.taltalio.network.ReversalRequestC2SPacket;
import com.taltalio.network.ReversalStateS2CPacket;
import com.taltalio.network.ReversalToggleC2SPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
	/**
	 * The id is random per run; the round trips do not depend on its value.
	 */
	private static final UUID ID = UUID.randomUUID();
	/**
	 * Exactly seven flags, because the state codec rejects any other count when decoding, as the
	 * six-flag case shows.
	 */
	private static final boolean[] FLAGS = {true, false, true, false, true, false, true};

	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> StreamCodec<? super RegistryFriendlyByteBuf, T> codec(CustomPacketPayload.Type<T> type) {
		TestHost.LOADER.getClass(); // loads the mod, which registers the payloads
		// PAYLOADS is keyed by the payload type's id; the unchecked cast relies on the registered
		// codec matching T.
		return (StreamCodec<? super RegistryFriendlyByteBuf, T>) NetworkRegistry.PAYLOADS.get(type.id()).codec();
	}

	private static RegistryFriendlyByteBuf buffer(ByteBuf raw) {
		return new RegistryFriendlyByteBuf(raw, new RegistryAccess());
	}

	private static RegistryFriendlyByteBuf buffer() {
		return buffer(Unpooled.buffer());
	}

	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> RegistryFriendlyByteBuf encode(T payload, ByteBuf raw) {
		RegistryFriendlyByteBuf buf = buffer(raw);
		codec((CustomPacketPayload.Type<T>) payload.type()).encode(buf, payload);
		return buf;
	}

	private static RegistryFriendlyByteBuf encode(CustomPacketPayload payload) {
		return encode(payload, Unpooled.buffer());
	}

	private static <T extends CustomPacketPayload> T decode(CustomPacketPayload.Type<T> type, RegistryFriendlyByteBuf buf) {
		T decoded = codec(type).decode(buf);
		// Every written byte must be consumed, so a field that is written but not read fails here.
		assertEquals(0, buf.readableBytes());
		return decoded;
	}

	private static byte[] bytes(CustomPacketPayload payload) {
		ByteBuf raw = Unpooled.buffer();
		encode(payload, raw);
		return ByteBufUtil.getBytes(raw);
	}

	/** Encodes, decodes and encodes again: the two encodings must match. */
	private static void keeps(CustomPacketPayload payload) {
		// The second encoding starts from the decoded payload, so a field lost in decoding shows
		// up as a byte difference.
		assertArrayEquals(bytes(payload), bytes(decode(payload.type(), encode(payload))));
	}

	@Test
	void serverboundPayloadsKeepEveryIdWithinTheirBounds() {
		for (BlessingDefinitions definition : BlessingDefinitions.values()) {
			keeps(new ReversalToggleC2SPacket(ID, definition));
			keeps(new ReversalActionC2SPacket(ID, definition, ReversalActionC2SPacket.CONVERT_TO_BLESSING));
			keeps(new ReversalActionC2SPacket(ID, definition, ReversalActionC2SPacket.REVERT_TO_CURSE));
		}
		keeps(ReversalToggleC2SPacket.speedLimit(ID));
		// Hand-built buffer of a UUID and a 32-character id, the longest accepted; 33 characters
		// make decoding throw.
		RegistryFriendlyByteBuf longest = buffer();
		longest.writeUUID(ID);
		longest.writeUtf("a".repeat(32));
		decode(ReversalToggleC2SPacket.TYPE, longest);
		RegistryFriendlyByteBuf tooLong = buffer();
		tooLong.writeUUID(ID);
		tooLong.writeUtf("a".repeat(33));
		assertThrows(IllegalArgumentException.class, () -> codec(ReversalToggleC2SPacket.TYPE).decode(tooLong));
		// 16 bytes is the UUID alone, two longs, with nothing else written.
		assertEquals(16, bytes(new ReversalRequestC2SPacket(ID)).length);
		keeps(new ReversalRequestC2SPacket(ID));
		// The HUD request writes nothing, so decoding from an empty buffer must also consume
		// nothing.
		assertEquals(0, bytes(new LoveHudRequestC2SPacket()).length);
		decode(LoveHudRequestC2SPacket.TYPE, buffer());
	}

	@Test
	void clientboundPayloadsRoundTripWithinTheirBounds() {
		ReversalSettings settings = ReversalSettings.capture();
		assertEquals(settings, decode(ReversalConfigS2CPacket.TYPE, encode(new ReversalConfigS2CPacket(settings))).settings());
		String name = "n".repeat(256);
		// Every string field at 256 characters round-trips, while 257 in the first field makes
		// encoding throw.
		ReversalSettings longest = new ReversalSettings(name, 1, 2, 3, 4, name, 5, name, name, name, 6, 7, 8, 9, 10);
		assertEquals(longest, decode(ReversalConfigS2CPacket.TYPE, encode(new ReversalConfigS2CPacket(longest))).settings());
		ReversalSettings tooLong = new ReversalSettings(name + "n", 1, 2, 3, 4, "", 5, "", "", "", 6, 7, 8, 9, 10);
		assertThrows(IllegalArgumentException.class, () -> encode(new ReversalConfigS2CPacket(tooLong)));

		keeps(new ReversalStateS2CPacket(ID, FLAGS, 2, 1_200_000L, 3L, Long.MAX_VALUE));
		// Negative counters encode the same bytes as zero, so the last two counters are clamped at
		// 0 on encode.
		assertArrayEquals(bytes(new ReversalStateS2CPacket(ID, FLAGS, 1, 5L, 0L, 0L)),
				bytes(new ReversalStateS2CPacket(ID, FLAGS, 1, 5L, -3L, -1L)));
		// Six flags encode without error, but decoding them throws.
		RegistryFriendlyByteBuf six = encode(new ReversalStateS2CPacket(ID, new boolean[6], 0, 0L, 0L, 0L));
		assertThrows(IllegalArgumentException.class, () -> codec(ReversalStateS2CPacket.TYPE).decode(six));

		// A null second UUID with an empty name must survive the round trip.
		LoveProgressS2CPacket unbound = new LoveProgressS2CPacket(ID, null, "", 0L, 0L, 0D, 0, false, false, true, false, false, true);
		assertEquals(unbound, decode(LoveProgressS2CPacket.TYPE, encode(unbound)));
		LoveProgressS2CPacket bound = new LoveProgressS2CPacket(ID, UUID.randomUUID(), name, 1_728_000L, 36_001L,
				1_314_520.5D, 7, true, true, false, true, true, false);
		assertEquals(bound, decode(LoveProgressS2CPacket.TYPE, encode(bound)));

		EternalLoveStateS2CPacket eternal = new EternalLoveStateS2CPacket(300_000, ID, false);
		assertEquals(eternal, decode(EternalLoveStateS2CPacket.TYPE, encode(eternal)));
	}
}
