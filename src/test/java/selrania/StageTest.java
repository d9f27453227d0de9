package selrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest {

    @Test
    public void wonMatchesLeadThroughTheStagesToTheEndScreenAndRole2() {
        final FightCanvas canvas = Game.startAtMenu();
        Game.toBattle(0);
        Game.winRound();
        Game.winRound();
        Game.waitFor("stage 1", () -> canvas.stage == 1 && canvas.state == 3);
        assertEquals(4, canvas.opponentMode);
        // the 256-px sheet is cut into 4 columns, as at stage 0
        assertEquals(64, canvas.opponentFighter.frameWidth);
        assertEquals(0, canvas.playerWins);
        // xh.bin's sheets come recoloured: palette colours 1 and 2 swapped for stage 1's replacements
        assertEquals(0x671f05, Game.colour(canvas.opponentSprites[1]));
        assertEquals(0xa42d0c, Game.colour(canvas.opponentSprites[0]));

        Game.winRound();
        Game.winRound();
        Game.waitFor("stage 2", () -> canvas.stage == 2 && canvas.state == 3);
        assertEquals(5, canvas.opponentMode);
        assertEquals(64, canvas.opponentFighter.frameWidth);
        assertEquals(200, canvas.opponentFighter.health);

        Game.winRound();
        Game.winRound();
        Game.waitFor("the end screen", () -> canvas.state == 9);
        assertTrue(canvas.thirdRoleUnlocked);
        Game.press(FightCanvas.KEY_5, "the main menu", () -> canvas.state == 1);

        Game.toBattle(2);
        assertEquals(2, canvas.playerFighter.playerIndex);
        // role 2 reads bs.bin's sheets as they are: colours 3 (facing left) and 5 (facing right)
        assertEquals(15016448, Game.colour(canvas.playerSprites[0]));
        assertEquals(16083250, Game.colour(canvas.playerSprites[1]));
    }
}
