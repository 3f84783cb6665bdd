/*
 * Stand-in for Touhou Little Maid's tileentity.TileEntityGomoku: a 15x15 gomoku board, its latest
 * stone and whose turn it is.
 */
package com.github.tartaricacid.touhoulittlemaid.tileentity;

import com.github.tartaricacid.touhoulittlemaid.api.game.gomoku.GomokuCodec;
import com.github.tartaricacid.touhoulittlemaid.api.game.gomoku.Point;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Board, latest stone and turn live only in fields; setStateData keeps the given array itself, and
 * reset restores an empty board with the player to move.
 */
public class TileEntityGomoku extends BoardTable {
    public static final BlockEntityType<TileEntityGomoku> TYPE = new BlockEntityType<>(TileEntityGomoku::new);
    private int[][] chessData = new int[15][15];
    private Point latestChessPoint;
    private boolean playerTurn = true;

    public TileEntityGomoku(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public void setChessData(int x, int y, int type) {
        chessData[x][y] = type;
        latestChessPoint = new Point(x, y, type);
        setChanged();
    }

    public int[][] getChessData() { return chessData; }

    public Point getLatestChessPoint() { return latestChessPoint; }

    public boolean isPlayerTurn() { return playerTurn; }

    public void setPlayerTurn(boolean playerTurn) {
        this.playerTurn = playerTurn;
        setChanged();
    }

    public void setStateData(GomokuCodec.StateData data) {
        chessData = data.chessData();
        latestChessPoint = data.latestChessPoint();
        playerTurn = data.playerTurn();
        setChanged();
    }

    @Override
    public void reset() {
        setStateData(new GomokuCodec.StateData(new int[15][15], null, true));
    }
}
