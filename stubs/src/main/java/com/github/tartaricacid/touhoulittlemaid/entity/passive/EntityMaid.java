/*
 * Stand-in for Touhou Little Maid's entity.passive.EntityMaid: a tamable maid (owner, tame flag,
 * sitting order and pose from TamableAnimal). TYPE is registered as
 * touhou_little_maid:maid with living defaults.
 */
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class EntityMaid extends TamableAnimal {
    public static final EntityType<EntityMaid> TYPE = createType();

    public EntityMaid(EntityType<? extends EntityMaid> type, Level level) {
        super(type, level);
    }

    public EntityMaid(Level level) {
        this(TYPE, level);
    }

    private static EntityType<EntityMaid> createType() {
        EntityType<EntityMaid> type = new EntityType<>(EntityMaid::new, 0.6F, 1.5F);
        type.addLivingDefaults(20.0D, false);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "maid"), type);
    }

    public boolean isMaidInSittingPose() { return isInSittingPose(); }

}
