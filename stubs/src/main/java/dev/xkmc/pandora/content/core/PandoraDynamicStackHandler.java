/*
 * Stand-in for Pandora's dev.xkmc.pandora.content.core.PandoraDynamicStackHandler: the stacks of the "pandora" slot.
 */
package dev.xkmc.pandora.content.core;

import top.theillusivec4.curios.common.inventory.DynamicStackHandler;

public class PandoraDynamicStackHandler extends DynamicStackHandler {
    public PandoraDynamicStackHandler(int size) { super(size); }
}
