/*
 * Stand-in for L2Complements' dev.xkmc.l2complements.content.feature.EntityFeature: entity abilities, each on for an
 * entity while any predicate added to it holds.
 */
package dev.xkmc.l2complements.content.feature;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;

public enum EntityFeature {
    STABLE_BODY, PROJECTILE_REJECT, EXPLOSION_REJECT, FIRE_REJECT, ENVIRONMENTAL_REJECT, MAGIC_REJECT, OWNER_PROTECTION,
    SNOW_WALKER, LAVA_WALKER;

    private final List<Predicate<LivingEntity>> tests = new CopyOnWriteArrayList<>();

    public void add(Predicate<LivingEntity> test) { tests.add(test); }

    public boolean test(LivingEntity entity) { return tests.stream().anyMatch(t -> t.test(entity)); }
}
