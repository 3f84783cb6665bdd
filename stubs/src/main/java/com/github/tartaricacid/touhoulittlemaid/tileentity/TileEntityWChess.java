/*
 * Stand-in for Touhou Little Maid's tileentity.TileEntityWChess: a chess table holding its position
 * data; checkmate is read from that data.
 */
package com.github.tartaricacid.touhoulittlemaid.tileentity;

import com.github.tartaricacid.touhoulittlemaid.api.game.ChessData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityWChess extends BoardTable {
    public static final BlockEntityType<TileEntityWChess> TYPE = new BlockEntityType<>(TileEntityWChess::new);
    private ChessData chessData = new ChessData();

    public TileEntityWChess(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public ChessData getChessData() { return chessData; }

    public boolean isCheckmate() { return chessData.isMate(); }

    @Override
    public void reset() {
        chessData = new ChessData();
        setChanged();
    }
}
