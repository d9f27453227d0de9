/*
 * Checks the main menu: the selection moves over items 0, 2 and 4 and wraps at both ends, the left
 * soft key opens the role screen, KEY_8 moves down like KEY_DOWN, item 2 opens the help text and
 * item 4 the thank-you screen, after which the MIDlet ends.
 */
package selrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void theMenuMovesOneItemAtATimeAndOpensItsThreeEntries() {
        final FightCanvas canvas = Game.startAtMenu();
        assertEquals(0, canvas.selectedMode);
        // Down from 0 goes 2, 4 and wraps back to 0; up runs the same items in reverse.
        int[] down = {2, 4, 0};
        for (int i = 0; i < down.length; i++) {
            final int item = down[i];
            Game.press(FightCanvas.KEY_DOWN, "item " + item, () -> canvas.selectedMode == item && canvas.pressedKey == 0);
        }
        int[] up = {4, 2, 0};
        for (int i = 0; i < up.length; i++) {
            final int item = up[i];
            Game.press(FightCanvas.KEY_UP, "item " + item, () -> canvas.selectedMode == item && canvas.pressedKey == 0);
        }

        Game.press(FightCanvas.KEY_SOFT_LEFT, "the role screen", () -> canvas.state == 2);
        Game.press(FightCanvas.KEY_SOFT_RIGHT, "the menu", () -> canvas.state == 1);
        Game.press(FightCanvas.KEY_8, "item 2", () -> canvas.selectedMode == 2 && canvas.pressedKey == 0);
        Game.press(FightCanvas.KEY_SELECT, "the help text", () -> canvas.state == 6);
        Game.press(FightCanvas.KEY_SOFT_RIGHT, "the menu", () -> canvas.state == 1);
        Game.press(FightCanvas.KEY_8, "item 4", () -> canvas.selectedMode == 4 && canvas.pressedKey == 0);
        Game.press(FightCanvas.KEY_SELECT, "the thank-you screen", () -> canvas.state == 4);
        assertTrue(canvas.showCredits);
        // showCredits marks the thank-you screen, after which the emulator drops the destroyed
        // MIDlet.
        Game.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
    }
}
