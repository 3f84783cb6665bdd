/*
 * Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent:
 * mod-bus event mapping tooltip data classes to the factories of their client renderers; create()
 * builds the renderer for a piece of tooltip data.
 */
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    private final Map<Class<?>, Function<TooltipComponent, ClientTooltipComponent>> factories = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        if (factories.putIfAbsent(type, data -> factory.apply((T) data)) != null)
            throw new IllegalArgumentException("Factory already registered for " + type);
    }

    public ClientTooltipComponent create(TooltipComponent data) {
        Function<TooltipComponent, ClientTooltipComponent> factory = factories.get(data.getClass());
        return factory == null ? null : factory.apply(data);
    }
}
