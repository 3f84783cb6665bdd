/*
 * Stand-in for Curios API's top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler: resizable slots.
 */
package top.theillusivec4.curios.api.type.inventory;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface IDynamicStackHandler extends IItemHandlerModifiable {
    void grow(int amount);
    void shrink(int amount);
}
