/*
 * Stand-in for Curios API's top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler: one slot identifier's
 * stacks, whose count is the base size changed by slot modifiers.
 */
package top.theillusivec4.curios.api.type.inventory;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
    int getSlots();
    Map<ResourceLocation, AttributeModifier> getModifiers();
    Set<AttributeModifier> getPermanentModifiers();
    Set<AttributeModifier> getCachedModifiers();
    void addTransientModifier(AttributeModifier modifier);
    void addPermanentModifier(AttributeModifier modifier);
    void removeModifier(ResourceLocation id);
}
