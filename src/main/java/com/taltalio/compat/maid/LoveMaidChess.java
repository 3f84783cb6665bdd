/*
 * Credits a love-progress chess win when a seated maid wins gomoku, xiangqi or chess, at most once
 * per board per round. onFavorability reacts to favorability win events, confirms the win against
 * the board's state through winningGame, and marks the board's persistent data. onNewRound clears
 * that mark so the next win can count again.
 */
package com.taltalio.compat.maid;

import com.taltalio.LoveOrbRegistration;
import com.taltalio.compat.love.LoveProgressEvents;
import com.github.tartaricacid.touhoulittlemaid.api.block.IBoardGameEntityBlock;
import com.github.tartaricacid.touhoulittlemaid.api.game.gomoku.Point;
import com.github.tartaricacid.touhoulittlemaid.api.game.gomoku.Statue;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidGomokuAI;
import com.github.tartaricacid.touhoulittlemaid.entity.favorability.Type;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntitySit;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityCChess;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityGomoku;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityWChess;
import com.github.tartaricacid.touhoulittlemaid.util.CChessUtil;
import com.github.tartaricacid.touhoulittlemaid.util.WChessUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class LoveMaidChess {
    private static final String CREDITED = "taltalio:love_chess_credited";

    private LoveMaidChess() {
    }

    /**
     * Returns quietly unless love orbs are available, the event is one of the three win types, and
     * the maid is alive on the server with her owner online in the same level.
     */
    public static void onFavorability(EntityMaid maid, Type type) {
        if (!LoveOrbRegistration.isAvailable()) {
            return;
        }
        if (type != Type.GOMOKU_WIN && type != Type.CCHESS_WIN && type != Type.WCHESS_WIN) {
            return;
        }
        if (!(maid.level() instanceof ServerLevel) || !maid.isAlive()) {
            return;
        }
        if (!(maid.getOwner() instanceof ServerPlayer player) || player.level() != maid.level()
                || !maid.isOwnedBy(player)) {
            return;
        }
        String game = winningGame(maid, type);
        if (game == null || !(maid.getVehicle() instanceof EntitySit sit)) {
            return;
        }
        BlockEntity blockEntity = maid.level().getBlockEntity(sit.getAssociatedBlockPos());
        // The flag is set and saved before firing the event, so a repeated win event on the same
        // board awards nothing more.
        if (blockEntity == null || blockEntity.getPersistentData().getBoolean(CREDITED)) {
            return;
        }
        blockEntity.getPersistentData().putBoolean(CREDITED, true);
        blockEntity.setChanged();
        LoveProgressEvents.onChessWin(player, maid.getUUID(), game);
    }

    /**
     * Runs unless the level is known to be client-side; a block entity with no level still has its
     * flag cleared.
     */
    public static void onNewRound(BlockEntity blockEntity) {
        if (!LoveOrbRegistration.isAvailable() || blockEntity.getLevel() != null
                && blockEntity.getLevel().isClientSide) {
            return;
        }
        blockEntity.getPersistentData().remove(CREDITED);
        blockEntity.setChanged();
    }

    /**
     * Returns the game name passed to onChessWin, or null. Requires the maid to be the first
     * passenger of a live EntitySit whose block is loaded and holds a board game seated for that
     * very EntitySit, so a win is tied to the board she sits at.
     */
    public static String winningGame(EntityMaid maid, Type type) {
        if (!(maid.level() instanceof ServerLevel level)) {
            return null;
        }
        if (!(maid.getVehicle() instanceof EntitySit sit) || !sit.isAlive()
                || sit.getFirstPassenger() != maid || sit.getAssociatedBlockPos() == null
                || !level.isLoaded(sit.getAssociatedBlockPos())) {
            return null;
        }
        BlockEntity blockEntity = level.getBlockEntity(sit.getAssociatedBlockPos());
        if (!(blockEntity instanceof IBoardGameEntityBlock board)
                || !sit.getUUID().equals(board.getSitId())) {
            return null;
        }

        if (type == Type.GOMOKU_WIN) {
            if (blockEntity instanceof TileEntityGomoku gomoku) {
                Point point = gomoku.getLatestChessPoint();
                // A gomoku win counts when it is the player's turn after the latest stone, that
                // stone has type 1 and lies on the 15×15 grid, and getStatue reports it as WIN;
                // the bounds check runs before the lookup.
                if (gomoku.isPlayerTurn()
                        && point != null && point.type == 1
                        && point.x >= 0 && point.x < 15 && point.y >= 0 && point.y < 15
                        && MaidGomokuAI.getStatue(gomoku.getChessData(), point) == Statue.WIN) {
                    return "gomoku";
                }
            }
            return null;
        }

        if (type == Type.CCHESS_WIN) {
            // Xiangqi and chess need the board to be in checkmate and the data to report both
            // isMaid and isMate.
            if (blockEntity instanceof TileEntityCChess chess
                    && chess.isCheckmate() && CChessUtil.isMaid(chess.getChessData())
                    && chess.getChessData().isMate()) {
                return "xiangqi";
            }
            return null;
        }
        if (type == Type.WCHESS_WIN && blockEntity instanceof TileEntityWChess wChess
                && wChess.isCheckmate() && WChessUtil.isMaid(wChess.getChessData())
                && wChess.getChessData().isMate()) {
            return "chess";
        }
        return null;
    }
}
