/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LightningBolt: on its first server tick it strikes the
 * entities within 3 blocks (posting NeoForge's EntityStruckByLightningEvent; uncanceled ones get thunderHit), and
 * is gone after a few ticks.
 */
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && level() instanceof ServerLevel level) {
            for (Entity e : level.getEntities(this, getBoundingBox().inflate(3), Entity::isAlive))
                if (!NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(e, this)).isCanceled()) e.thunderHit(level, this);
        }
        if (--life < 0) discard();
    }
}
