/*
 * Rebuilds a chat component recursively: every node keeps its own style but takes the pink color
 * and the marker insertion. Translatable arguments that are components, and all siblings, go
 * through the same process.
 */
package com.taltalio;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Recolors a component tree, including translation arguments, and tags it with the love-name marker. */
public final class LoveNameStyle {
	public static final String MARKER = "taltalio:love_flow_name";
	public static final int FALLBACK_PINK = 0xE39AB5;

	private LoveNameStyle() {
	}

	public static Component decorate(Component source) {
		if (source == null) return Component.empty();
		ComponentContents contents = source.getContents();
		if (contents instanceof TranslatableContents translatable) {
			// The argument array is cloned, so the source component's arguments stay unchanged.
			Object[] arguments = translatable.getArgs().clone();
			for (int index = 0; index < arguments.length; index++) {
				if (arguments[index] instanceof Component element) arguments[index] = decorate(element);
			}
			contents = new TranslatableContents(
					translatable.getKey(), translatable.getFallback(), arguments);
		}

		// Contents that are not translatable are reused as they are.
		MutableComponent result = MutableComponent.create(contents)
				.setStyle(source.getStyle().withColor(FALLBACK_PINK).withInsertion(MARKER));
		for (Component sibling : source.getSiblings()) result.append(decorate(sibling));
		return result;
	}
}
