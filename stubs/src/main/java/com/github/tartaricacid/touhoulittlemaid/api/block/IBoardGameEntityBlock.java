/*
 * Stand-in for Touhou Little Maid's api.block.IBoardGameEntityBlock: a game table that knows the
 * seat (EntitySit) its maid player sits on.
 */
package com.github.tartaricacid.touhoulittlemaid.api.block;

import java.util.UUID;

public interface IBoardGameEntityBlock {
    UUID getSitId();

    void setSitId(UUID sitId);
}
