package selrania;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Stage2UltimateTest {

    @Test
    public void theStage2OpponentsUltimateRunsState22() {
        final FightCanvas canvas = Game.startAtMenu();
        Game.press(FightCanvas.KEY_SELECT, "the role screen", () -> canvas.state == 2);
        // the stage that two won matches reach
        canvas.stage = 2;
        Game.press(FightCanvas.KEY_SELECT, "the battle", () -> canvas.state == 3);
        assertEquals(5, canvas.opponentFighter.playerIndex);
        // roll 18 at 45 px picks state 20, the opponent's ultimate, which its full gauge lets run
        Game.fixRoll(18);
        canvas.opponentFighter.comboMeter = 80;
        Game.waitFor("the stage 2 opponent's ultimate", () -> canvas.opponentFighter.state == 22);
    }
}
