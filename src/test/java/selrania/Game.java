package selrania;

import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts FGMIDlet in headless MicroEmulator, as the host does, and plays it through its canvas.
 * One MIDlet per JVM: each test class starts it once.
 */
final class Game {
    static final long TIMEOUT_MS = 30000;

    static FGMIDlet midlet;
    static FightCanvas canvas;

    private Game() {
    }

    static FightCanvas start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "176", "208", "selrania.FGMIDlet"});
        waitFor("the MIDlet to show its canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof FGMIDlet
            && ((FGMIDlet) MIDletBridge.getCurrentMIDlet()).canvas != null);
        midlet = (FGMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        return canvas;
    }

    /** Starts the game and skips the logos to the main menu. */
    static FightCanvas startAtMenu() {
        start();
        // one key, during the first logo: a key as the logo ends would stay pending for the end screen
        canvas.keyPressed(FightCanvas.KEY_5);
        canvas.keyReleased(FightCanvas.KEY_5);
        waitFor("the logo to take the key", () -> !canvas.keyPending);
        waitFor("the main menu", () -> canvas.state == 1);
        return canvas;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses a key, holds it until the game shows what it should do, then releases it. */
    static void press(int key, String what, BooleanSupplier effect) {
        canvas.keyPressed(key);
        waitFor(what, effect);
        canvas.keyReleased(key);
    }

    /** The colour of a pixel on the emulated screen, -1 before the first paint. */
    static int screenPixel(int x, int y) {
        Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        if (screen == null) {
            return -1;
        }
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The colour of a flat placeholder image (read at 10,10). */
    static int colour(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 10, 10, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Makes the opponent's rolls come out as roll: with 40 it stands still (every table holds 0 there). */
    static void fixRoll(final int roll) {
        canvas.random = new Random() {
            public int nextInt() {
                return roll << 1;
            }
        };
    }

    /** From the main menu with item 0 selected: picks the role and starts the battle's intro. */
    static void toBattle(int role) {
        press(FightCanvas.KEY_SELECT, "the role screen", () -> canvas.state == 2);
        while (canvas.playerRole != role) {
            final int before = canvas.playerRole;
            press(FightCanvas.KEY_RIGHT, "the next role", () -> canvas.playerRole != before);
        }
        press(FightCanvas.KEY_SELECT, "the battle", () -> canvas.state == 3);
    }

    /** Starts the game and a battle with role 0 against an opponent that stands still. */
    static FightCanvas startFight() {
        startAtMenu();
        fixRoll(40);
        toBattle(0);
        waitForFight();
        return canvas;
    }

    /** Waits for a round's intro, during which nobody moves. */
    static void waitForIntro() {
        waitFor("a round intro", () -> canvas.state == 3 && canvas.stateTimer < 20);
    }

    /** Waits for the round intro to end: the fight runs at stateTimer 25. */
    static void waitForFight() {
        waitFor("the round intro to end", () -> canvas.state == 3 && canvas.stateTimer == 25);
    }

    /**
     * Walks right until the opponent is within the reach of the attack key (7 or 9), presses it and
     * waits for the hit to land.
     */
    static void hitOpponent(int key) {
        final Fighter player = canvas.playerFighter;
        final Fighter opponent = canvas.opponentFighter;
        final int health = opponent.health;
        // checkHit's reach for side 0: light (move 13) from 70 px, heavy (move 14) from 63 px short
        // of the opponent's frame edge
        final int reach = key == FightCanvas.KEY_7 ? 70 : 63;
        canvas.keyPressed(FightCanvas.KEY_RIGHT);
        waitFor("the opponent in reach", () -> player.posX >= opponent.posX + opponent.frameWidth - reach);
        waitFor("the key latch to open", () -> !canvas.keyConsumed);
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        canvas.keyReleased(FightCanvas.KEY_RIGHT);
        waitFor("the hit", () -> opponent.health < health);
    }

    /** Plays a round to a knock-out of the opponent: its health is set low during the intro. */
    static void winRound() {
        fixRoll(40);
        waitForIntro();
        final int wins = canvas.playerWins;
        canvas.opponentFighter.health = 3;
        waitForFight();
        hitOpponent(FightCanvas.KEY_7);
        waitFor("the round to be scored", () -> canvas.playerWins != wins);
    }

    /** From a running battle: the in-battle menu's first entry returns to the main menu. */
    static void toMenu() {
        press(FightCanvas.KEY_SOFT_LEFT, "the in-battle menu", () -> canvas.state == 7);
        press(FightCanvas.KEY_SELECT, "the main menu", () -> canvas.state == 1);
    }
}
