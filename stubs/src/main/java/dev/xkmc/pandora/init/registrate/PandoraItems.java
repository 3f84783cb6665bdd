/*
 * Stand-in for Pandora's dev.xkmc.pandora.init.registrate.PandoraItems: the holders' item-container component and
 * the necklace and bracelet, which register puts into the item registry as pandora:pandora_necklace and
 * pandora:pandora_bracelet (9 slots each).
 */
package dev.xkmc.pandora.init.registrate;

import dev.xkmc.pandora.content.base.PandoraHolderItem;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemContainerContents;

public final class PandoraItems {
    /**
     * The component is built here with no persistent or network codec, unlike Pandora's, whose
     * holders keep their stored items with the saved stack.
     */
    private static final DataComponentType<ItemContainerContents> ITEMS = DataComponentType.<ItemContainerContents>builder().build();
    public static final Supplier<DataComponentType<ItemContainerContents>> DC_ITEMS = () -> ITEMS;
    public static PandoraHolderItem NECKLACE, BRACELET;

    private PandoraItems() {
    }

    public static synchronized void register() {
        if (NECKLACE != null) return;
        NECKLACE = holder("pandora_necklace");
        BRACELET = holder("pandora_bracelet");
    }

    private static PandoraHolderItem holder(String id) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("pandora", id),
                new PandoraHolderItem(new Item.Properties().stacksTo(1), 9));
    }
}
