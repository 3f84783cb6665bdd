/*
 * Stand-in for FML's net.neoforged.fml.loading.FMLConfig: the default-config folder name.
 */
package net.neoforged.fml.loading;

public final class FMLConfig {
    private FMLConfig() {
    }

    public static String defaultConfigPath() {
        return "defaultconfigs";
    }
}
