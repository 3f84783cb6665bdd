/*
 * Stand-in for Curios' top.theillusivec4.curios.common.inventory.DynamicStackHandler: a growable list of stacks
 * with a change hook.
 */
package top.theillusivec4.curios.common.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class DynamicStackHandler implements IDynamicStackHandler {
    protected final List<ItemStack> stacks;

    public DynamicStackHandler(int size) { this(new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY))); }

    public DynamicStackHandler(List<ItemStack> stacks) { this.stacks = stacks; }

    @Override
    public int getSlots() { return stacks.size(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) { onContentsChanged(slot, stacks.set(slot, stack)); }

    @Override
    public void grow(int amount) { for (int i = 0; i < amount; i++) stacks.add(ItemStack.EMPTY); }

    @Override
    public void shrink(int amount) { for (int i = 0; i < amount && !stacks.isEmpty(); i++) stacks.remove(stacks.size() - 1); }

    protected void onContentsChanged(int slot, ItemStack old) {
    }
}
