/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.content.complex.IAttrAdder: an attribute bonus a token
 * item grants.
 */
package dev.xkmc.curseofpandora.content.complex;

public interface IAttrAdder {
}
