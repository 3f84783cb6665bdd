/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.server.Bootstrap: bootStrap() initializes the classes whose static
 * fields register the vanilla entries (data components, attributes, entity types, effects, items) in BuiltInRegistries.
 */
package net.minecraft.server;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;

public final class Bootstrap {
    private static volatile boolean done;

    private Bootstrap() {}

    public static void bootStrap() {
        if (done) return;
        done = true;
        for (Class<?> type : List.of(DataComponents.class, Attributes.class, EntityType.class, MobEffects.class, Items.class)) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
