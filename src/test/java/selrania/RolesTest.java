/*
 * Checks the role screen: left, right and 6 switch between roles 0 and 1, the right soft key
 * returns to the menu keeping the choice, and select starts a battle with that role.
 */
package selrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class RolesTest {

    @Test
    public void theRoleScreenSwitchesRolesGoesBackAndStartsTheBattle() {
        final FightCanvas canvas = Game.startAtMenu();
        Game.press(FightCanvas.KEY_SELECT, "the role screen", () -> canvas.state == 2);
        assertEquals(0, canvas.playerRole);
        Game.press(FightCanvas.KEY_LEFT, "role 1", () -> canvas.playerRole == 1);
        Game.press(FightCanvas.KEY_RIGHT, "role 0", () -> canvas.playerRole == 0);
        Game.press(FightCanvas.KEY_6, "role 1", () -> canvas.playerRole == 1);
        Game.press(FightCanvas.KEY_SOFT_RIGHT, "the menu", () -> canvas.state == 1);
        Game.press(FightCanvas.KEY_SELECT, "the role screen", () -> canvas.state == 2);
        Game.press(FightCanvas.KEY_SELECT, "the battle", () -> canvas.state == 3);
        // Both entries of each side's sprite array are loaded, and the player fighter takes role 1
        // as playerIndex with 64-px frames.
        assertNotNull(canvas.playerSprites[0]);
        assertNotNull(canvas.playerSprites[1]);
        assertNotNull(canvas.opponentSprites[0]);
        assertNotNull(canvas.opponentSprites[1]);
        assertEquals(1, canvas.playerFighter.playerIndex);
        assertEquals(64, canvas.playerFighter.frameWidth);
        // The intro timer counts up to 25, where the fight begins.
        Game.waitFor("the intro to count", () -> canvas.stateTimer > 0);
        Game.waitForFight();
    }
}
