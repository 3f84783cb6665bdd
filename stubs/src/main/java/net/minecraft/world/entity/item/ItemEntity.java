/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.ItemEntity: a dropped stack in the world with
 * thrower and pickup delay; each tick gives the item its onEntityItemUpdate hook; playerTouch (called by a player's
 * tick) posts ItemEntityPickupEvent.Pre and moves the stack into the inventory.
 */
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity implements TraceableEntity {
    private ItemStack item = ItemStack.EMPTY;
    private UUID thrower;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setThrower(Entity entity) { thrower = entity.getUUID(); }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    /**
     * Vanilla's target-owner check, ItemEntityPickupEvent.Post, and the pickup animation and stat
     * are all skipped here.
     */
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved()) return;
        TriState state = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this)).canPickup();
        if (state == TriState.FALSE || state == TriState.DEFAULT && hasPickUpDelay()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    public Entity getOwner() {
        if (thrower == null) return null;
        Entity owner = level().getPlayerByUUID(thrower);
        if (owner == null) for (Entity e : level().getAllEntities()) if (e.getUUID().equals(thrower)) owner = e;
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        // Vanilla never counts down a delay of 32767 and also discards the item once its age
        // reaches its lifespan, but neither happens here.
        if (pickupDelay > 0) pickupDelay--;
        if (!item.isEmpty() && item.getItem().onEntityItemUpdate(item, this)) return;
        if (item.isEmpty()) discard();
    }
}
