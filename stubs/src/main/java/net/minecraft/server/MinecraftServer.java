/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer: its levels, player list, advancements, tick
 * count and task queue. A host adds levels and calls tickServer (ServerTickEvent.Pre, ticks levels, runs queued
 * tasks, ServerTickEvent.Post).
 */
package net.minecraft.server;

import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<TickTask> tasks = new ConcurrentLinkedQueue<>();
    private final Thread serverThread = Thread.currentThread();
    private final RegistryAccess registryAccess;
    private int tickCount;

    public MinecraftServer(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tell(new TickTask(tickCount, task));
    }

    public void tell(TickTask task) { tasks.add(task); }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) level.tick();
        // In this stub, queued tasks run inside each tick, before ServerTickEvent.Post; Minecraft
        // runs them from its main loop between ticks.
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void runAllTasks() {
        // This stub runs every queued task whatever its tick; Minecraft can hold a task back when
        // no time is left in the tick.
        for (TickTask task; (task = tasks.poll()) != null; ) task.run();
    }
}
