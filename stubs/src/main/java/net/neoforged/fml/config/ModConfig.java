/*
 * Stand-in for FML's net.neoforged.fml.config.ModConfig: one registered config file. load()/reload()
 * read the TOML file under FMLPaths.CONFIGDIR through night-config, correct it against the spec and
 * post ModConfigEvent.Loading/Reloading on the owning mod's bus; unload() posts Unloading.
 */
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Loads, reloads and unloads only when these methods are called; FML also watches config files and
 * reloads one by itself when it changes on disk.
 */
public final class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private CommentedFileConfig data;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Every type, SERVER included, resolves under the config directory here, while FML keeps
     * SERVER configs in each world's serverconfig folder.
     */
    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    public void load() {
        try {
            Files.createDirectories(getFullPath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data = CommentedFileConfig.builder(getFullPath(), TomlFormat.instance()).sync().preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE).build();
        data.load();
        spec.acceptConfig(data);
        container.getEventBus().post(new ModConfigEvent.Loading(this));
    }

    public void reload() {
        data.load();
        spec.acceptConfig(data);
        container.getEventBus().post(new ModConfigEvent.Reloading(this));
    }

    public void unload() {
        container.getEventBus().post(new ModConfigEvent.Unloading(this));
        spec.acceptConfig(null);
        data.close();
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
