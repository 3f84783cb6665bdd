/*
 * Stand-in for Touhou Little Maid's util.CChessUtil: only isMaid, true when the maid made the last
 * move on the xiangqi board.
 */
package com.github.tartaricacid.touhoulittlemaid.util;

import com.github.tartaricacid.touhoulittlemaid.api.game.ChessData;

public final class CChessUtil {
    private CChessUtil() {}

    public static boolean isMaid(ChessData data) { return data.isLastMoveByMaid(); }
}
