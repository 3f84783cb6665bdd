/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.FormattedText: text that can be walked as
 * (style, string) runs; a visit stops at the first consumer result that is present.
 */
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface FormattedText {
    FormattedText EMPTY = new FormattedText() {
        public <T> Optional<T> visit(ContentConsumer<T> c) { return Optional.empty(); }

        public <T> Optional<T> visit(StyledContentConsumer<T> c, Style s) { return Optional.empty(); }
    };

    <T> Optional<T> visit(ContentConsumer<T> consumer);

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    static FormattedText of(String text) { return of(text, Style.EMPTY); }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> c) { return c.accept(text); }

            public <T> Optional<T> visit(StyledContentConsumer<T> c, Style s) { return c.accept(style.applyTo(s), text); }
        };
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> c) {
                for (FormattedText p : parts) {
                    Optional<T> r = p.visit(c);
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }

            public <T> Optional<T> visit(StyledContentConsumer<T> c, Style s) {
                for (FormattedText p : parts) {
                    Optional<T> r = p.visit(c, s);
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }
        };
    }

    default String getString() {
        StringBuilder b = new StringBuilder();
        visit(s -> {
            b.append(s);
            return Optional.empty();
        });
        return b.toString();
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
