/*
 * Calls Fighter's hit, move table and special rules and two FightCanvas helpers directly on
 * objects built while the game sits at the menu, so no key timing is involved. Fresh fighters
 * start at health 150 and state 0, and the facing test overwrites the canvas's fighters and sides.
 */
package selrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, on fighters of the running game while it shows the menu. */
public class RulesTest {

    private static FightCanvas canvas;

    @BeforeClass
    public static void startAtMenu() {
        canvas = Game.startAtMenu();
    }

    /** A fighter as loadStageImages sets it up: a 256x256 sheet of 4x4 frames, standing at x. */
    private static Fighter fighter(int playerIndex, int x) {
        Fighter fighter = new Fighter(canvas);
        fighter.setupFrames(256, 256, 4, 4, 0, playerIndex);
        fighter.resetState(x);
        return fighter;
    }

    /** A light attack (move 13) facing right from x on a standing opponent at 60; true when it lands. */
    private static boolean lightHitsFrom(int x) {
        Fighter opponent = fighter(3, 60);
        fighter(0, x).checkHit(opponent, 13, 0);
        return opponent.health < 150;
    }

    @Test
    public void checkHitStandingAirborneGuardedAndKnockedOut() {
        Fighter player = fighter(0, 60);
        Fighter opponent = fighter(3, 60);
        // Both at x 60, the light attack lands: 150 becomes 147 and the meter gains 4.
        player.checkHit(opponent, 13, 0);
        assertEquals(147, opponent.health);
        assertEquals(Fighter.STATE_STAGGER, opponent.state);
        assertEquals(3, player.contactType);
        assertEquals(4, player.comboMeter);
        // no second hit while the first one's reaction runs
        player.checkHit(opponent, 13, 0);
        assertEquals(147, opponent.health);

        Fighter airborne = fighter(3, 60);
        // A target with canAct false still takes 3 but goes to state 44 with phase counter 4, and
        // the meter climbs to 8.
        airborne.canAct = false;
        player.checkHit(airborne, 13, 0);
        assertEquals(147, airborne.health);
        assertEquals(44, airborne.state);
        assertEquals(4, airborne.phaseCounters[0]);
        assertEquals(8, player.comboMeter);

        Fighter tooHigh = fighter(3, 60);
        tooHigh.canAct = false;
        // 31 px above the attacker is already out of the light attack's reach.
        tooHigh.posY = player.posY - 31;
        player.checkHit(tooHigh, 13, 0);
        assertEquals(150, tooHigh.health);

        Fighter guard = fighter(3, 60);
        guard.inSpecial = true;
        // A guard takes no damage and keeps state 0, yet the meter still rises and is capped: 78
        // plus 4 stops at 80.
        player.comboMeter = 78;
        player.checkHit(guard, 13, 0);
        assertEquals(150, guard.health);
        assertEquals(0, guard.state);
        assertEquals(80, player.comboMeter);
        // role 0's rush is blocked by a guard from either side
        Fighter guardsTheRush = fighter(3, 60);
        guardsTheRush.inSpecial = true;
        fighter(0, 90).checkHit(guardsTheRush, 20, 0);
        assertEquals(150, guardsTheRush.health);
        assertEquals(0, guardsTheRush.state);

        Fighter beaten = fighter(3, 60);
        // A hit that takes health from 3 to 0 sends the target to state 46 instead of staggering.
        beaten.health = 3;
        player.checkHit(beaten, 13, 0);
        assertEquals(46, beaten.state);
    }

    @Test
    public void checkHitReach() {
        // the light attack lands while the point 30 px inside the opponent's frame is 0..40 px ahead
        assertFalse(lightHitsFrom(53));
        assertTrue(lightHitsFrom(54));
        assertTrue(lightHitsFrom(94));
        assertFalse(lightHitsFrom(95));
        // the heavy attack lands only in its first five ticks
        Fighter player = fighter(0, 70);
        Fighter opponent = fighter(3, 60);
        // At phaseCounters[2] 5 the heavy attack misses, at 4 it lands for 6 (150 to 144).
        player.phaseCounters[2] = 5;
        player.checkHit(opponent, 14, 0);
        assertEquals(150, opponent.health);
        player.phaseCounters[2] = 4;
        player.checkHit(opponent, 14, 0);
        assertEquals(144, opponent.health);
    }

    @Test
    public void setStateFromTable() {
        Fighter fighter = fighter(3, 80);
        fighter.setStateFromTable(4, 0);
        assertEquals(9, fighter.state);
        fighter.setStateFromTable(4, 1);
        assertEquals(7, fighter.state);
        fighter.setStateFromTable(3, 3);
        assertEquals(14, fighter.state);
        fighter.setStateFromTable(17, 5);
        assertEquals(17, fighter.state);
        fighter.setStateFromTable(4, 6);
        assertEquals(17, fighter.state);
        // no change while a move runs
        fighter.state = 0;
        // With phaseCounters[1] at 1 a move counts as running and the table leaves state 0 alone.
        fighter.phaseCounters[1] = 1;
        fighter.setStateFromTable(4, 0);
        assertEquals(0, fighter.state);
    }

    private static Fighter afterTryStartSpecial(int state, int side, int runningCounter) {
        Fighter fighter = fighter(0, 50);
        fighter.state = state;
        fighter.phaseCounters[2] = runningCounter;
        fighter.tryStartSpecial(side);
        return fighter;
    }

    @Test
    public void tryStartSpecialGuardsOnlyWhenWalkingBack() {
        // Walking back, state 7 on side 0 or 9 on side 1, turns into the guard, state 40 with
        // inSpecial set.
        Fighter backLeft = afterTryStartSpecial(7, 0, 0);
        assertEquals(40, backLeft.state);
        assertTrue(backLeft.inSpecial);
        assertEquals(40, afterTryStartSpecial(9, 1, 0).state);
        Fighter forward = afterTryStartSpecial(7, 1, 0);
        assertEquals(7, forward.state);
        assertFalse(forward.inSpecial);
        // phaseCounters[2] at 1 blocks the guard even when walking back.
        assertEquals(7, afterTryStartSpecial(7, 0, 1).state);
    }

    @Test
    public void facingSwapsPastTheOpponent() throws Exception {
        // updatePlayerSide is private, so reflection reaches it; it works on the canvas's own
        // fighters and sides.
        Method facing = FightCanvas.class.getDeclaredMethod("updatePlayerSide");
        facing.setAccessible(true);
        Fighter player = fighter(0, 114);
        canvas.playerFighter = player;
        canvas.opponentFighter = fighter(3, 80);
        // facing each other: the swap waits for 35 px of overlap
        canvas.playerSide = 0;
        canvas.opponentSide = 1;
        facing.invoke(canvas);
        assertEquals(0, canvas.playerSide);
        // Opponent at 80: 114 keeps side 0, 115 flips the player to side 1 and moves it 25 px back
        // to 90.
        player.posX = 115;
        facing.invoke(canvas);
        assertEquals(1, canvas.playerSide);
        assertEquals(90, player.posX);
        // facing the same way: the swap comes as soon as they cross
        canvas.opponentSide = 1;
        player.posX = 81;
        facing.invoke(canvas);
        assertEquals(1, canvas.playerSide);
        // Facing the same way, 81 keeps side 1 and 80 flips to side 0, moving the player 25 px the
        // other way to 105.
        player.posX = 80;
        facing.invoke(canvas);
        assertEquals(0, canvas.playerSide);
        assertEquals(105, player.posX);
    }

    private static int[] fill(int color) {
        // Draws the colour over a black 3x3 image and returns its nine pixels.
        Image image = Image.createImage(3, 3);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 3, 3);
        canvas.fillAlphaRect(graphics, 0, 0, 3, 3, color);
        int[] pixels = new int[9];
        image.getRGB(pixels, 0, 3, 0, 0, 3, 3);
        return pixels;
    }

    @Test
    public void fillAlphaRectOpaqueInvisibleAndBlended() {
        int[] opaque = fill(0xFF00FF00);
        int[] invisible = fill(0x00FFFFFF);
        for (int i = 0; i < 9; i++) {
            assertEquals(0x00FF00, opaque[i] & 0xFFFFFF);
            assertEquals(0, invisible[i] & 0xFFFFFF);
        }
        // MicroEmulator stores drawRGB's pixels without blending, so the blend is read off the call
        final int[][] drawn = new int[1][];
        // The recorder captures one drawRGB over the whole 5x3 rectangle at (2, 28), scanlength
        // equal to the width, alpha processing on, each of the 15 entries the colour with its
        // alpha.
        Graphics recorder = new Graphics() {
            public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height,
                    boolean processAlpha) {
                assertEquals(0, offset);
                assertEquals(5, scanlength);
                assertEquals(2, x);
                assertEquals(28, y);
                assertEquals(5 * 3, width * height);
                assertTrue(processAlpha);
                drawn[0] = rgb;
            }
        };
        canvas.fillAlphaRect(recorder, 2, 28, 5, 3, 0x80FFFFFF);
        assertEquals(15, drawn[0].length);
        for (int i = 0; i < 15; i++) {
            assertEquals(0x80FFFFFF, drawn[0][i]);
        }
    }
}
