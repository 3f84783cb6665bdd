/*
 * Wraps a Component supplier so the text always follows what the supplier returns at the moment it
 * is read, while the style stays fixed. Contents, siblings, visual order text and the string each
 * call the supplier afresh. By default, visits use Component's own visit, which reads contents and
 * siblings separately. The description variant instead resolves the supplier once per visit and
 * walks that single result.
 */
package com.taltalio.client;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** A component whose contents and siblings are taken from a supplier each time they are read. */
@OnlyIn(Dist.CLIENT)
public final class DynamicComponent implements Component {
	private final Supplier<Component> supplier;
	private final Style style;
	/**
	 * When true, each visit works from one supplier result, so contents and siblings come from the
	 * same Component even if the supplier builds a new one on every call.
	 */
	private final boolean resolveOnce;

	public DynamicComponent(Supplier<Component> supplier) {
		this(supplier, Style.EMPTY);
	}

	public DynamicComponent(Supplier<Component> supplier, Style style) {
		this(supplier, style, false);
	}

	private DynamicComponent(Supplier<Component> supplier, Style style, boolean resolveOnce) {
		this.supplier = supplier;
		this.style = style;
		this.resolveOnce = resolveOnce;
	}

	/** Visits resolve the supplier once per visit instead of once per contents and siblings lookup. */
	public static DynamicComponent description(Supplier<Component> supplier) {
		return new DynamicComponent(supplier, Style.EMPTY, true);
	}

	@Override
	public Style getStyle() {
		return this.style;
	}

	@Override
	public ComponentContents getContents() {
		return this.current().getContents();
	}

	@Override
	public List<Component> getSiblings() {
		return this.current().getSiblings();
	}

	@Override
	public FormattedCharSequence getVisualOrderText() {
		return this.current().getVisualOrderText();
	}

	@Override
	public String getString() {
		return this.current().getString();
	}

	@Override
	public <T> Optional<T> visit(FormattedText.ContentConsumer<T> visitor) {
		if (!this.resolveOnce)
			return Component.super.visit(visitor);
		return this.current().visit(visitor);
	}

	@Override
	public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> visitor, Style parentStyle) {
		if (!this.resolveOnce)
			return Component.super.visit(visitor, parentStyle);
		Component value = this.current();
		// This component's style is layered over the parent style and applied to both the contents
		// and every sibling.
		Style merged = this.style.applyTo(parentStyle);
		// The supplied component's own style is never applied; only its contents and siblings are
		// visited with the merged style, stopping at the first present result.
		Optional<T> result = value.getContents().visit(visitor, merged);
		if (result.isPresent())
			return result;
		for (Component sibling : value.getSiblings()) {
			result = sibling.visit(visitor, merged);
			if (result.isPresent())
				return result;
		}
		return Optional.empty();
	}

	private Component current() {
		return this.supplier.get();
	}
}
