/*
 * Stand-in for the position data of Touhou Little Maid's xiangqi and chess tables (the real mod keeps
 * a full position; the taltalio mod only asks who moved last and whether it is checkmate).
 */
package com.github.tartaricacid.touhoulittlemaid.api.game;

public class ChessData {
    private boolean lastMoveByMaid;
    private boolean mate;

    public void move(boolean byMaid, boolean givesMate) {
        lastMoveByMaid = byMaid;
        mate = givesMate;
    }

    public boolean isLastMoveByMaid() { return lastMoveByMaid; }

    public boolean isMate() { return mate; }
}
