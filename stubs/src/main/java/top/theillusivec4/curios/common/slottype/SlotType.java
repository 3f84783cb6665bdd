/*
 * Stand-in for Curios' top.theillusivec4.curios.common.slottype.SlotType: a plain slot type a host registers
 * (identifier, base size, order), with Curios' usual defaults for the rest.
 */
package top.theillusivec4.curios.common.slottype;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurio;

public record SlotType(String getIdentifier, int getSize, int getOrder) implements ISlotType {
    public ResourceLocation getIcon() { return ResourceLocation.parse("curios:slot/empty_" + getIdentifier + "_slot"); }
    public boolean useNativeGui() { return true; }
    public boolean hasCosmetic() { return false; }
    public boolean canToggleRendering() { return true; }
    public ICurio.DropRule getDropRule() { return ICurio.DropRule.DEFAULT; }
    public int getPriority() { return 0; }
    public boolean isVisible() { return true; }
    public Set<ResourceLocation> getValidators() { return Set.of(ResourceLocation.parse("curios:tag")); }

    public int compareTo(ISlotType other) {
        int order = Integer.compare(getOrder, other.getOrder());
        return order != 0 ? order : getIdentifier.compareTo(other.getIdentifier());
    }
}
