/*
 * Stand-in for Touhou Little Maid's api.game.gomoku.Point: a stone on the gomoku board
 * (type 0 = empty, 1 = maid's stone, 2 = player's stone).
 */
package com.github.tartaricacid.touhoulittlemaid.api.game.gomoku;

public class Point {
    public final int x;
    public final int y;
    public final int type;

    public Point(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }
}
