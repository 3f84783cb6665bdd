/*
 * Stand-in for Curios API's top.theillusivec4.curios.api.type.capability.ICurio: a curio stack's behaviour.
 */
package top.theillusivec4.curios.api.type.capability;

import com.google.common.collect.Multimap;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurio {
    /**
     * Abstract in this stub, unlike Curios, where it defaults to an empty multimap.
     */
    Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext context, ResourceLocation id);

    enum DropRule { DEFAULT, ALWAYS_DROP, ALWAYS_KEEP, DESTROY }
}
