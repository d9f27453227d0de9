/*
 * Runs one fighter of a two-fighter bout by keeping its position, health, a state code and three
 * phase counters, and moving them one tick at a time. updateState advances whichever move the
 * given state code names, changing frameIndex and position; when a move's counter runs out, the
 * counter is zeroed and, for a fighter whose playerIndex is 2 or less, input fields on the shared
 * FightCanvas are cleared. checkHit compares this fighter's reach with the opponent's position for
 * the current move and writes straight into the opponent's health, state and counters, queueing
 * effects on the canvas. setStateFromTable starts a new move only when all three counters are
 * zero, and updateIdle and updateNeutral drop back to idle under the same condition. drawFrame and
 * drawTiled clip one cell of the sprite sheet at the fighter's position.
 */
package selrania;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 角色状态控制：移动、攻击、碰撞、受击等逻辑
public class Fighter {

    // 行为状态常量
    public static final int STATE_IDLE = 0;
    /**
     * Only some state codes have names here; the rest (1, 3, 4, 6, 7, 9, 10, 12, 14, 17, 20 to 22,
     * 42 to 44 and 46) appear as bare numbers in updateState, checkHit and tryStartSpecial, and
     * the tables below supply codes of the same kind to setStateFromTable.
     */
    public static final int STATE_STEP = 2;
    public static final int STATE_GUARD = 5;
    public static final int STATE_ATTACK_LIGHT = 8;
    public static final int STATE_JUMP = 11;
    public static final int STATE_KICK = 13;
    public static final int STATE_SPECIAL_HOLD = 40;
    public static final int STATE_STAGGER = 41;

    // 按键序号到动作状态的映射表
    public static final int[][] moveTable = {{0, 9, 0, 0, 9, 0, 0, 0, 9, 0, 0, 0, 11, 0, 7, 7, 0, 0, 9, 0, 9, 0, 0, 0, 0, 0, 12,
        0, 40, 19, 11, 0, 12, 0, 7, 0, 0, 7, 0, 7, 0, 0, 10, 0, 0, 9, 0, 0, 9, 0, 0, 0, 0, 0, 40, 0, 0, 12, 0, 0, 0,
        10, 40, 0, 9, 0, 9, 0, 9, 0, 0, 0, 0, 9, 0, 0, 0, 19, 0, 0, 0, 7, 0, 9, 0, 12, 0, 0, 0, 0},
        {0, 0, 0, 0, 7, 0, 0, 0, 7, 0, 0, 0, 11, 0, 9, 7, 40, 0, 9, 0, 7, 0, 0, 0, 0, 0, 10, 0, 0, 19, 11, 0, 10, 0,
        9, 0, 0, 7, 0, 7, 0, 0, 12, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 40, 0, 0, 10, 0, 0, 0, 12, 0, 0, 7, 0, 7, 0, 7,
        0, 0, 0, 40, 7, 0, 0, 0, 19, 0, 0, 0, 9, 0, 7, 0, 10, 0, 0, 9, 0}
    };

    /**
     * setStateFromTable reads moveTable rows 0 and 1 for tableIndex 0 and 1, and these three rows
     * for tableIndex 2 to 4 (row tableIndex - 2). An entry is copied straight into state, so 0
     * yields STATE_IDLE, and a code that updateState has no branch for leaves position and frame
     * unchanged.
     */
    public static final int[][] moveTableAlt = {
        {0, 0, 20, 0, 40, 0, 0, 14, 0, 9, 0, 40, 0, 0, 0, 14, 0, 13, 0, 0, 0, 0, 14, 0, 0,
        13, 0, 0, 12, 0, 0, 13, 9, 7, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 10, 0, 11, 0, 14, 0, 13, 0, 0, 0, 0, 0, 9, 14,
        0, 0, 0, 7, 0, 0, 0, 40, 0, 0, 40, 0, 0, 0, 0, 0, 40, 0, 0, 12, 0, 13, 15, 0, 0, 13, 0, 9, 0, 20, 0, 0},
        {0, 0, 0, 14, 40, 0, 0, 14, 0, 9, 0, 40, 0, 0, 0, 0, 40, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0, 0, 9,
        7, 0, 0, 0, 14, 40, 0, 0, 0, 20, 0, 10, 0, 11, 0, 0, 0, 13, 0, 0, 0, 0, 0, 9, 0, 0, 20, 0, 7, 0, 0, 0, 20,
        0, 0, 40, 0, 14, 0, 14, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 13, 0, 9, 0, 0, 0, 0},
        {0, 0, 0, 0, 40, 0, 0, 14, 20, 9, 0, 40, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 40, 0, 13, 0, 0, 0, 12, 0, 40, 0, 9,
        7, 0, 0, 20, 0, 40, 0, 0, 0, 0, 0, 10, 0, 11, 0, 18, 0, 20, 0, 0, 0, 0, 0, 9, 0, 0, 20, 0, 7, 0, 0, 0, 0, 0,
        0, 40, 0, 14, 0, 0, 0, 20, 0, 0, 12, 0, 13, 0, 0, 0, 0, 0, 9, 20, 0, 20, 0}
    };


    int animFrameTick = 0;
    /**
     * posX and posY are the left and bottom of the on-screen cell: the draw methods clip to
     * posX..posX + frameWidth across and posY - frameHeight..posY down. updateState clamps posX to
     * bounds between -25 and 150 that differ by move and side.
     */
    int posX;
    int posY;
    /**
     * Height that jumps, hops, the rush moves and knockdown recoveries with health left snap posY
     * back to when they finish; setupFrames sets 178, or 168 when playerIndex % 3 is 2.
     */
    int groundY;
    int hitCounter = 0;
    int guardTimer = 0;
    /**
     * Horizontal distance per tick for the drifting jumps, states 10 and 12; with 6, a full
     * seven-tick jump moves up to 42 pixels before clamping.
     */
    int moveStep = 6;
    /**
     * Scale of the arcs in states 10, 11, 12, 43 and 44, used as jumpRange >> 2k, so the per-tick
     * step shrinks by a factor of four each phase: 48, 12, 3, 0 for 192.
     */
    int jumpRange = 192;
    int recoverTime = 9;
    int frameBaseSize = 64;
    /**
     * Size of one sprite-sheet cell, from integer division of the sheet size in setupFrames;
     * checkHit also adds frameWidth to posX to find a fighter's far edge.
     */
    int frameWidth;
    int frameHeight;
    /**
     * Cells per sheet row; frameIndex % columnCount and frameIndex / columnCount give the cell's
     * column and row, so this must be nonzero before drawing.
     */
    int columnCount;
    int rowCount;
    /**
     * Counts idle ticks; each time it has reached 4, the next idle call toggles frameIndex between
     * 0 and 1, so the idle frame alternates every four calls.
     */
    int comboStep;
    /**
     * Per-move tick counters: index 0 drives jumps, state 17, the rush moves 20 to 22 and the
     * knockdown arcs; index 1 drives the walks 7 and 9; index 2 drives the dashes, hops, kicks,
     * the hold in state 40 for playerIndex 3 or more, and the staggers. While any is nonzero,
     * setStateFromTable refuses a new state and updateIdle does not return to idle.
     */
    int[] phaseCounters = new int[3];
    /**
     * Cell index into the sprite sheet, counted row by row; each updateState branch sets it from
     * its counter.
     */
    int frameIndex;

    // 角色当前状态
    int health = 150;
    /**
     * Raised by hits of moves 13, 14 and 17 and capped at 80 by the ternary test (78 + 4 gives
     * 80); the rush moves 20 to 22 zero it on contact and again when they end.
     */
    int comboMeter = 0;
    /**
     * Recomputed by updateIdle and updateNeutral as phaseCounters[0] == 0. checkHit reads the
     * opponent's value to choose between a standing hit, which the opponent's inSpecial can block,
     * and a hit that throws the opponent into state 44.
     */
    public boolean canAct = true;
    /**
     * Set on the first tick of a jump in states 10, 11 or 12, but only when the opponent does not
     * already hold it.
     */
    public boolean hasHitOpponent = false;
    public boolean readyFlag = true;

    // 碰撞判定得到的接触类型
    int contactType = 0;
    /**
     * Current move code. Besides setStateFromTable and tryStartSpecial, the opponent's checkHit
     * writes it directly (41, 42, 43, 44 or 46) when a hit lands.
     */
    public int state;
    /**
     * Shared canvas: this class reads isKeyAllowed and stateTimer from it, clears pressedKey,
     * releasedKey and pendingAction, sets keyConsumed, the win counters and actionTimers, and
     * queues icons and attack effects on it.
     */
    FightCanvas game;
    /**
     * playerIndex % 3 picks starting health, groundY and the walk frame formula; playerIndex <= 2
     * decides whether finishing moves clear canvas input and which win counter rises on a
     * knockout; playerIndex / 3 * 3 picks the actionTimers slot (0 for indexes 0 to 2, 3 for
     * indexes 3 to 5).
     */
    int playerIndex;
    /**
     * While this is true on the opponent, checkHit returns at once, so nothing lands on a fighter
     * while it runs rush moves 20 to 22 or while a hit that set the flag is playing out; the
     * staggers and the knockdown recoveries with health left clear it.
     */
    boolean inAttackAnimation;
    /**
     * Guard flag, set in state 40; a standing hit from checkHit on a fighter with it set does no
     * damage and queues effect 3 instead.
     */
    boolean inSpecial;

    /**
     * drawFrame and drawTiled take frameIndex % columnCount, so setupFrames must run before either
     * draws, or the zero columnCount throws ArithmeticException.
     */
    public Fighter(FightCanvas game) {
        this.game = game;
        inAttackAnimation = false;
        readyFlag = true;
        inSpecial = false;
    }

    // 根据动作图尺寸初始化角色的动画参数
    public void setupFrames(int width, int height, int columns, int rows, int frame, int playerIndex) {
        // Integer division sizes one cell: a 512 by 256 sheet with 8 columns and 4 rows gives 64
        // by 64 cells. A playerIndex % 3 of 0 or 1, or a negative remainder, gets 150 health and
        // groundY 178; a remainder of 2 gets 200 and 168.
        frameWidth = width / columns;
        frameHeight = height / rows;
        columnCount = columns;
        rowCount = rows;
        frameIndex = frame;
        this.playerIndex = playerIndex;
        if (playerIndex % 3 <= 1) {
            health = 150;
            comboMeter = 0;
            groundY = 178;
        } else if (playerIndex % 3 == 2) {
            health = 200;
            comboMeter = 0;
            groundY = 168;
        }
    }

    // 回合开始/重置时全部状态回到初始
    public void resetState(int startX) {
        // Places the fighter at y 178 for every matching playerIndex, including remainder 2, whose
        // groundY from setupFrames is 168, so that fighter reaches groundY only when a move snaps
        // it there. A negative playerIndex with remainder -1 or -2 matches neither branch and
        // keeps its old position and health.
        if (playerIndex % 3 == 2) {
            setPosition(startX, 178);
            health = 200;
        } else if (playerIndex % 3 == 1 || playerIndex % 3 == 0) {
            setPosition(startX, 178);
            health = 150;
        }
        // Clearing state, frame and all three counters lets setStateFromTable accept the next move
        // at once, and clearing inAttackAnimation and inSpecial lets checkHit land unblocked hits
        // on this fighter again.
        state = STATE_IDLE;
        frameIndex = 0;
        resetCounters();
        inAttackAnimation = false;
        readyFlag = true;
        inSpecial = false;
    }

    // 设置战斗坐标
    public void setPosition(int newX, int newY) {
        posX = newX;
        posY = newY;
    }

    // 状态切换产生的位移、跳跃、攻击效果逻辑
    public void updateState(int newState, int side, Fighter opponent) {
        // Works on local copies px and py and writes them back through setPosition only at the
        // end, so icons queued to the canvas within this call still use the old posX and posY,
        // while pushes applied to opponent.posX take effect at once.
        int px = posX;
        int py = posY;
        // state takes newState before the branch runs, so branches that finish a move can set it
        // back to STATE_IDLE; a code with no branch here only changes state and position stays
        // put.
        state = newState;
        if (newState == STATE_IDLE) {
            if (comboStep == 4) {
                frameIndex = frameIndex == 0 ? 1 : 0;
                comboStep = 0;
            }
            comboStep++;
        } else if (newState == STATE_JUMP) {
            // On the first tick of jump 11 this fighter claims hasHitOpponent unless the opponent
            // already has it; later ticks leave it alone.
            if (!opponent.hasHitOpponent && phaseCounters[0] == 0) {
                hasHitOpponent = true;
            }
            frameIndex = 8;
            if (phaseCounters[0] <= 3) {
                // The shift amount is 2 * (phase + 1), because * binds tighter than >>. With
                // jumpRange 192 the rise per tick is 48, 12, 3, 0 for phases 0 to 3. The next
                // branch then falls 3, 12, 48 for phases 4 to 6, so the arc returns to its start
                // height before the end of the jump snaps y to groundY.
                py -= jumpRange >> 2 * (phaseCounters[0] + 1);
            } else if (phaseCounters[0] >= 4) {
                py += jumpRange >> 2 * (7 - phaseCounters[0]);
            }
            // Seven ticks, phases 0 to 6: the counter reaches 7 on the last one and the block
            // below zeroes it and snaps y to groundY, so a jump that began at a y other than
            // groundY still lands on groundY.
            phaseCounters[0]++;

            if (phaseCounters[0] >= 7) {
                frameIndex = 0;
                phaseCounters[0] = 0;
                py = groundY;

                // Only fighters with playerIndex 2 or less release the canvas input fields
                // pressedKey, releasedKey and pendingAction when the move ends.
                if (playerIndex <= 2) {
                    // pressedKey is cleared only when isKeyAllowed(2) returns true, while
                    // releasedKey is cleared unconditionally; pendingAction survives only if it
                    // equals ACTION_JUMP_ATTACK.
                    if (game.isKeyAllowed(2)) {
                        game.pressedKey = 0;
                    }
                    game.releasedKey = 0;

                    if (game.pendingAction != FightCanvas.ACTION_JUMP_ATTACK) {
                        game.pendingAction = 0;
                    }
                }
            }

        } else if (newState == 10) {
            // Jump 10 follows the same seven-tick arc as jump 11 but drifts moveStep per tick
            // toward smaller x, clamped at -10 on side 0 and -25 on side 1. Example on side 1 with
            // moveStep 6 from x 0: -6, -12, -18, -24, then held at -25.
            if (!opponent.hasHitOpponent && phaseCounters[0] == 0) {
                hasHitOpponent = true;
            }

            frameIndex = 8;

            if (phaseCounters[0] <= 3) {
                py -= jumpRange >> 2 * (phaseCounters[0] + 1);
                if (side == 0) {
                    // On side 0, contactType 6 stops the drift; on side 1 during the descent,
                    // contactType 2 (set when landing over an idle opponent, see checkHit) moves x
                    // 5 the other way instead.
                    if (contactType != 6) {
                        px = px - moveStep > -10 ? px - moveStep : -10;
                    }
                } else if (side == 1) {
                    px = px - moveStep > -25 ? px - moveStep : -25;
                }
            } else if (phaseCounters[0] >= 4) {
                py += jumpRange >> 2 * (7 - phaseCounters[0]);
                if (side == 0) {
                    if (contactType != 6) {
                        px = px - moveStep > -10 ? px - moveStep : -10;
                    }
                } else if (side == 1) {
                    if (contactType != 2) {
                        px = px - moveStep > -25 ? px - moveStep : -25;
                    } else {
                        px += 5;
                    }
                }
            }
            phaseCounters[0]++;

            if (phaseCounters[0] >= 7) {
                frameIndex = 0;
                phaseCounters[0] = 0;
                py = groundY;

                // Same input release as jump 11, but keyed to isKeyAllowed(1) and keeping
                // pendingAction only when it is ACTION_JUMP_LEFT_ATTACK.
                if (playerIndex <= 2) {
                    if (game.isKeyAllowed(1)) {
                        game.pressedKey = 0;
                    }
                    game.releasedKey = 0;

                    if (game.pendingAction != FightCanvas.ACTION_JUMP_LEFT_ATTACK) {
                        game.pendingAction = 0;
                    }
                }
            }
        } else if (newState == 12) {
            // Mirror of jump 10: drift toward larger x, clamped at 120 on side 1 and 150 on side
            // 0, stopped on side 1 by contactType 6 and reversed by 5 on the side-0 descent when
            // contactType is 2; the end releases input through isKeyAllowed(3) and
            // ACTION_JUMP_RIGHT_ATTACK.
            if (!opponent.hasHitOpponent && phaseCounters[0] == 0) {
                hasHitOpponent = true;
            }

            frameIndex = 8;

            if (phaseCounters[0] <= 3) {
                py -= jumpRange >> 2 * (phaseCounters[0] + 1);
                if (side == 1) {
                    if (contactType != 6) {
                        px = px + moveStep < 120 ? px + moveStep : 120;
                    }
                } else if (side == 0) {
                    px = px + moveStep < 150 ? px + moveStep : 150;
                }
            } else if (phaseCounters[0] >= 4) {
                py += jumpRange >> 2 * (7 - phaseCounters[0]);
                if (side == 1) {
                    if (contactType != 6) {
                        px = px + moveStep < 120 ? px + moveStep : 120;
                    }
                } else if (side == 0) {
                    if (contactType != 2) {
                        px = px + moveStep < 150 ? px + moveStep : 150;
                    } else {
                        px -= 5;
                    }
                }
            }
            phaseCounters[0]++;

            if (phaseCounters[0] >= 7) {
                frameIndex = 0;
                phaseCounters[0] = 0;
                py = groundY;

                if (playerIndex <= 2) {
                    if (game.isKeyAllowed(3)) {
                        game.pressedKey = 0;
                    }
                    game.releasedKey = 0;

                    if (game.pendingAction != FightCanvas.ACTION_JUMP_RIGHT_ATTACK) {
                        game.pendingAction = 0;
                    }
                }
            }
        } else if (newState == 7) {
            // Walk toward smaller x, 4 per tick for seven ticks counted in phaseCounters[1]. The
            // frame comes from the counter: remainder 0 gives 1, 1, 2, 2, 3, 3, 4 over phases 0 to
            // 6, the other remainders give 0, 0, 1, 1, 2, 2, 0, and the end sets frame 1.
            if (playerIndex % 3 == 0) {
                frameIndex = phaseCounters[1] / 2 + 1;
            } else if (playerIndex % 3 >= 1) {
                frameIndex = phaseCounters[1] / 2 % 3;
            }
            if (side == 0) {
                if (contactType != 6) {
                    px = px - 4 > -10 ? px - 4 : -10;
                }
            } else if (side == 1) {
                // contactType 1 halves the step to 2 and moves opponent.posX the same 2, clamped
                // at -10, so both fighters shift together; the push is written to the opponent
                // directly, not through px.
                if (contactType != 1) {
                    px = px - 4 > -25 ? px - 4 : -25;
                } else if (contactType == 1) {
                    px = px - 2 > -25 ? px - 2 : -25;
                    opponent.posX = opponent.posX - 2 > -10 ? opponent.posX - 2 : -10;
                }
            }
            phaseCounters[1]++;
            if (phaseCounters[1] >= 7) {
                frameIndex = 1;
                phaseCounters[1] = 0;

                // For playerIndex 2 or less, pressedKey is cleared only when isKeyAllowed(4) is
                // true, and releasedKey is cleared unconditionally.
                if (playerIndex <= 2) {
                    if (game.isKeyAllowed(4)) {
                        game.pressedKey = 0;
                    }
                    game.releasedKey = 0;
                }

            }
        } else if (newState == 9) {
            // Mirror of walk 7 toward larger x, clamped at 120 on side 1 and 150 on side 0, with
            // the contactType 1 push moving the opponent up to 110; its end tests only
            // isKeyAllowed(6) and leaves releasedKey as it is.
            if (playerIndex % 3 == 0) {
                frameIndex = phaseCounters[1] / 2 + 1;
            } else if (playerIndex % 3 >= 1) {
                frameIndex = phaseCounters[1] / 2 % 3;
            }
            if (side == 1) {
                if (contactType != 6) {
                    px = px + 4 < 120 ? px + 4 : 120;
                }
            } else if (side == 0) {
                if (contactType != 1) {
                    px = px + 4 < 150 ? px + 4 : 150;
                } else if (contactType == 1) {
                    px = px + 2 < 150 ? px + 2 : 150;
                    opponent.posX = opponent.posX + 2 < 110 ? opponent.posX + 2 : 110;
                }
            }
            phaseCounters[1]++;
            if (phaseCounters[1] >= 7) {
                frameIndex = 1;
                phaseCounters[1] = 0;
                if (playerIndex <= 2) {
                    if (game.isKeyAllowed(6)) {
                        game.pressedKey = 0;
                    }
                }
            }
        } else if (newState == 1) {
            // Dash: 8 per tick toward smaller x for five ticks on phaseCounters[2], at most 40 in
            // all (100 becomes 60), clamped at -25; the end clears pressedKey and pendingAction
            // without asking isKeyAllowed.
            frameIndex = 12;
            px = px - 8 > -25 ? px - 8 : -25;
            phaseCounters[2]++;
            if (phaseCounters[2] >= 5) {
                frameIndex = 1;
                phaseCounters[2] = 0;

                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }

        } else if (newState == 3) {
            // Mirror dash toward larger x, clamped at 150, with the same five-tick count and input
            // release.
            frameIndex = 12;
            px = px + 8 < 150 ? px + 8 : 150;
            phaseCounters[2]++;
            if (phaseCounters[2] >= 5) {
                frameIndex = 1;
                phaseCounters[2] = 0;

                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }
        } else if (newState == 4) {
            // Hop: y is unchanged on tick 0, rises 12 on tick 1 and drops 8 on tick 2, then tick 3
            // snaps to groundY; x moves 12 per tick, 48 over the four ticks, clamped at -10, and
            // recoverTime is set back to 9 at the end.
            frameIndex = 1;

            if (phaseCounters[2] == 1) {
                py -= 12;
            } else if (phaseCounters[2] == 2) {
                py += 8;
            }

            px = px - 12 > -10 ? px - 12 : -10;
            phaseCounters[2]++;
            if (phaseCounters[2] >= 4) {
                py = groundY;
                frameIndex = 0;
                recoverTime = 9;
                phaseCounters[2] = 0;

                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }

        } else if (newState == 6) {
            // Mirror hop toward larger x, clamped at 120.
            frameIndex = 1;

            if (phaseCounters[2] == 1) {
                py -= 12;
            } else if (phaseCounters[2] == 2) {
                py += 8;
            }

            px = px + 12 < 120 ? px + 12 : 120;
            phaseCounters[2]++;
            if (phaseCounters[2] >= 4) {
                py = groundY;
                frameIndex = 0;
                recoverTime = 9;
                phaseCounters[2] = 0;

                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }
        } else if (newState == STATE_KICK) {
            // Kick: frame 4 on the first tick and 5 after, for each remainder 0 to 2, over three
            // ticks on phaseCounters[2]. Once checkHit has set contactType 3, the fighter slides 2
            // per tick the other way from its usual step (side 0 toward smaller x while above -10,
            // side 1 toward larger x while below 110); otherwise it steps 2 with the usual clamps.
            if (playerIndex % 3 == 0) {
                frameIndex = phaseCounters[2] < 1 ? 4 : 5;
            } else if (playerIndex % 3 == 1) {
                frameIndex = phaseCounters[2] < 1 ? 4 : 5;
            } else if (playerIndex % 3 == 2) {
                frameIndex = phaseCounters[2] < 1 ? 4 : 5;
            }
            if (contactType == 3) {
                if (side == 0 && px > -10) {
                    px -= 2;
                } else if (side == 1 && px < 110) {
                    px += 2;
                }
            } else if (phaseCounters[2] <= 3) {
                if (side == 0) {
                    px = px + 2 < 150 ? px + 2 : 150;
                } else if (side == 1) {
                    px = px - 2 > -25 ? px - 2 : -25;
                }
            }
            phaseCounters[2]++;
            if (phaseCounters[2] >= 3) {
                phaseCounters[2] = 0;
                frameIndex = 0;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                }
            }
        } else if (newState == 14) {
            // Second kick: frame 6 then 7, switching from phase 2 (phase 1 for remainder 2), over
            // six ticks; at phase 5 the frame is left as it was. The slide on contactType 3
            // matches the kick above, and without contact the step is 1 per tick during phases 0
            // to 3.
            if (phaseCounters[2] <= 4) {
                if (playerIndex % 3 == 0) {
                    frameIndex = phaseCounters[2] >= 2 ? 7 : 6;
                } else if (playerIndex % 3 == 1) {
                    frameIndex = phaseCounters[2] >= 2 ? 7 : 6;
                } else if (playerIndex % 3 == 2) {
                    frameIndex = phaseCounters[2] >= 1 ? 7 : 6;
                }
            }
            if (contactType == 3) {
                if (side == 0 && px > -10) {
                    px -= 2;
                } else if (side == 1 && px < 110) {
                    px += 2;
                }
            } else if (phaseCounters[2] <= 3) {
                if (side == 0) {
                    px = px + 1 < 150 ? px + 1 : 150;
                } else if (side == 1) {
                    px = px - 1 > -25 ? px - 1 : -25;
                }
            }
            phaseCounters[2]++;
            if (phaseCounters[2] >= 6) {
                frameIndex = 0;
                phaseCounters[2] = 0;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                }
            }
        } else if (newState == 17) {
            // Holds frame 9 without advancing any counter, so state 17 lasts until something else
            // sets state; pendingAction is cleared on each call while phaseCounters[0] is 0.
            frameIndex = 9;
            if (phaseCounters[0] == 0 && playerIndex <= 2) {
                game.pendingAction = 0;
            }
        } else if (newState == 20) {
            // Rush 20 lasts 34 ticks on phaseCounters[0] and keeps inAttackAnimation set, so
            // checkHit leaves this fighter alone. Phases 0 to 19 bounce twice: with tmp = phase %
            // 10, the frame runs 4, 4, 5, 5, 5, 6, 6, 7, 7, 7, y sits 0, 2, 4, 6, 8, 8, 6, 4, 2, 0
            // above groundY, and x advances 4 per tick.
            inAttackAnimation = true;
            if (phaseCounters[0] >= 0 && phaseCounters[0] <= 19) {
                int tmp = phaseCounters[0] % 10;
                if (tmp == 0 || tmp == 1) {
                    frameIndex = 4;
                } else if (tmp >= 2 && tmp <= 4) {
                    frameIndex = 5;
                } else if (tmp == 5 || tmp == 6) {
                    frameIndex = 6;
                } else if (tmp >= 7 || tmp <= 9) {
                    frameIndex = 7;
                }
                if (tmp <= 4) {
                    py = groundY - tmp * 2;
                } else if (tmp >= 5) {
                    py = groundY - (9 - tmp) * 2;
                }

                if (side == 0) {
                    px = px + 4 < 150 ? px + 4 : 150;
                } else if (side == 1) {
                    px = px - 4 > -25 ? px - 4 : -25;
                }
            } else if (phaseCounters[0] >= 20 && phaseCounters[0] <= 25) {
                // Phases 20 to 25 hold frame 12 in place. Phases 26 to 29 rise with frame 13 to
                // 18, 27, 36 and 45 above groundY, and phases 30 to 33 descend with frame 8
                // through 27, 18, 9 and 0.
                frameIndex = 12;
            } else if (phaseCounters[0] >= 26 && phaseCounters[0] <= 29) {
                frameIndex = 13;
                if (side == 0) {
                    px = px + 4 < 150 ? px + 4 : 150;
                } else if (side == 1) {
                    px = px - 4 > -25 ? px - 4 : -25;
                }
                py = groundY - (phaseCounters[0] - 24) * 9;
            } else if (phaseCounters[0] >= 30 && phaseCounters[0] <= 33) {
                frameIndex = 8;
                py = groundY - (33 - phaseCounters[0]) * 9;
            }
            phaseCounters[0]++;
            // At 34 the rush ends: counter, frame, combo meter and y are reset, state returns to
            // idle, and queueIcon(-1, 0, 0) is sent to the canvas.
            if (phaseCounters[0] >= 34) {
                inAttackAnimation = false;
                frameIndex = 0;
                phaseCounters[0] = 0;
                py = groundY;
                comboMeter = 0;
                state = STATE_IDLE;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
                state = STATE_IDLE;
                game.queueIcon(-1, 0, 0);
            }
        } else if (newState == 21) {
            // Rush 21 lasts 31 ticks: frame 8 for phases 0 to 3, frame 9 for phases 4 and 5 with y
            // 0 and 8 above groundY and an unclamped 4-pixel step, then frame 12 for phases 6 to
            // 30, with y spending three ticks at 24 above ground and three at 28, in turn. Each
            // tick in that window queues icon 5 (side 0, 18 left of posX) or icon 6 (side 1, 15
            // right of posX), 16 pixels lower than posY.
            inAttackAnimation = true;
            if (phaseCounters[0] <= 3) {
                frameIndex = 8;
            } else if (phaseCounters[0] == 4 || phaseCounters[0] == 5) {
                frameIndex = 9;
                py = groundY - (phaseCounters[0] - 4) * 8;
                if (side == 0) {
                    px = px + 4;
                } else if (side == 1) {
                    px = px - 4;
                }
            } else if (phaseCounters[0] >= 6 && phaseCounters[0] <= 30) {
                frameIndex = 12;
                int tmp = (phaseCounters[0] - 6) % 6;
                if (tmp >= 0 && tmp <= 2) {
                    py = groundY - 24;
                } else if (tmp >= 3 && tmp <= 5) {
                    py = groundY - 28;
                }
                if (side == 0) {
                    game.queueIcon(5 + side, posX - 18, posY + 16);
                } else if (side == 1) {
                    game.queueIcon(5 + side, posX + 15, posY + 16);
                }
            }

            phaseCounters[0]++;
            if (phaseCounters[0] >= 31) {
                frameIndex = 1;
                phaseCounters[0] = 0;
                inAttackAnimation = false;
                state = STATE_IDLE;
                comboMeter = 0;
                py = groundY;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }
        } else if (newState == 22) {
            // State 22 runs the same 31-tick sequence as state 21; the two differ only in what
            // checkHit does for them.
            inAttackAnimation = true;
            if (phaseCounters[0] <= 3) {
                frameIndex = 8;
            } else if (phaseCounters[0] == 4 || phaseCounters[0] == 5) {
                frameIndex = 9;
                py = groundY - (phaseCounters[0] - 4) * 8;
                if (side == 0) {
                    px = px + 4;
                } else if (side == 1) {
                    px = px - 4;
                }
            } else if (phaseCounters[0] >= 6 && phaseCounters[0] <= 30) {
                frameIndex = 12;
                int tmp = (phaseCounters[0] - 6) % 6;
                if (tmp >= 0 && tmp <= 2) {
                    py = groundY - 24;
                } else if (tmp >= 3 && tmp <= 5) {
                    py = groundY - 28;
                }
                if (side == 0) {
                    game.queueIcon(5 + side, posX - 18, posY + 16);
                } else if (side == 1) {
                    game.queueIcon(5 + side, posX + 15, posY + 16);
                }
            }
            phaseCounters[0]++;
            if (phaseCounters[0] >= 31) {
                frameIndex = 1;
                phaseCounters[0] = 0;
                inAttackAnimation = false;
                state = STATE_IDLE;
                comboMeter = 0;
                py = groundY;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }
        } else if (newState == STATE_SPECIAL_HOLD) {
            // Hold: frame 15 with inSpecial set, so standing hits are blocked. A fighter with
            // playerIndex 3 or more leaves after 20 ticks on phaseCounters[2]; one with
            // playerIndex 2 or less stays until isKeyAllowed(4) on side 0 or isKeyAllowed(6) on
            // side 1 returns true, which also clears pressedKey.
            inSpecial = true;
            frameIndex = 15;
            if (playerIndex >= 3) {
                phaseCounters[2]++;
                if (phaseCounters[2] >= 20) {
                    phaseCounters[2] = 0;
                    frameIndex = 0;
                    inSpecial = false;
                    state = STATE_IDLE;
                }
            } else if (playerIndex <= 2) {
                if (side == 0) {
                    if (game.isKeyAllowed(4)) {
                        game.pressedKey = 0;
                        frameIndex = 0;
                        inSpecial = false;
                        state = STATE_IDLE;
                    }
                } else if (side == 1) {
                    if (game.isKeyAllowed(6)) {
                        game.pressedKey = 0;
                        frameIndex = 0;
                        inSpecial = false;
                        state = STATE_IDLE;
                    }
                }
            }
        } else if (newState == STATE_STAGGER) {
            // Stagger: pushed 1 per tick toward larger x on side 1 (clamp 120) or smaller x on
            // side 0 (clamp -10) for three ticks, with contactType cleared from the second tick
            // on. The end clears inAttackAnimation, so checkHit can land on this fighter again.
            frameIndex = 14;
            if (side == 1) {
                px = px + 1 < 120 ? px + 1 : 120;
            } else if (side == 0) {
                px = px - 1 > -10 ? px - 1 : -10;
            }
            if (phaseCounters[2] >= 1) {
                contactType = 0;
            }
            phaseCounters[2]++;
            if (phaseCounters[2] >= 3) {
                resetCounters();
                inAttackAnimation = false;
                state = STATE_IDLE;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }
        } else if (newState == 42) {
            // Heavier stagger: 2 per tick for five ticks, 10 pixels in all, without touching
            // contactType.
            frameIndex = 14;
            if (side == 1) {
                px = px + 2 < 120 ? px + 2 : 120;
            } else if (side == 0) {
                px = px - 2 > -10 ? px - 2 : -10;
            }
            phaseCounters[2]++;
            if (phaseCounters[2] >= 5) {
                resetCounters();
                inAttackAnimation = false;
                state = STATE_IDLE;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }
        } else if (newState == 43) {
            // Knockdown arc over 18 ticks: phases 0 to 2 hold frame 14; 3 to 6 rise 48, 12, 3, 0
            // for jumpRange 192; 7 to 9 fall 3, 12, 48; phase 10 changes nothing; and 11 to 17 lie
            // at frame 11 with y fixed at 185 rather than groundY. x drifts 2 per tick during the
            // rise and fall.
            if (phaseCounters[0] <= 2) {
                frameIndex = 14;
            } else if (phaseCounters[0] >= 3 && phaseCounters[0] <= 6) {
                frameIndex = 14;
                py -= jumpRange >> 2 * (phaseCounters[0] - 2);
                if (side == 1) {
                    px = px + 2 < 120 ? px + 2 : 120;
                } else if (side == 0) {
                    px = px - 2 > -10 ? px - 2 : -10;
                }
            } else if (phaseCounters[0] >= 7 && phaseCounters[0] <= 9) {
                frameIndex = 10;
                py += jumpRange >> 2 * (10 - phaseCounters[0]);
                if (side == 1) {
                    px = px + 2 < 120 ? px + 2 : 120;
                } else if (side == 0) {
                    px = px - 2 > -10 ? px - 2 : -10;
                }

            } else if (phaseCounters[0] >= 11 && phaseCounters[0] <= 17) {
                frameIndex = 11;
                py = 185;
            }
            phaseCounters[0]++;

            if (phaseCounters[0] >= 18) {
                // With health left, the fighter stands up at groundY. Otherwise the canvas win
                // counters change (playerIndex 2 or less: opponentWins + 2 and playerWins - 1; 3
                // or more: opponentWins - 1 and playerWins + 2) and stateTimer becomes 26, which
                // makes updateIdle set keyConsumed; y stays at 185 and inAttackAnimation stays
                // true.
                if (health > 0) {
                    inAttackAnimation = false;
                    frameIndex = 0;
                    py = groundY;
                } else if (health <= 0) {
                    if (playerIndex <= 2) {
                        game.opponentWins += 2;
                        game.playerWins -= 1;
                    } else if (playerIndex >= 3) {
                        game.opponentWins -= 1;
                        game.playerWins += 2;
                    }
                    game.stateTimer = 26;
                }
                resetCounters();
                state = STATE_IDLE;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }
        } else if (newState == 44) {
            // Same arc as 43 without the opening hold; phases 0 to 2 and 10 change nothing.
            // checkHit mostly enters it with phaseCounters[0] at 4, so the fighter rises only 12 +
            // 3 + 0 = 15 but falls 3 + 12 + 48 = 63, ending 48 lower before phases 11 to 17 fix y
            // at 185; entered at 3, as by the move 21 finisher, rise and fall both come to 63.
            if (phaseCounters[0] >= 3 && phaseCounters[0] <= 6) {
                frameIndex = 14;
                py -= jumpRange >> 2 * (phaseCounters[0] - 2);
                if (side == 1) {
                    px = px + 2 < 120 ? px + 2 : 120;
                } else if (side == 0) {
                    px = px - 2 > -10 ? px - 2 : -10;
                }
            } else if (phaseCounters[0] >= 7 && phaseCounters[0] <= 9) {
                frameIndex = 10;
                py += jumpRange >> 2 * (10 - phaseCounters[0]);
                if (side == 1) {
                    px = px + 2 < 120 ? px + 2 : 120;
                } else if (side == 0) {
                    px = px - 2 > -10 ? px - 2 : -10;
                }
            } else if (phaseCounters[0] >= 11 && phaseCounters[0] <= 17) {
                frameIndex = 11;
                py = 185;
            }
            phaseCounters[0]++;
            if (phaseCounters[0] >= 18) {
                if (health > 0) {
                    inAttackAnimation = false;
                    frameIndex = 0;
                    py = groundY;
                    state = STATE_IDLE;
                } else if (health <= 0) {
                    // Unlike 43, a knockout here also sets frame 11; the state still returns to
                    // idle right after.
                    frameIndex = 11;
                    if (playerIndex <= 2) {
                        game.opponentWins += 2;
                        game.playerWins -= 1;
                    } else if (playerIndex >= 3) {
                        game.opponentWins -= 1;
                        game.playerWins += 2;
                    }
                    game.stateTimer = 26;
                }
                resetCounters();
                state = STATE_IDLE;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }
        } else if (newState == 46) {
            // Final knockdown: the same phase layout as 43 but scaled from 128 (rise 32, 8, 2, 0
            // and fall 2, 8, 32) and drifting 6 per tick. It does not check health: reaching 18
            // ticks always updates the win counters and sets stateTimer to 26.
            if (phaseCounters[0] <= 2) {
                frameIndex = 14;
            } else if (phaseCounters[0] >= 3 && phaseCounters[0] <= 6) {
                frameIndex = 14;
                py -= 128 >> 2 * (phaseCounters[0] - 2);
                if (side == 1) {
                    px = px + 6 < 120 ? px + 6 : 120;
                } else if (side == 0) {
                    px = px - 6 > -10 ? px - 6 : -10;
                }
            } else if (phaseCounters[0] >= 7 && phaseCounters[0] <= 9) {
                frameIndex = 10;
                py += 128 >> 2 * (10 - phaseCounters[0]);
                if (side == 1) {
                    px = px + 6 < 120 ? px + 6 : 120;
                } else if (side == 0) {
                    px = px - 6 > -10 ? px - 6 : -10;
                }
            } else if (phaseCounters[0] >= 11 && phaseCounters[0] <= 17) {
                frameIndex = 11;
                py = 185;
            }
            phaseCounters[0]++;
            if (phaseCounters[0] >= 18) {
                frameIndex = 11;
                if (playerIndex <= 2) {
                    game.opponentWins += 2;
                    game.playerWins -= 1;
                } else if (playerIndex >= 3) {
                    game.opponentWins -= 1;
                    game.playerWins += 2;
                }
                game.stateTimer = 26;

                resetCounters();
                state = STATE_IDLE;
                if (playerIndex <= 2) {
                    game.pressedKey = 0;
                    game.pendingAction = 0;
                }
            }

        }
        // The only write of this fighter's own position in this method; within it, the opponent's
        // position is pushed directly only in walks 7 and 9.
        setPosition(px, py);
    }


    /**
     * canAct mirrors phaseCounters[0] being zero, for the opponent's checkHit to read.
     */
    public void updateIdle(Fighter opponent, int side) {
        if (phaseCounters[0] == 0) {
            canAct = true;
        } else {
            canAct = false;
        }

        // keyConsumed is false only while counters 0 and 2 are both zero and stateTimer is below
        // 26; otherwise it is true and phaseCounters[1] is zeroed, which restarts any walk count.
        if (phaseCounters[0] == 0 && phaseCounters[2] == 0 && game.stateTimer < 26) {
            game.keyConsumed = false;

        } else if (phaseCounters[0] != 0 || phaseCounters[2] != 0 || game.stateTimer >= 26) {
            game.keyConsumed = true;
            phaseCounters[1] = 0;
        }

        // The return to idle requires pressedKey released and all three counters at zero.
        if (game.pressedKey == 0
                && phaseCounters[0] == 0
                && phaseCounters[1] == 0
                && phaseCounters[2] == 0) {
            // updateState(STATE_IDLE) advances the idle frame toggle; contactType is then cleared
            // so the next move does not start with an old contact.
            updateState(STATE_IDLE, side, opponent);

            contactType = 0;
            state = STATE_IDLE;
        }
    }

    /**
     * This does the same upkeep as updateIdle but leaves keyConsumed and pressedKey alone. A
     * fighter with health 0 or less is never returned to idle here.
     */
    public void updateNeutral(Fighter opponent, int side) {
        if (phaseCounters[0] == 0) {
            canAct = true;
        } else {
            canAct = false;
        }
        if (phaseCounters[0] != 0 || phaseCounters[2] != 0) {
            phaseCounters[1] = 0;
        }
        if (phaseCounters[0] == 0
                && phaseCounters[1] == 0
                && phaseCounters[2] == 0
                && health > 0) {
            updateState(STATE_IDLE, side, opponent);
            contactType = 0;
            state = STATE_IDLE;
        }
    }

    // 相对移动
    public void setPositionRelative(int offset, int adjust, int base) {
        // x moves by -offset: a negative offset moves right with x held at 110 at most, a positive
        // one moves left with x held at -10 at least, and 0 leaves x unclamped. A nonzero adjust
        // sets y to groundY - base + adjust (178 - 20 + 5 = 163); adjust 0 keeps y.
        int newX = posX - offset;
        int newY = posY;
        if (offset < 0) {
            newX = newX <= 110 ? newX : 110;
        } else if (offset > 0) {
            newX = newX >= -10 ? newX : -10;
        }
        if (adjust != 0) {
            newY = groundY - base + adjust;
        }
        setPosition(newX, newY);
    }

    /**
     * Shifts the whole sheet left by the cell's column times frameWidth and down by its row times
     * frameHeight, then clips to the frameWidth by frameHeight box whose bottom-left is (posX,
     * posY). Example: frameIndex 10 with 8 columns of 64 pixels puts the sheet at posX - 128.
     */
    public void drawFrame(Graphics graphics, Image image) {
        int drawX = posX - frameIndex % columnCount * frameWidth;
        int drawY = posY + frameIndex / columnCount * frameHeight;
        graphics.setClip(posX, posY - frameHeight, frameWidth, frameHeight);
        graphics.drawImage(image, drawX, drawY, Graphics.BOTTOM | Graphics.LEFT);
        // Restores the full-screen clip so later drawing is not confined to this fighter's box.
        graphics.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
    }

    // 按模式绘制当前帧，mode 为 1 时逐列镜像绘制
    public void drawTiled(Graphics graphics, Image image, int mode) {
        int drawX = posX - frameIndex % columnCount * frameWidth;
        int drawY = posY + frameIndex / columnCount * frameHeight;
        if (mode == 1) {
            // flipped
            int startX = drawX - frameWidth + 1;
            // Mirrors the cell one pixel column at a time: screen column posX + col is clipped
            // alone while the sheet sits at startX + 2 * col, so it shows cell column frameWidth -
            // 1 - col; with 64-pixel cells, col 0 shows the cell's last column and col 63 its
            // first.
            for (int col = 0; col < frameWidth; col++) {
                graphics.setClip(posX + col, posY - frameHeight, 1, frameHeight);
                graphics.drawImage(image, startX + col * 2, drawY, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if (mode == 0) {
            graphics.setClip(posX, posY - frameHeight, frameWidth, frameHeight);
            graphics.drawImage(image, drawX, drawY, Graphics.BOTTOM | Graphics.LEFT);
        }
        // A mode other than 0 or 1 draws nothing but still gets the clip reset.
        graphics.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
    }

    // 判断双方是否进入命中范围，并触发各攻击类型的伤害逻辑
    public void checkHit(Fighter opponent, int move, int side) {
        int tmp;
        // Nothing lands while the opponent's inAttackAnimation is set, which covers its rush moves
        // 20 to 22 and any hit still playing out that set the flag.
        if (opponent.inAttackAnimation) {
            return;
        }

        // Walk 9 on side 0 and walk 7 on side 1 set contactType 1 when posX is at least 18 greater
        // (side 0) or smaller (side 1) than opponent.posX; updateState then halves that walk's
        // step and pushes the opponent along.
        if (move == 9 && side == 0) {
            if (posX - 18 >= opponent.posX) {
                contactType = 1;
            }
        } else if (move == 7 && side == 1) {
            if (posX + 18 <= opponent.posX) {
                contactType = 1;
            }
        }


        // Walk 7 on side 0 and walk 9 on side 1 set contactType 6 once the gap reaches 150, which
        // stops updateState moving x for those walks and for jumps 10 and 12 on the same sides.
        if (move == 7 && side == 0) {
            if (opponent.posX - posX >= 150) {
                contactType = 6;
            }
        } else if (move == 9 && side == 1) {
            if (posX - opponent.posX >= 150) {
                contactType = 6;
            }
        } else if (move == 12 && side == 0 && opponent.state == STATE_IDLE) {
            if (posX - 18 >= opponent.posX && posY + 20 >= opponent.posY) {
                contactType = 2;
            }
        } else if (move == 10 && side == 1 && opponent.state == STATE_IDLE) {
            if (posX + 18 <= opponent.posX && posY + 20 >= opponent.posY) {
                contactType = 2;
            }
        } else if (move == STATE_KICK && side == 0) {
            // Kick reach: tmp is the opponent's right edge less 30 and must lie within posX..posX
            // + 40; opponent.posX 60 with 64-pixel cells gives tmp 94, so posX 54 to 94 hits. A
            // standing opponent takes 3 and goes to stagger 41, or 46 at 0 health; a guarding one
            // only gets effect 3. Either way comboMeter gains 4.
            tmp = opponent.posX + opponent.frameWidth - 30;
            if (posX <= tmp && tmp <= posX + 40) {
                if (opponent.canAct) {
                    if (opponent.inSpecial == false) {
                        opponent.inAttackAnimation = true;
                        opponent.health -= 3;
                        if (opponent.health > 0) {
                            opponent.state = STATE_STAGGER;
                        } else if (opponent.health <= 0) {
                            opponent.state = 46;
                        }
                        contactType = 3;
                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(0, opponent.posX, posY - 18);
                    } else {
                        contactType = 3;
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }
                    comboMeter = comboMeter + 4 <= 80 ? comboMeter + 4 : 80;
                } else if (posY <= opponent.posY + 30) {
                    opponent.health -= 3;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(0, posX + 25, opponent.posY - 12);
                    comboMeter = comboMeter + 4 <= 80 ? comboMeter + 4 : 80;
                }
            }

        } else if (move == STATE_KICK && side == 1) {
            // Side 1 measures from this fighter's right edge less 30 into
            // opponent.posX..opponent.posX + 40, with the same outcomes and the knockdown effect
            // placed 20 left of posX.
            tmp = posX + frameWidth - 30;
            if (opponent.posX <= tmp && tmp <= opponent.posX + 40) {
                if (opponent.canAct) {
                    if (opponent.inSpecial == false) {
                        opponent.health -= 3;
                        opponent.inAttackAnimation = true;
                        if (opponent.health > 0) {
                            opponent.state = STATE_STAGGER;
                        } else if (opponent.health <= 0) {
                            opponent.state = 46;
                        }
                        contactType = 3;
                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(0, opponent.posX, posY - 18);
                    } else {
                        contactType = 3;
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }
                    comboMeter = comboMeter + 4 <= 80 ? comboMeter + 4 : 80;
                } else if (posY <= opponent.posY + 30) {
                    opponent.health -= 3;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(0, posX - 20, opponent.posY - 12);
                    comboMeter = comboMeter + 4 <= 80 ? comboMeter + 4 : 80;
                }
            }
        } else if (move == 14 && side == 0) {
            // Move 14 hits only while this fighter's phaseCounters[2] is 4 or less, reaching 35
            // from the opponent's edge less 28. It deals 6; a standing opponent goes to 42 on side
            // 0 and 41 on side 1 (46 at 0 health), with the meter gaining 5, and the knockdown
            // branch gains 8.
            tmp = opponent.posX + opponent.frameWidth - 28;
            if (posX <= tmp && tmp <= posX + 35 && phaseCounters[2] <= 4) {
                if (opponent.canAct) {
                    if (opponent.inSpecial == false) {
                        opponent.inAttackAnimation = true;
                        opponent.health -= 6;
                        if (opponent.health > 0) {
                            opponent.state = 42;
                        } else if (opponent.health <= 0) {
                            opponent.state = 46;
                        }
                        contactType = 3;
                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                    } else {
                        contactType = 3;
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }
                    comboMeter = comboMeter + 5 <= 80 ? comboMeter + 5 : 80;
                } else if (posY <= opponent.posY + 30) {
                    opponent.health -= 6;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, posX + 30, opponent.posY - 15);
                    comboMeter = comboMeter + 8 <= 80 ? comboMeter + 8 : 80;
                }
            }
        } else if (move == 14 && side == 1) {
            tmp = posX + frameWidth - 28;
            if (opponent.posX <= tmp && tmp <= opponent.posX + 35 && phaseCounters[2] <= 4) {
                if (opponent.canAct) {
                    if (opponent.inSpecial == false) {
                        opponent.health -= 6;
                        opponent.inAttackAnimation = true;
                        if (opponent.health > 0) {
                            opponent.state = STATE_STAGGER;
                        } else if (opponent.health <= 0) {
                            opponent.state = 46;
                        }
                        contactType = 3;
                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(2, opponent.posX + 8, opponent.posY - 18);
                    } else {
                        contactType = 3;
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }
                    comboMeter = comboMeter + 5 <= 80 ? comboMeter + 5 : 80;
                } else if (posY <= opponent.posY + 30) {
                    opponent.health -= 6;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, posX - 15, opponent.posY - 15);
                    comboMeter = comboMeter + 8 <= 80 ? comboMeter + 8 : 80;
                }
            }
        } else if (move == 17 && side == 0) {
            // Move 17 adds a height test: on side 0, posY - 18 must be at least opponent.posY -
            // 50; on side 1, posY must be at least opponent.posY - 25. A standing hit deals 5 and
            // sets state 42 and leaves contactType alone; an opponent that can act but fails the
            // height test gets nothing, because the next branch requires !canAct.
            tmp = opponent.posX + opponent.frameWidth - 30;
            if (posX <= tmp && tmp <= posX + 40) {
                if (opponent.canAct && posY - 18 >= opponent.posY - 50) {
                    if (opponent.inSpecial == false) {
                        opponent.inAttackAnimation = true;
                        opponent.health -= 5;
                        opponent.state = 42;
                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(2, opponent.posX + 20, posY - 10);
                    } else {
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }
                    comboMeter = comboMeter + 6 <= 80 ? comboMeter + 6 : 80;
                } else if (!opponent.canAct && posY - 18 <= opponent.posY) {
                    opponent.health -= 5;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, posX + 40, posY + 15);
                    comboMeter = comboMeter + 6 <= 80 ? comboMeter + 6 : 80;
                }
            }
        } else if (move == 17 && side == 1) {
            tmp = posX + frameWidth - 30;
            if (opponent.posX <= tmp && tmp <= opponent.posX + 40) {
                if (opponent.canAct && posY >= opponent.posY - 25) {
                    if (opponent.inSpecial == false) {
                        opponent.inAttackAnimation = true;
                        opponent.health -= 5;
                        opponent.state = 42;
                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                    } else {
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }
                    comboMeter = comboMeter + 6 <= 80 ? comboMeter + 6 : 80;
                } else if (!opponent.canAct && posY - 18 <= opponent.posY) {
                    opponent.health -= 5;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, posX - 5, posY + 15);
                    comboMeter = comboMeter + 6 <= 80 ? comboMeter + 6 : 80;
                }
            }
        } else if (move == 20 && side == 0) {
            // Rush 20 hits during phases 0 to 29 when the opponent's right edge less 15 lies
            // within posX..posX + 35. Each contact tick costs a standing opponent 3; up to phase
            // 25 it is set to 42, from 26 it goes into knockdown 43, and at 0 health into 46.
            // Contact zeroes comboMeter.
            tmp = opponent.posX + opponent.frameWidth - 15;
            if (posX <= tmp && tmp <= posX + 35 && phaseCounters[0] <= 29) {
                if (opponent.canAct && opponent.inSpecial) {
                    // A guarding opponent blocks the rush, as on side 1.
                    game.queueAttack(3, opponent.posX + 15, posY - 18);
                    comboMeter = 0;
                } else if (opponent.canAct) {
                    opponent.health -= 3;
                    if (opponent.health > 0) {
                        if (phaseCounters[0] <= 25) {
                            tmp = phaseCounters[0] % 10;
                            if (tmp >= 2 && tmp <= 4) {
                                opponent.state = 42;
                                game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                            } else if (tmp >= 7 || tmp <= 9) {
                                opponent.state = 42;
                                game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                            }
                        } else if (phaseCounters[0] >= 26) {
                            game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                            opponent.state = 43;
                        }
                    } else if (opponent.health <= 0) {
                        opponent.state = 46;
                        game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                    }
                    opponent.phaseCounters[2] = 0;
                    comboMeter = 0;
                } else if (posY <= opponent.posY + 30) {
                    // A non-acting opponent takes 8 and enters 44 at phase 4.
                    opponent.health -= 8;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, opponent.posX + 20, posY - 10);
                    comboMeter = 0;
                }
            }
        } else if (move == 20 && side == 1) {
            // Side 1 uses this fighter's edge less 30 and a 40-pixel window; here comboMeter is
            // zeroed whenever the opponent is in range, even if neither branch below applies.
            tmp = posX + frameWidth - 30;
            if (opponent.posX <= tmp && tmp <= opponent.posX + 40 && phaseCounters[0] <= 29) {
                if (opponent.canAct) {
                    if (opponent.inSpecial == false) {
                        opponent.health -= 3;
                        if (opponent.health > 0) {
                            if (phaseCounters[0] <= 25) {
                                tmp = phaseCounters[0] % 10;
                                if (tmp >= 2 && tmp <= 4) {
                                    opponent.state = 42;
                                    game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                                } else if (tmp >= 7 || tmp <= 9) {
                                    opponent.state = 42;
                                    game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                                }
                            } else if (phaseCounters[0] >= 26) {
                                game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                                opponent.state = 43;
                            }
                        } else if (opponent.health <= 0) {
                            opponent.state = 46;
                            game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                        }
                        opponent.phaseCounters[2] = 0;
                    } else {
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }
                    comboMeter = 0;
                } else if (posY <= opponent.posY + 30) {
                    opponent.health -= 8;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, opponent.posX, posY - 10);
                }
                comboMeter = 0;
            }
        } else if (move == 21 && side == 0) {
            // Rush 21 compares posX + 15 with the opponent's right edge less 15 and hits when they
            // are within 30. Each contact deals 4. In phases 6 to 25 with health left, the
            // opponent is pushed 3 per call: on every third phase (6, 9, up to 24) it staggers and
            // moves toward smaller x if tmp2 exceeds tmp1; otherwise toward larger x. Example:
            // tmp1 100 and tmp2 110 at phase 9 move it -3, at phase 10 +3.
            int tmp1 = posX + 15;
            int tmp2 = opponent.posX + opponent.frameWidth - 15;
            int dx = 1;
            if (tmp2 >= tmp1 - 30 && tmp2 <= tmp1 + 30) {

                if (opponent.canAct) {

                    if (opponent.inSpecial == false) {

                        opponent.health -= 4;

                        if (opponent.health > 0 && phaseCounters[0] <= 25 && phaseCounters[0] >= 6) {

                            if (phaseCounters[0] % 3 == 0) {
                                opponent.state = STATE_STAGGER;
                                game.queueAttack(0, opponent.posX + 15, opponent.posY - 25);
                                if (tmp2 > tmp1) {
                                    dx = -1;
                                } else if (tmp2 < tmp1) {
                                    dx = 1;
                                }

                            }
                            opponent.posX += dx * 3;

                        } else if (opponent.health <= 0) {
                            opponent.state = 46;
                            game.queueAttack(2, opponent.posX + 15, opponent.posY - 25);
                        }

                        // From phase 26 the hit becomes a finisher: 6 more damage (10 in that
                        // call), knockdown 44 entered at phase 3 and actionTimers set to 1. This
                        // check follows the health test, so it replaces a state 46 set just above.
                        if (phaseCounters[0] >= 26) {
                            opponent.state = 44;
                            opponent.inAttackAnimation = true;
                            opponent.phaseCounters[0] = 3;
                            opponent.health -= 6;
                            game.actionTimers[opponent.playerIndex / 3 * 3] = 1;
                        }

                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                    } else {
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }
                    comboMeter = 0;
                } else if (posY <= opponent.posY + 30) {
                    // A non-acting opponent takes 12 and goes to 44 at phase 4.
                    opponent.health -= 12;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, opponent.posX + 20, posY - 10);
                    comboMeter = 0;
                }
            }
        } else if (move == 21 && side == 1) {
            // Side 1 mirrors this with this fighter's right edge less 15 against opponent.posX +
            // 15, and pushes 2 per call instead of 3.
            int tmp1 = posX + frameWidth - 15;
            int tmp2 = opponent.posX + 15;
            int dx = 1;
            if (tmp2 >= tmp1 - 30 && tmp2 <= tmp1 + 30) {

                if (opponent.canAct) {

                    if (opponent.inSpecial == false) {

                        opponent.health -= 4;

                        if (opponent.health > 0 && phaseCounters[0] <= 25 && phaseCounters[0] >= 6) {

                            if (phaseCounters[0] % 3 == 0) {
                                opponent.state = STATE_STAGGER;
                                game.queueAttack(0, opponent.posX + 15, opponent.posY - 25);
                                if (tmp2 > tmp1) {
                                    dx = -1;
                                } else if (tmp2 < tmp1) {
                                    dx = 1;
                                }

                            }
                            opponent.posX += dx * 2;

                        } else if (opponent.health <= 0) {
                            opponent.state = 46;
                            game.queueAttack(2, opponent.posX + 15, opponent.posY - 25);
                        }

                        if (phaseCounters[0] >= 26) {
                            opponent.state = 44;
                            opponent.inAttackAnimation = true;
                            opponent.phaseCounters[0] = 3;
                            opponent.health -= 6;
                            game.actionTimers[opponent.playerIndex / 3 * 3] = 1;
                        }

                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(2, opponent.posX + 15, opponent.posY - 25);
                    } else {
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }

                    comboMeter = 0;
                } else if (posY <= opponent.posY + 30) {
                    opponent.health -= 12;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, opponent.posX, posY - 10);
                    comboMeter = 0;
                }
            }
        } else if (move == 22 && side == 0) {
            // Move 22 reaches 90: the opponent's right edge less 30 must lie within posX..posX +
            // 90. A standing opponent takes 2 and staggers in 41 (46 at 0 health); one that cannot
            // act takes 8 and enters 44 at phase 4.
            tmp = opponent.posX + opponent.frameWidth - 30;
            if (posX <= tmp && tmp <= posX + 90) {
                if (opponent.canAct) {
                    if (opponent.inSpecial == false) {
                        opponent.health -= 2;
                        if (opponent.health > 0) {
                            opponent.state = STATE_STAGGER;
                        } else if (opponent.health <= 0) {
                            opponent.state = 46;
                        }
                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(2, opponent.posX + 20, posY - 10);
                    } else {
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }

                    comboMeter = 0;
                } else if (posY <= opponent.posY + 30) {
                    opponent.health -= 8;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, opponent.posX + 20, posY - 10);
                    comboMeter = 0;
                }
            }
        } else if (move == 22 && side == 1) {
            tmp = posX + frameWidth - 30;
            // Side 1 tests opponent.posX itself against posX..posX + 90, and a standing hit deals
            // 3 and sets 42 (46 at 0 health).
            if (opponent.posX >= posX && posX + 90 >= opponent.posX) {
                if (opponent.canAct) {
                    if (opponent.inSpecial == false) {
                        opponent.health -= 3;
                        if (opponent.health > 0) {
                            opponent.state = 42;
                        } else if (opponent.health <= 0) {
                            opponent.state = 46;
                        }
                        opponent.phaseCounters[2] = 0;
                        game.queueAttack(2, opponent.posX + 15, opponent.posY - 18);
                    } else {
                        game.queueAttack(3, opponent.posX + 15, posY - 18);
                    }
                    comboMeter = 0;
                } else if (posY <= opponent.posY + 30) {
                    opponent.health -= 8;
                    opponent.state = 44;
                    opponent.inAttackAnimation = true;
                    opponent.phaseCounters[0] = 4;
                    game.actionTimers[opponent.playerIndex / 3 * 3] = 2;
                    game.queueAttack(2, opponent.posX, posY - 10);
                    comboMeter = 0;
                }
            }
        }

    }


    // 根据映射表切换角色当前动作
    public void setStateFromTable(int moveIndex, int tableIndex) {
        // A new state is taken only when no move is running, so input during a move is dropped
        // here rather than queued. tableIndex 0 or 1 reads moveTable, 2 to 4 read
        // moveTableAlt[tableIndex - 2] (3 reads row 1), 5 uses moveIndex itself as the state, and
        // larger indexes change nothing. A negative tableIndex or a moveIndex past the row's end
        // throws ArrayIndexOutOfBoundsException.
        if (phaseCounters[0] == 0
                && phaseCounters[1] == 0
                && phaseCounters[2] == 0) {
            if (tableIndex <= 1) {
                state = moveTable[tableIndex][moveIndex];
            } else if (tableIndex >= 2 && tableIndex <= 4) {
                state = moveTableAlt[tableIndex - 2][moveIndex];
            } else if (tableIndex == 5) {
                state = moveIndex;
            }
        }
    }

    /**
     * Zeroing all three counters is what lets setStateFromTable, updateIdle and updateNeutral
     * treat the fighter as free again.
     */
    public void resetCounters() {
        phaseCounters[0] = 0;
        phaseCounters[1] = 0;
        phaseCounters[2] = 0;
    }

    /**
     * Enters hold state 40 only from walk 7 on side 0 or walk 9 on side 1, and only when counters
     * 0 and 2 are zero; phaseCounters[1] is neither tested nor cleared, so a hold can start
     * mid-walk. For playerIndex 2 or less the hold ends on isKeyAllowed(4) or isKeyAllowed(6), the
     * same keys the matching walks test when they finish.
     */
    public void tryStartSpecial(int side) {
        if (phaseCounters[0] == 0 && phaseCounters[2] == 0) {
            if (state == 7 && side == 0) {
                inSpecial = true;
                state = STATE_SPECIAL_HOLD;
            } else if (state == 9 && side == 1) {
                inSpecial = true;
                state = STATE_SPECIAL_HOLD;
            }
        }
    }


}
