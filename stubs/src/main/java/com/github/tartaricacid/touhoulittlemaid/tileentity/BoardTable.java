/*
 * Shared part of the stand-ins for Touhou Little Maid's game table block entities: the seat id.
 */
package com.github.tartaricacid.touhoulittlemaid.tileentity;

import com.github.tartaricacid.touhoulittlemaid.api.block.IBoardGameEntityBlock;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps the seat id only in a field; setSitId also marks the block entity changed.
 */
public abstract class BoardTable extends BlockEntity implements IBoardGameEntityBlock {
    private UUID sitId;

    protected BoardTable(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public UUID getSitId() { return sitId; }

    @Override
    public void setSitId(UUID sitId) {
        this.sitId = sitId;
        setChanged();
    }

    public abstract void reset();
}
