package selrania;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundsTest {

    private FightCanvas canvas;

    /** With roll 17 the opponent waits for the player to come close and meets it with light attacks. */
    private void loseRound() {
        // a new round, both at full health
        Game.waitForIntro();
        assertEquals(150, canvas.playerFighter.health);
        assertEquals(150, canvas.opponentFighter.health);
        final int losses = canvas.opponentWins;
        Game.fixRoll(17);
        canvas.playerFighter.health = 3;
        Game.waitForFight();
        Game.press(FightCanvas.KEY_RIGHT, "the player knocked out", () -> canvas.playerFighter.health <= 0);
        Game.waitFor("the round to be scored", () -> canvas.opponentWins != losses);
    }

    /** Starts a battle at 2-2: two knock-outs in one frame score for both sides, and 1-1 becomes 2-2. */
    private void battleAtTwoAll() {
        Game.toBattle(0);
        Game.waitForIntro();
        canvas.playerWins = 2;
        canvas.opponentWins = 2;
    }

    @Test
    public void knockOutsScoreRoundsAndALostMatchReturnsToTheMenu() {
        canvas = Game.startAtMenu();
        Game.toBattle(0);
        Game.winRound();
        assertEquals(2, canvas.playerWins);
        assertEquals(-1, canvas.opponentWins);
        loseRound();
        assertEquals(1, canvas.playerWins);
        assertEquals(1, canvas.opponentWins);
        loseRound();
        assertEquals(0, canvas.playerWins);
        assertEquals(3, canvas.opponentWins);
        Game.waitFor("the main menu", () -> canvas.state == 1);

        // three wins end the match whatever the other side has
        battleAtTwoAll();
        loseRound();
        assertEquals(1, canvas.playerWins);
        Game.waitFor("the main menu", () -> canvas.state == 1);
        battleAtTwoAll();
        Game.winRound();
        assertEquals(1, canvas.opponentWins);
        Game.waitFor("stage 1", () -> canvas.stage == 1 && canvas.state == 3);
    }
}
