/*
 * Stand-in for Touhou Little Maid's entity.item.EntitySit: the invisible seat a maid rides at a
 * game table, remembering the table's block position. TYPE is registered as touhou_little_maid:sit.
 */
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EntitySit extends Entity {
    public static final EntityType<EntitySit> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "sit"), new EntityType<>(EntitySit::new, 0.1F, 0.1F));
    private BlockPos associatedBlockPos;

    public EntitySit(EntityType<? extends EntitySit> type, Level level) {
        super(type, level);
    }

    public EntitySit(Level level, Vec3 pos, BlockPos associatedBlockPos) {
        this(TYPE, level);
        setPos(pos);
        this.associatedBlockPos = associatedBlockPos;
    }

    public BlockPos getAssociatedBlockPos() { return associatedBlockPos; }
}
