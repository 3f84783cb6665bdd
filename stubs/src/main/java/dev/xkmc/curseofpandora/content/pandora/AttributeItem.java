/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.content.pandora.AttributeItem: a curio giving fixed
 * attribute modifiers, each under the slot's modifier id.
 */
package dev.xkmc.curseofpandora.content.pandora;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import dev.xkmc.curseofpandora.content.complex.AttrAdder;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class AttributeItem extends Item implements ICurioItem {
    private final List<AttrAdder> attributes;

    public AttributeItem(Properties properties, AttrAdder... attributes) {
        super(properties);
        this.attributes = List.of(attributes);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext context, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> map = HashMultimap.create();
        for (AttrAdder a : attributes) map.put(a.attr(), new AttributeModifier(id, a.value().getAsDouble(), a.op()));
        return map;
    }
}
