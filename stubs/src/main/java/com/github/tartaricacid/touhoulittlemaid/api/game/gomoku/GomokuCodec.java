/*
 * Stand-in for Touhou Little Maid's api.game.gomoku.GomokuCodec: only its StateData, a saved
 * gomoku position (stones, latest stone, whose turn).
 */
package com.github.tartaricacid.touhoulittlemaid.api.game.gomoku;

public final class GomokuCodec {
    private GomokuCodec() {}

    public record StateData(int[][] chessData, Point latestChessPoint, boolean playerTurn) {}
}
