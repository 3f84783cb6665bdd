/*
 * Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: the common setup step
 * posted on the mod bus; enqueued work runs at once (its exceptions propagate).
 */
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
