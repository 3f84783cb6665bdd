/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.MoveControl: the wanted position and speed a
 * mob steers to; the base tick turns a MOVE_TO into forward speed.
 */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        if (operation != Operation.JUMPING) operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            // Vanilla also turns the mob toward the wanted position and jumps onto higher blocks,
            // but this only sets forward speed.
            mob.setZza((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        } else {
            mob.setZza(0);
        }
    }

    protected float rotlerp(float from, float to, float maxChange) {
        float delta = ((to - from) % 360 + 540) % 360 - 180;
        return from + Math.max(-maxChange, Math.min(maxChange, delta));
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
