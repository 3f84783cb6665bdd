/*
 * Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.shaders.Uniform: a uniform a shader's JSON
 * declares, keeping the last value set; setting a value of the other kind (an int on a float
 * uniform or a float on an int one) fails, as the game's missing value buffer does.
 */
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Uniform extends AbstractUniform {
    private final String name;
    private final IntBuffer intValues;
    private final FloatBuffer floatValues;

    public Uniform(String name, String type) {
        this.name = name;
        boolean isInt = type.equals("int");
        this.intValues = isInt ? IntBuffer.allocate(4) : null;
        this.floatValues = isInt ? null : FloatBuffer.allocate(16);
    }

    public String getName() { return name; }
    public IntBuffer getIntBuffer() { return intValues; }
    public FloatBuffer getFloatBuffer() { return floatValues; }

    @Override
    public void set(float value) {
        if (floatValues == null) throw new IllegalStateException("Uniform " + name + " holds ints");
        floatValues.put(0, value);
    }

    @Override
    public void set(int value) {
        if (intValues == null) throw new IllegalStateException("Uniform " + name + " holds floats");
        intValues.put(0, value);
    }
}
