/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.util.RandomSource: a seedable random number source.
 */
package net.minecraft.util;

import java.util.Random;

/**
 * Declares only six methods; the game's RandomSource also has fork, nextLong, nextGaussian and
 * more.
 */
public interface RandomSource {
    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    static RandomSource create() { return create(System.nanoTime()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public void setSeed(long s) { r.setSeed(s); }

            public int nextInt() { return r.nextInt(); }

            public int nextInt(int bound) { return r.nextInt(bound); }

            public float nextFloat() { return r.nextFloat(); }

            public double nextDouble() { return r.nextDouble(); }

            public boolean nextBoolean() { return r.nextBoolean(); }
        };
    }
}
