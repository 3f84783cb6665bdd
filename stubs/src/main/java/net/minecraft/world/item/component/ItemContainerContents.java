/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.item.component.ItemContainerContents: an
 * immutable list of stacks (copied on the way in and out).
 */
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    /**
     * Keeps trailing empty stacks; Minecraft drops those after the last non-empty stack and
     * returns EMPTY for an all-empty list, so getSlots can differ.
     */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : items) copies.add(stack.copy());
        return new ItemContainerContents(copies);
    }

    public int getSlots() { return items.size(); }

    public Stream<ItemStack> stream() { return items.stream().map(ItemStack::copy); }

    public Iterable<ItemStack> nonEmptyItems() { return stream().filter(stack -> !stack.isEmpty()).toList(); }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), contents.items.get(i))) return false;
        return true;
    }

    @Override
    public int hashCode() { return items.size(); }
}
