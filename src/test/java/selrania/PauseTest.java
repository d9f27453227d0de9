/*
 * Checks both ways into the pause (state 8) during a fight: the right soft key toggles it and
 * drops other keys meanwhile, and showing the canvas again after something else was on screen
 * pauses too.
 */
package selrania;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {

    @Test
    public void theRightSoftKeyOrShowingTheCanvasAgainPausesTheBattle() {
        final FightCanvas canvas = Game.startFight();
        Game.press(FightCanvas.KEY_SOFT_RIGHT, "the pause", () -> canvas.state == 8);
        // other keys are dropped while paused
        canvas.keyPressed(FightCanvas.KEY_7);
        canvas.keyReleased(FightCanvas.KEY_7);
        Game.waitFor("the key to be dropped", () -> canvas.pressedKey == 0);
        assertEquals(8, canvas.state);
        Game.press(FightCanvas.KEY_SOFT_RIGHT, "the battle again", () -> canvas.state == 3);

        // something else on screen (a call), then the canvas shown again
        Display display = Display.getDisplay(Game.midlet);
        // While hidden the battle stays at state 3; the pause comes when the canvas is shown
        // again.
        display.setCurrent(new Form("call"));
        Game.waitFor("the canvas to be hidden", () -> !canvas.isShown());
        assertEquals(3, canvas.state);
        display.setCurrent(canvas);
        Game.waitFor("the pause", () -> canvas.state == 8);
    }
}
