/*
 * Snapshot of one owner's love bond, built on the server by capture from LoveLedger and stored on
 * the client through LoveProgressClient.set. capture combines the Bond's own counters with the
 * ledger's death and ban lookups. encode and decode walk the fields in the same order, and the
 * optional maid UUID is written as a presence flag followed by the UUID only when it is present.
 */
package com.taltalio.network;

import com.taltalio.client.LoveProgressClient;
import com.taltalio.compat.love.LoveLedger;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sync of a player's love bond progress to the client.
 */
public record LoveProgressS2CPacket(UUID owner, UUID maid, String maidName,
                                    long time, long romance, double damage,
                                    int games, boolean oath, boolean dead,
                                    boolean banned, boolean evolved, boolean started,
                                    boolean worn)
    implements CustomPacketPayload {

  public static final Type<LoveProgressS2CPacket> TYPE = new Type<>(
      ResourceLocation.fromNamespaceAndPath("taltalio", "love_progress_s2c"));

  public static final StreamCodec<FriendlyByteBuf, LoveProgressS2CPacket> STREAM_CODEC =
      StreamCodec.of((buf, value) -> encode(value, buf), LoveProgressS2CPacket::decode);

  @Override
  public Type<LoveProgressS2CPacket> type() {
    return TYPE;
  }

  /**
   * Captures the owner's current bond state from the ledger.
   */
  public static LoveProgressS2CPacket capture(UUID owner, LoveLedger ledger) {
    // The two-argument form always reports worn as false.
    return capture(owner, ledger, false);
  }

  public static LoveProgressS2CPacket capture(UUID owner, LoveLedger ledger, boolean worn) {
    LoveLedger.Bond bond = ledger.get(owner);
    // With no bond the packet still carries the real ban state and worn flag, but sends a null
    // maid, an empty name and zeroed counters.
    if (bond == null) {
      return new LoveProgressS2CPacket(owner, null, "", 0L, 0L, 0D, 0,
          false, false, ledger.isBanned(owner), false, false, worn);
    }

    // Names longer than 256 characters are cut to exactly 256, because encode writes with a 256
    // limit and writeUtf throws on longer strings instead of trimming them.
    String name = bond.maidName.length() > 256 ? bond.maidName.substring(0, 256) : bond.maidName;
    return new LoveProgressS2CPacket(owner, bond.maid, name,
        bond.wornTicks, bond.romanceTicks, bond.damage,
        bond.games, bond.oath,
        ledger.isDead(bond.maid), ledger.isBanned(owner), bond.evolved, bond.started, worn);
  }

  public static void encode(LoveProgressS2CPacket value, FriendlyByteBuf buf) {
    buf.writeUUID(value.owner);
    // A null maid becomes a false flag with no UUID after it, so the no-bond case from capture
    // decodes back to null.
    buf.writeBoolean(value.maid != null);
    if (value.maid != null) {
      buf.writeUUID(value.maid);
    }
    buf.writeUtf(value.maidName, 256);
    buf.writeLong(value.time);
    buf.writeLong(value.romance);
    buf.writeDouble(value.damage);
    buf.writeVarInt(value.games);
    buf.writeBoolean(value.oath);
    buf.writeBoolean(value.dead);
    buf.writeBoolean(value.banned);
    buf.writeBoolean(value.evolved);
    buf.writeBoolean(value.started);
    buf.writeBoolean(value.worn);
  }

  public static LoveProgressS2CPacket decode(FriendlyByteBuf buf) {
    UUID owner = buf.readUUID();
    // The presence flag must be read before the optional UUID, mirroring encode. readUtf(256) uses
    // the same limit as the writer.
    UUID maid = buf.readBoolean() ? buf.readUUID() : null;
    return new LoveProgressS2CPacket(owner, maid, buf.readUtf(256),
        buf.readLong(), buf.readLong(), buf.readDouble(), buf.readVarInt() & 7,
        buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
        buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
  }

  public static void handle(LoveProgressS2CPacket value, IPayloadContext context) {
    context.enqueueWork(() -> {
      if (context.flow() == PacketFlow.CLIENTBOUND) {
        LoveProgressClient.set(value);
      }
    });
  }
}
