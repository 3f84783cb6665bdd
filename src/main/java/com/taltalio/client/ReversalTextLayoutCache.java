/*
 * Caches the split result for one piece of text and recomputes it only when an input changes. It
 * flattens the component into a list of style/text runs and keeps the previous list. resolveText
 * returns that same list object when every run matches, or a new list when any run differs, so
 * lines() detects a text change by identity. Font and language are also compared by identity, and
 * width and resource revision by value.
 */
package com.taltalio.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/**
 * Keeps the split lines of a component until its styled text, the width, font,
 * language or resource revision change.
 */
public final class ReversalTextLayoutCache<T> {
    private List<StyledRun> text;
    private Object font;
    private Object language;
    private long resourceRevision;
    private int width;
    private List<T> lines;
    private int visitedRuns;
    private List<StyledRun> changedText;

    /**
     * Kept in a field so every visit reuses one consumer.
     */
    private final FormattedText.StyledContentConsumer<Void> textVisitor = this::visitText;

    public List<T> lines(
            Component component,
            int width,
            Object font,
            Object language,
            long resourceRevision,
            Supplier<List<T>> split
    ) {
        List<StyledRun> current = resolveText(component);
        if (lines == null
                || this.width != width
                || this.font != font
                || this.language != language
                || this.resourceRevision != resourceRevision
                || current != this.text) {
            // List.copyOf stores an unmodifiable copy, so callers cannot alter the cached lines.
            lines = List.copyOf(split.get());
            text = current;
            this.width = width;
            this.font = font;
            this.language = language;
            this.resourceRevision = resourceRevision;
        }
        return lines;
    }

    private List<StyledRun> resolveText(Component component) {
        visitedRuns = 0;
        // On first use there are no previous runs, so every visited run is collected; otherwise
        // collecting starts only at the first mismatch.
        changedText = text == null ? new ArrayList<>() : null;
        component.visit(textVisitor, Style.EMPTY);
        // The component now has fewer runs than before: previous [A, B] and current [A] give a new
        // list holding only A.
        if (changedText == null && visitedRuns != text.size()) {
            changedText = new ArrayList<>(text.subList(0, visitedRuns));
        }
        List<StyledRun> current = changedText == null ? text : changedText;
        changedText = null;
        return current;
    }

    private Optional<Void> visitText(Style style, String value) {
        // At the first run that differs from the stored list or goes past its end, the matching
        // prefix is copied and collecting starts there. With stored [A, B] and visited [A, C], A
        // is copied when C is reached, and then C is added.
        if (changedText == null && (visitedRuns >= text.size()
                || !style.equals(text.get(visitedRuns).style())
                || !value.equals(text.get(visitedRuns).text()))) {
            changedText = new ArrayList<>(Math.max(text.size(), visitedRuns + 1));
            for (int i = 0; i < visitedRuns; i++) {
                changedText.add(text.get(i));
            }
        }
        if (changedText != null) {
            changedText.add(new StyledRun(style, value));
        }
        visitedRuns++;
        // An empty Optional tells the visit to continue through all runs.
        return Optional.empty();
    }

    private record StyledRun(Style style, String text) {
    }
}
