/*
 * Checks that the help text scrolls while a key is held: it opens at storyY 6, one down step moves
 * it 10 px to -4, holding down stops at -460, and up returns it to 6.
 */
package selrania;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {

    @Test
    public void holdingDownAndUpScrollsTheHelpTextBetweenItsEnds() {
        final FightCanvas canvas = Game.startAtMenu();
        Game.press(FightCanvas.KEY_DOWN, "item 2", () -> canvas.selectedMode == 2 && canvas.pressedKey == 0);
        Game.press(FightCanvas.KEY_SELECT, "the help text", () -> canvas.state == 6);
        assertEquals(6, canvas.storyY);
        canvas.keyPressed(FightCanvas.KEY_DOWN);
        Game.waitFor("a scroll step", () -> canvas.storyY != 6);
        assertEquals(-4, canvas.storyY);
        // 6 - 10n never equals -460: only the clamp stops it there
        Game.waitFor("the end of the text", () -> canvas.storyY == -460);
        canvas.keyReleased(FightCanvas.KEY_DOWN);
        // Up is held until the top is reached, so it scrolls for as long as the key stays down.
        Game.press(FightCanvas.KEY_UP, "the top of the text", () -> canvas.storyY == 6);
        Game.press(FightCanvas.KEY_SOFT_RIGHT, "the menu", () -> canvas.state == 1);
    }
}
