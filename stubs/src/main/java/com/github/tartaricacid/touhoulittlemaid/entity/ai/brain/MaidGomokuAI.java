/*
 * Stand-in for Touhou Little Maid's entity.ai.brain.MaidGomokuAI: only getStatue, which reports WIN
 * when the given stone completes five in a row, DRAW when the board is full, else IN_PROGRESS.
 */
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain;

import com.github.tartaricacid.touhoulittlemaid.api.game.gomoku.Point;
import com.github.tartaricacid.touhoulittlemaid.api.game.gomoku.Statue;

public final class MaidGomokuAI {
    private MaidGomokuAI() {}

    public static Statue getStatue(int[][] chessData, Point point) {
        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] d : directions) {
            int count = 1 + run(chessData, point, d[0], d[1]) + run(chessData, point, -d[0], -d[1]);
            if (count >= 5) return Statue.WIN;
        }
        for (int[] row : chessData) for (int cell : row) if (cell == 0) return Statue.IN_PROGRESS;
        return Statue.DRAW;
    }

    private static int run(int[][] data, Point p, int dx, int dy) {
        int n = 0;
        for (int x = p.x + dx, y = p.y + dy; x >= 0 && x < data.length && y >= 0 && y < data[x].length
                && data[x][y] == p.type; x += dx, y += dy) n++;
        return n;
    }
}
