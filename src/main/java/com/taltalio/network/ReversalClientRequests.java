/*
 * Collects reversal requests that arrive on the network thread and applies them on the server
 * tick. The entry points set flags in a per-player Inbox while holding that inbox's lock. tick
 * snapshots and clears those flags under the same lock, applies permission and speed-limit
 * toggles, and then sends settings and state back no more than once every SYNC_INTERVAL_TICKS.
 * Inboxes are dropped on disconnect, logout and server stop.
 */
package com.taltalio.network;

import com.taltalio.BlessingDefinitions;
import com.taltalio.BlessingReversals;
import com.taltalio.MovementSpeedLimit;
import com.taltalio.ReversalPermission;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "taltalio")
public final class ReversalClientRequests {

  public static final int SYNC_INTERVAL_TICKS = 5;

  /**
   * A ConcurrentHashMap is used because network-thread handlers add entries while tick iterates on
   * the server thread.
   */
  private static final ConcurrentHashMap<ServerPlayer, Inbox> INBOXES = new ConcurrentHashMap<>();

  private ReversalClientRequests() {
  }

  static void toggleSpeedLimit(ServerPlayer player, UUID playerId) {
    if (player == null || !player.getUUID().equals(playerId)) {
      return;
    }
    Inbox inbox = INBOXES.computeIfAbsent(player, ignored -> new Inbox());
    synchronized (inbox) {
      // The flag is flipped rather than set, so two requests before the next tick cancel out.
      inbox.toggleSpeedLimit = !inbox.toggleSpeedLimit;
    }
  }

  public static void request(ServerPlayer player, UUID playerId) {
    if (player == null || !player.getUUID().equals(playerId)) {
      return;
    }
    Inbox inbox = INBOXES.computeIfAbsent(player, ignored -> new Inbox());
    synchronized (inbox) {
      inbox.requested = true;
    }
  }

  public static void toggle(ServerPlayer player, UUID playerId, BlessingDefinitions definition) {
    if (player == null || definition == null || !player.getUUID().equals(playerId)) {
      return;
    }
    Inbox inbox = INBOXES.computeIfAbsent(player, ignored -> new Inbox());
    synchronized (inbox) {
      // Each definition owns the bit at its ordinal. For example, one click on ordinal 2 leaves
      // toggles at 0b100, and a second click before the tick clears it again. touched stays true
      // either way, so the state is still resent.
      inbox.toggles ^= 1 << definition.ordinal();
      inbox.touched = true;
    }
  }

  @SubscribeEvent
  public static void tick(ServerTickEvent.Post event) {
    if (INBOXES.isEmpty()) {
      return;
    }
    MinecraftServer server = event.getServer();
    // Overworld game time is the clock that drives the sync throttle.
    long now = server.overworld().getGameTime();
    INBOXES.forEach((player, inbox) -> {
      if (player.server != server) {
        // Skip players that belong to a different server instance.
        return;
      }
      if (player.isRemoved() || player.connection == null || !player.connection.getConnection().isConnected()) {
        // The two-argument remove deletes the entry only if it still maps to this same inbox.
        INBOXES.remove(player, inbox);
        return;
      }
      int toggles;
      boolean toggleSpeedLimit;
      synchronized (inbox) {
        toggleSpeedLimit = inbox.toggleSpeedLimit;
        inbox.toggleSpeedLimit = false;
        toggles = inbox.toggles;
        // A request asks for both config and state, while a toggle asks only for state. Both are
        // ORed in, so a send that is still throttled carries over to later ticks instead of being
        // lost.
        inbox.sendConfig |= inbox.requested;
        inbox.sendState |= inbox.requested || inbox.touched;
        inbox.toggles = 0;
        inbox.touched = false;
        inbox.requested = false;
      }
      // Queued toggles are applied here on the server thread.
      if (toggles != 0) {
        for (BlessingDefinitions definition : BlessingDefinitions.values()) {
          if ((toggles & (1 << definition.ordinal())) != 0) {
            ReversalPermission.toggle(player, definition);
          }
        }
      }
      if (toggleSpeedLimit) {
        MovementSpeedLimit.setEnabled(player, !MovementSpeedLimit.isEnabled(player));
      }
      // Example: after a sync at time 100, nextSync is 105, so a request at 102 waits with
      // sendState still set and is sent on the first tick at or after 105.
      if (!inbox.sendState || now < inbox.nextSync) {
        return;
      }
      if (inbox.sendConfig) {
        BlessingNetwork.syncConfig(player);
      }
      BlessingReversals.syncReversalState(player);
      inbox.sendState = false;
      inbox.sendConfig = false;
      inbox.nextSync = now + SYNC_INTERVAL_TICKS;
    });
  }

  @SubscribeEvent
  public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      // The entry is removed at logout so the map does not keep the player object after it leaves.
      INBOXES.remove(player);
    }
  }

  @SubscribeEvent
  public static void stopped(ServerStoppedEvent event) {
    INBOXES.clear();
  }

  /**
   * Per-player pending work. toggles is a bitmask indexed by BlessingDefinitions ordinal, and
   * nextSync is an overworld game time.
   */
  private static final class Inbox {
    int toggles;
    boolean toggleSpeedLimit;
    boolean requested;
    boolean touched;
    boolean sendConfig;
    boolean sendState;
    long nextSync;
  }
}
