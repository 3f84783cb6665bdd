/*
 * Stand-in for Touhou Little Maid's entity.favorability.Type: the favorability events (only the
 * board game results the mod checks, plus a loss for contrast).
 */
package com.github.tartaricacid.touhoulittlemaid.entity.favorability;

public enum Type { GOMOKU_WIN, GOMOKU_LOST, CCHESS_WIN, CCHESS_LOST, WCHESS_WIN, WCHESS_LOST }
