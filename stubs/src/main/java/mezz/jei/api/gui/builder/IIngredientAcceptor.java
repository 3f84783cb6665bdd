/*
 * Stand-in for the JEI API's mezz.jei.api.gui.builder.IIngredientAcceptor: takes item stacks.
 */
package mezz.jei.api.gui.builder;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public interface IIngredientAcceptor<T extends IIngredientAcceptor<T>> {
    T addItemStacks(List<ItemStack> stacks);
}
