/*
 * Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.shaders.AbstractUniform: setters are no-ops.
 */
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    public void set(float value) {}
    public void set(int value) {}
}
