/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.RangedAttribute: an attribute clamped to [min, max].
 */
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue, maxValue;

    /**
     * Vanilla throws when min exceeds max or the default falls outside them, but this constructor
     * does not check.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
