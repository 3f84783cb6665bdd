/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Mob: a living entity with navigation, move control and
 * a target (set through NeoForge's LivingChangeTargetEvent); navigation and move control are stepped each tick.
 */
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    private LivingEntity target;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        moveControl = new MoveControl(this);
        navigation = createNavigation(level);
    }

    /**
     * Vanilla returns a GroundPathNavigation here.
     */
    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, level) {}; }

    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }
    public boolean isLeashed() { return leashHolder != null; }
    public void setLeashedTo(Entity holder) { leashHolder = holder; }

    /**
     * Vanilla ticks navigation and move control in serverAiStep, together with goals and look and
     * jump control; here they run alone in aiStep.
     */
    @Override
    protected void aiStep() {
        navigation.tick();
        moveControl.tick();
    }
}
