/*
 * Drives the player through back, forward and 7, and checks that a combo meter of 80 latches
 * action 15000 while 79 latches something else. The ultimate then shows as player state 20 for
 * role 0 and 21 for role 1, and the meter ends at 0. The helper shares the canvas field that each
 * test sets first.
 */
package selrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class UltimateTest {

    private FightCanvas canvas;

    /** Back (left, facing right), forward, then 7; returns the action that 7 latched. */
    private int backForwardLight() {
        final Fighter player = canvas.playerFighter;
        // Waiting for no latched key and a zero phase counter keeps the last input from running
        // into this sequence.
        Game.waitFor("the player to stand still", () -> canvas.pressedKey == 0 && player.phaseCounters[1] == 0);
        canvas.keyPressed(FightCanvas.KEY_LEFT);
        Game.waitFor("the step back", () -> player.phaseCounters[1] != 0 && !canvas.keyConsumed);
        canvas.keyReleased(FightCanvas.KEY_LEFT);
        canvas.keyPressed(FightCanvas.KEY_RIGHT);
        // Pressing forward right after the back step latches 11000 at once, before any frame runs.
        assertEquals(11000, canvas.pendingAction);
        Game.waitFor("the step forward", () -> !canvas.keyConsumed);
        canvas.keyReleased(FightCanvas.KEY_RIGHT);
        canvas.keyPressed(FightCanvas.KEY_7);
        // The key is read between press and release, while 7's latched action is still in
        // pressedKey.
        int action = canvas.pressedKey;
        canvas.keyReleased(FightCanvas.KEY_7);
        return action;
    }

    @Test
    public void backForwardAttackWithAFullGaugeStartsTheRolesUltimate() {
        canvas = Game.startFight();
        final Fighter player = canvas.playerFighter;
        player.comboMeter = 79;
        assertNotEquals(15000, backForwardLight());

        // With 79 the sequence gave no ultimate, so 80 is the least meter value that starts one.
        player.comboMeter = 80;
        assertEquals(15000, backForwardLight());
        Game.waitFor("role 0's ultimate", () -> player.state == 20);
        Game.waitFor("the ultimate to end", () -> player.state == 0 && canvas.pressedKey == 0);
        assertEquals(0, player.comboMeter);

        Game.toMenu();
        Game.toBattle(1);
        Game.waitForFight();
        player.comboMeter = 80;
        assertEquals(15000, backForwardLight());
        Game.waitFor("role 1's ultimate", () -> player.state == 21);
    }
}
