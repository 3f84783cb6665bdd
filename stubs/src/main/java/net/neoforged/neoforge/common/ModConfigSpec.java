/*
 * Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: the values a config file
 * defines (path, default, comment, range). Once a night-config file is accepted, missing or invalid
 * (wrong type, out of range) entries are reset to their default, comments are written and the file
 * is saved; get() reads the file's value, falling back to the default while none is valid.
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Reads the file again on every get() with no cache, returns the default rather than throwing when
 * no config is loaded, and keeps entries the spec does not define; NeoForge caches values, throws
 * before loading and removes unknown keys.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<List<String>, String> comments = new LinkedHashMap<>();
    private CommentedFileConfig config;

    public void acceptConfig(CommentedFileConfig config) {
        this.config = config;
        if (config != null && correct(config)) config.save();
    }

    /**
     * An out-of-range number is reset to its default here, while NeoForge clamps it to the nearest
     * bound.
     */
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            if (!value.valid.test(config.get(value.path))) {
                config.set(value.path, value.def);
                changed = true;
            }
        }
        comments.forEach(config::setComment);
        return changed;
    }

    /**
     * With no config accepted this does nothing, while NeoForge refuses to save a value before its
     * config is loaded.
     */
    public void save() {
        if (config != null) config.save();
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> current = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            current.add(name);
            takeComment(List.copyOf(current), null);
            return this;
        }

        /**
         * Popping with nothing pushed fails with IndexOutOfBoundsException here; NeoForge rejects
         * it with IllegalArgumentException.
         */
        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean def) {
            return add(new BooleanValue(spec, path(path), def), null);
        }

        public <T> ConfigValue<T> define(String path, T def) {
            return add(new ConfigValue<>(spec, path(path), def, raw -> def.getClass().isInstance(raw), raw -> (T) raw), null);
        }

        public IntValue defineInRange(String path, int def, int min, int max) {
            return add(new IntValue(spec, path(path), def, min, max), min + " ~ " + max);
        }

        public LongValue defineInRange(String path, long def, long min, long max) {
            return add(new LongValue(spec, path(path), def, min, max), min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double def, double min, double max) {
            return add(new DoubleValue(spec, path(path), def, min, max), min + " ~ " + max);
        }

        public ModConfigSpec build() {
            return spec;
        }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(current);
            path.addAll(Arrays.asList(key.split("\\.")));
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value, String range) {
            spec.values.add(value);
            takeComment(value.getPath(), range == null ? null : "Range: " + range);
            return value;
        }

        private void takeComment(List<String> path, String extra) {
            String text = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            if (text != null) spec.comments.put(path, text);
            comment = null;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final ModConfigSpec spec;
        private final List<String> path;
        private final T def;
        private final Predicate<Object> valid;
        private final Function<Object, T> convert;

        ConfigValue(ModConfigSpec spec, List<String> path, T def, Predicate<Object> valid, Function<Object, T> convert) {
            this.spec = spec;
            this.path = path;
            this.def = def;
            this.valid = valid;
            this.convert = convert;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            Object raw = spec.config == null ? null : spec.config.get(path);
            return valid.test(raw) ? convert.apply(raw) : def;
        }

        public T getDefault() {
            return def;
        }

        public void set(T value) {
            if (spec.config == null) throw new IllegalStateException("Config " + path + " is not loaded");
            spec.config.set(path, value);
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec spec, List<String> path, boolean def) {
            super(spec, path, def, raw -> raw instanceof Boolean, raw -> (Boolean) raw);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ModConfigSpec spec, List<String> path, int def, int min, int max) {
            super(spec, path, def, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max, raw -> ((Number) raw).intValue());
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(ModConfigSpec spec, List<String> path, long def, long min, long max) {
            super(spec, path, def, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max, raw -> ((Number) raw).longValue());
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(ModConfigSpec spec, List<String> path, double def, double min, double max) {
            super(spec, path, def, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    raw -> ((Number) raw).doubleValue());
        }
    }
}
