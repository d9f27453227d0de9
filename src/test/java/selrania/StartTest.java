/*
 * Checks startup: the canvas is 176 by 208, the centre pixel shows the first logo and then the
 * second, and a press and release of key 5 comes before the main menu, state 1.
 */
package selrania;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    private static int colourOf(String resource) throws Exception {
        int[] rgb = new int[1];
        // Copies the one pixel at 88, 104 (the centre of the 176 by 208 screen) into rgb, and
        // masks off the alpha byte, so the result is a plain RGB value to compare with the screen.
        Image.createImage(resource).getRGB(rgb, 0, 1, 88, 104, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void theHostStartsTheLogosThenAKeyLeadsToTheMainMenu() throws Exception {
        FightCanvas canvas = Game.start();
        assertEquals(176, canvas.getWidth());
        assertEquals(208, canvas.getHeight());
        int logo1 = colourOf("/res/logo1.png");
        int logo2 = colourOf("/res/logo2.png");
        Game.waitFor("the first logo on screen", () -> Game.screenPixel(88, 104) == logo1);
        canvas.keyPressed(FightCanvas.KEY_5);
        canvas.keyReleased(FightCanvas.KEY_5);
        Game.waitFor("the second logo on screen", () -> Game.screenPixel(88, 104) == logo2);
        Game.waitFor("the main menu", () -> canvas.state == 1);
    }
}
