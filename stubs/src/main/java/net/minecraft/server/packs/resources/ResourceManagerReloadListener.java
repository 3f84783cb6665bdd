/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManagerReloadListener: a reload
 * listener run with the resource manager once resources are reloaded.
 */
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
