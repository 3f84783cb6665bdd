/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.contents.TranslatableContents: a language key with
 * arguments, resolved through Language.getInstance() on every visit (%s, %1$s and %% are filled in).
 */
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key, fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    public String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    private List<FormattedText> decompose() {
        Language language = Language.getInstance();
        String text = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        Matcher m = FORMAT.matcher(text);
        int end = 0, next = 0;
        while (m.find()) {
            // In this stub, a stray % between placeholders, such as "%5 ", is kept as plain text;
            // Minecraft instead rejects the whole pattern and shows the raw string.
            if (m.start() > end) parts.add(FormattedText.of(text.substring(end, m.start())));
            end = m.end();
            if ("%".equals(m.group(2)) && m.group(1) == null) {
                parts.add(FormattedText.of("%"));
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (!"s".equals(m.group(2)) || index < 0 || index >= args.length) return List.of(FormattedText.of(text));
            Object arg = args[index];
            parts.add(arg instanceof FormattedText f ? f : FormattedText.of(String.valueOf(arg)));
        }
        if (end < text.length()) parts.add(FormattedText.of(text.substring(end)));
        return parts;
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return FormattedText.composite(decompose()).visit(consumer); }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return FormattedText.composite(decompose()).visit(consumer, style);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }
}
