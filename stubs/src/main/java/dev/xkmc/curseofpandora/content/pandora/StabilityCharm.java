/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.content.pandora.StabilityCharm: an attribute curio.
 */
package dev.xkmc.curseofpandora.content.pandora;

import dev.xkmc.curseofpandora.content.complex.AttrAdder;

public class StabilityCharm extends AttributeItem {
    public StabilityCharm(Properties properties, AttrAdder... attributes) { super(properties, attributes); }
}
