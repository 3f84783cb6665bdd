/*
 * Stand-in for Curios API's top.theillusivec4.curios.api.type.ISlotType: settings of one slot identifier.
 */
package top.theillusivec4.curios.api.type;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import top.theillusivec4.curios.api.type.capability.ICurio;

public interface ISlotType extends Comparable<ISlotType> {
    String getIdentifier();
    int getSize();
    ResourceLocation getIcon();
    int getOrder();
    boolean useNativeGui();
    boolean hasCosmetic();
    boolean canToggleRendering();
    ICurio.DropRule getDropRule();
    int getPriority();
    boolean isVisible();
    Set<ResourceLocation> getValidators();
}
