/*
 * Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: what a payload
 * handler knows about its delivery: the receiving side's player, the direction, and a way to run
 * work on the main thread (here: at once, on the calling thread; exceptions propagate).
 */
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    PacketFlow flow();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
