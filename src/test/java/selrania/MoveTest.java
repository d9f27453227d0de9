/*
 * Plays a fight against an opponent that stands still and checks walking, jumping and hits with
 * their damage and combo gains.
 */
package selrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest {

    private FightCanvas canvas;
    private Fighter player;

    /**
     * The next move starts only once no key is held, state is 0 and all three phase counters are
     * zero.
     */
    private void waitForStandStill() {
        Game.waitFor("the player to stand still", () -> canvas.pressedKey == 0 && player.state == 0
            && player.phaseCounters[0] == 0 && player.phaseCounters[1] == 0 && player.phaseCounters[2] == 0);
    }

    private void walk(int key, final int direction) {
        final int x = player.posX;
        Game.press(key, "a walk", () -> (player.posX - x) * direction > 0);
        waitForStandStill();
    }

    /**
     * Taps the key, waits for the fighter to leave groundY and come back to it, and returns the
     * horizontal distance covered.
     */
    private int jump(int key) {
        int x = player.posX;
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        Game.waitFor("the rise", () -> player.posY < player.groundY);
        Game.waitFor("the landing", () -> player.posY == player.groundY);
        waitForStandStill();
        return player.posX - x;
    }

    @Test
    public void thePlayerWalksJumpsAndHitsWithinReach() {
        canvas = Game.startFight();
        player = canvas.playerFighter;
        Fighter opponent = canvas.opponentFighter;

        walk(FightCanvas.KEY_6, 1);
        walk(FightCanvas.KEY_RIGHT, 1);
        walk(FightCanvas.KEY_4, -1);
        walk(FightCanvas.KEY_LEFT, -1);
        // 2 and up jump straight up, 1 jumps back to the left and 3 forward to the right.
        assertEquals(0, jump(FightCanvas.KEY_2));
        assertEquals(0, jump(FightCanvas.KEY_UP));
        assertTrue(jump(FightCanvas.KEY_1) < 0);
        assertTrue(jump(FightCanvas.KEY_3) > 0);

        Game.hitOpponent(FightCanvas.KEY_7);
        // A light hit takes 3 from 150 and adds 4 to the meter; the heavy hit after it takes 6 and
        // adds 5, giving 141 and 9.
        assertEquals(147, opponent.health);
        assertEquals(4, player.comboMeter);
        Game.waitFor("the opponent to recover", () -> !opponent.inAttackAnimation);
        Game.hitOpponent(FightCanvas.KEY_9);
        assertEquals(141, opponent.health);
        assertEquals(9, player.comboMeter);
        Game.waitFor("the opponent to recover", () -> !opponent.inAttackAnimation);
        // From 78 a light hit's 4 would give 82, but the meter stops at 80.
        player.comboMeter = 78;
        Game.hitOpponent(FightCanvas.KEY_7);
        assertEquals(80, player.comboMeter);
    }
}
