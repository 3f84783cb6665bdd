/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.server.ServerAdvancementManager: the loaded advancements by id.
 */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /**
     * Minecraft has no public add here; its data-pack reload fills the map.
     */
    public void add(AdvancementHolder advancement) { advancements.put(advancement.id(), advancement); }
    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
}
