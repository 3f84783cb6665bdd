/*
 * Stand-in for FML's net.neoforged.fml.loading.FMLPaths: game and config directories, which a host
 * may point elsewhere with set().
 */
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(Path.of(".")), CONFIGDIR(Path.of("config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
