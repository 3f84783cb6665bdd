/*
 * Counts client resource reloads so that screens can tell when cached icons and text splits are
 * stale.
 */
package com.taltalio.client;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

@EventBusSubscriber(modid = "taltalio", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ReversalUiResources {
    /**
     * Incremented by the listener after each reload; readers compare it with the value they last
     * saw.
     */
    private static volatile long revision;

    private ReversalUiResources() {
    }

    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> revision++);
    }

    public static long revision() {
        return revision;
    }
}
