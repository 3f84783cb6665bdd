/*
 * Stand-in for Touhou Little Maid's util.WChessUtil: only isMaid, true when the maid made the last
 * move on the chess board.
 */
package com.github.tartaricacid.touhoulittlemaid.util;

import com.github.tartaricacid.touhoulittlemaid.api.game.ChessData;

public final class WChessUtil {
    private WChessUtil() {}

    public static boolean isMaid(ChessData data) { return data.isLastMoveByMaid(); }
}
