/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManager: the resources of loaded packs
 * (nothing is read through it here).
 */
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
