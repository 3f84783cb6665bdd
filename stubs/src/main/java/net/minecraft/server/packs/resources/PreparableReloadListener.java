/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.PreparableReloadListener: something reloaded
 * with resources (the stand-in has no asynchronous reload stages).
 */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
