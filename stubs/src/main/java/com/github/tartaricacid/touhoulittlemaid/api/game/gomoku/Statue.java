/*
 * Stand-in for Touhou Little Maid's api.game.gomoku.Statue: the state of a gomoku game.
 */
package com.github.tartaricacid.touhoulittlemaid.api.game.gomoku;

public enum Statue { IN_PROGRESS, WIN, DRAW }
