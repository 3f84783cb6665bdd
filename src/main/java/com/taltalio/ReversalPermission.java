/*
 * Stores a per-player on/off switch for each blessing's reversal, as booleans keyed by definition
 * id inside a compound under the player's "PlayerPersisted" data. A definition with no stored
 * entry counts as allowed. Every access goes through permissionData, which moves any compound
 * found at the old root location and attaches the compounds it returns, so writes to them are
 * kept.
 */
package com.taltalio;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class ReversalPermission {
    private static final String REVERSAL_PERMISSIONS = "taltalio:reversal_permissions";

    private ReversalPermission() {
    }

    /**
     * Allowed unless an explicit false is stored. A missing key counts as true, which makes new
     * players start with every reversal enabled.
     */
    public static boolean isAllowed(Player player, BlessingDefinitions definition) {
        CompoundTag permissions = permissionData(player);
        return !permissions.contains(definition.id()) || permissions.getBoolean(definition.id());
    }

    public static boolean toggle(Player player, BlessingDefinitions definition) {
        // Flips the current effective state, so the first toggle of a blessing that was never set
        // stores false.
        boolean allowed = !isAllowed(player, definition);
        CompoundTag data = player.getPersistentData();
        CompoundTag permissions = permissionData(player);
        // The permissions compound and PlayerPersisted are put back in place explicitly, so the
        // change is kept even if either was newly created.
        CompoundTag persisted = data.getCompound(Player.PERSISTED_NBT_TAG);
        permissions.putBoolean(definition.id(), allowed);
        persisted.put(REVERSAL_PERMISSIONS, permissions);
        data.put(Player.PERSISTED_NBT_TAG, persisted);
        return allowed;
    }

    public static boolean[] states(Player player) {
        CompoundTag permissions = permissionData(player);
        BlessingDefinitions[] definitions = BlessingDefinitions.values();
        boolean[] states = new boolean[definitions.length];
        for (int i = 0; i < definitions.length; i++) {
            // Uses the same missing-means-allowed rule as isAllowed for every definition, in
            // ordinal order.
            states[i] = !permissions.contains(definitions[i].id()) || permissions.getBoolean(definitions[i].id());
        }
        return states;
    }

    private static CompoundTag permissionData(Player player) {
        CompoundTag data = player.getPersistentData();
        // Reading a compound that is missing gives a new empty tag that is not attached, so the
        // puts below are needed for later writes to persist.
        CompoundTag persisted = data.getCompound(Player.PERSISTED_NBT_TAG);
        if (data.contains(REVERSAL_PERMISSIONS)) {
            // A compound stored at the old root location replaces any nested copy and is then
            // removed from the root, so it is read from only one place afterwards.
            persisted.put(REVERSAL_PERMISSIONS, data.getCompound(REVERSAL_PERMISSIONS));
            data.remove(REVERSAL_PERMISSIONS);
        }
        CompoundTag permissions = persisted.getCompound(REVERSAL_PERMISSIONS);
        // Attaches a permissions compound that was just created, so the tag returned to callers is
        // the one that is saved.
        if (!persisted.contains(REVERSAL_PERMISSIONS, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            persisted.put(REVERSAL_PERMISSIONS, permissions);
        }
        if (!data.contains(Player.PERSISTED_NBT_TAG, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            data.put(Player.PERSISTED_NBT_TAG, persisted);
        }
        return permissions;
    }
}
