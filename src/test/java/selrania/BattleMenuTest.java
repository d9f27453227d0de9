/*
 * Drives the in-battle menu of a running fight: continue at index 1 and help at index 2 return to
 * the battle, and quit, reached by wrapping up from index 0, shows the thank-you screen and ends
 * the MIDlet.
 */
package selrania;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class BattleMenuTest {

    @Test
    public void theBattleMenuContinuesShowsHelpReturnsToTheMenuAndQuits() {
        final FightCanvas canvas = Game.startFight();

        Game.press(FightCanvas.KEY_SOFT_LEFT, "the battle menu", () -> canvas.state == 7);
        assertEquals(0, canvas.optionIndex);
        // Menu steps also wait for pressedKey to be 0 again before releasing, so each key is taken
        // once.
        Game.press(FightCanvas.KEY_DOWN, "continue", () -> canvas.optionIndex == 1 && canvas.pressedKey == 0);
        Game.press(FightCanvas.KEY_SELECT, "the battle", () -> canvas.state == 3);

        Game.press(FightCanvas.KEY_SOFT_LEFT, "the battle menu", () -> canvas.state == 7);
        Game.press(FightCanvas.KEY_DOWN, "continue", () -> canvas.optionIndex == 1 && canvas.pressedKey == 0);
        Game.press(FightCanvas.KEY_DOWN, "help", () -> canvas.optionIndex == 2 && canvas.pressedKey == 0);
        Game.press(FightCanvas.KEY_SOFT_LEFT, "the help text", () -> canvas.state == 6);
        Game.press(FightCanvas.KEY_SOFT_RIGHT, "the battle again", () -> canvas.state == 3);

        // A new battle opens the menu at index 0 again, where up wraps to 3.
        Game.toMenu();
        Game.toBattle(0);
        Game.waitForFight();
        Game.press(FightCanvas.KEY_SOFT_LEFT, "the battle menu", () -> canvas.state == 7);
        Game.press(FightCanvas.KEY_UP, "quit", () -> canvas.optionIndex == 3 && canvas.pressedKey == 0);
        Game.press(FightCanvas.KEY_SELECT, "the thank-you screen", () -> canvas.state == 4 && canvas.showCredits);
        Game.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
    }
}
