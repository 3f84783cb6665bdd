/*
 * Decides whether a chat message is a love vow to the maid, a betrayal, or neither, by substring
 * checks on a normalized copy of the text; FORBIDDEN is the shared list of words that outrank the
 * vow.
 */
package com.taltalio.compat.love;

import java.text.Normalizer;
import java.util.List;

public final class LoveVow {
    public enum Result {NONE, PROMISE, BETRAYAL}

    public static final List<String> FORBIDDEN = List.of(
            "不", "讨厌", "恨", "厌恶", "憎恶", "嫌弃", "恶心", "去死",
            "滚", "讨嫌", "烦人", "垃圾", "贱"
    );

    private LoveVow() {
    }

    /**
     * 消息须提到 “女仆”；含任一否定词 → BETRAYAL；含 “我爱你” → PROMISE；否则 → NONE。
     * “不爱” 等虽含 “爱” 但也含否定词，故 BETRAYAL 优先于 PROMISE。
     */
    public static Result classify(String text) {
        // NFKC folds full-width and compatibility forms, and dropping whitespace and format
        // characters keeps spaced or zero-width-split words such as 女 仆 matching.
        String s = Normalizer.normalize(text, Normalizer.Form.NFKC)
                .codePoints().filter(c -> !Character.isWhitespace(c) && Character.getType(c) != Character.FORMAT)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
        if (!s.contains("女仆")) {
            return Result.NONE;
        }
        for (String word : FORBIDDEN) {
            if (s.contains(word)) {
                return Result.BETRAYAL;
            }
        }
        return s.contains("我爱你") ? Result.PROMISE : Result.NONE;
    }
}
