/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.content.complex.ISlotAdderItem: an item whose token adds
 * attribute bonuses.
 */
package dev.xkmc.curseofpandora.content.complex;

import java.util.List;

public interface ISlotAdderItem<T> {
    List<IAttrAdder> getSlotAdder();
}
