/*
 * Stand-in for Curse of Pandora's item registration, for the host only: the seven reality curses
 * the mod looks up by id, registered as plain single-stack items (their own effects are not
 * rebuilt), and one attribute curio, charm_of_health (+4 max health), for the love sharing.
 */
package dev.xkmc.curseofpandora.init.registrate;

import dev.xkmc.curseofpandora.content.complex.AttrAdder;
import dev.xkmc.curseofpandora.content.pandora.AttributeItem;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;

public final class CoPItems {
    public static final List<String> REALITY_CURSES = List.of("curse_of_inertia", "curse_of_proximity",
            "curse_of_flesh", "curse_of_metabolism", "curse_of_tension", "curse_of_prudence", "curse_of_spell");

    private CoPItems() {
    }

    public static synchronized void register() {
        for (String id : REALITY_CURSES) {
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("curseofpandora", id);
            if (!BuiltInRegistries.ITEM.containsKey(location))
                Registry.register(BuiltInRegistries.ITEM, location, new Item(new Item.Properties().stacksTo(1)));
        }
        ResourceLocation charm = ResourceLocation.fromNamespaceAndPath("curseofpandora", "charm_of_health");
        if (!BuiltInRegistries.ITEM.containsKey(charm))
            Registry.register(BuiltInRegistries.ITEM, charm, new AttributeItem(new Item.Properties().stacksTo(1),
                    new AttrAdder("health", Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE, () -> 4)));
    }
}
