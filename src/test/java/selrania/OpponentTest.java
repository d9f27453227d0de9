package selrania;

import org.junit.Test;

public class OpponentTest {

    @Test
    public void theOpponentPicksItsMovesFromTheTableOfItsDistance() {
        final FightCanvas canvas = Game.startAtMenu();
        Game.toBattle(0);
        final Fighter opponent = canvas.opponentFighter;
        // roll 37: the middle band's table (distance 40..73) holds a heavy attack, moveTable's row
        // for the opponent's side (used between the bands) a walk toward the player
        Game.fixRoll(37);
        Game.waitFor("a heavy attack at 45 px", () -> opponent.state == 14);
        Game.waitFor("a walk once the attacks bring it into the gap", () -> opponent.state == 7);
        final int x = opponent.posX;
        Game.waitFor("the walk toward the player", () -> opponent.posX < x);
    }
}
