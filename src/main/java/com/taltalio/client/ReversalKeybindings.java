/*
 * Registers one client key mapping, bound to P by default, under the mod's own key category when
 * the client mod bus fires the key-mapping registration event.
 */
package com.taltalio.client;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "taltalio", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ReversalKeybindings {
    /**
     * Public so client code can check it; the registration below adds it to the controls list.
     */
    public static final KeyMapping OPEN_REVERSAL_HUD = new KeyMapping(
            "key.taltalio.open",
            GLFW.GLFW_KEY_P,
            "key.categories.taltalio"
    );

    private ReversalKeybindings() {
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_REVERSAL_HUD);
    }
}
