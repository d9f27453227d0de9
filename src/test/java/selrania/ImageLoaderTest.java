/*
 * Loads two sheets from xh.bin with and without palette swapping and compares one pixel of each.
 */
package selrania;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLoaderTest {

    // stage 1's colours and replacements, as FightCanvas passes them for xh.bin
    private static final int[] COLORS = {11833, 660942, 278356, 3946653, 5131098, 682629};
    private static final int[] RED = {0x46, 0x67, 0xa4, 0xf6, 0x6b, 0xd9};
    private static final int[] GREEN = {0x0e, 0x1f, 0x2d, 0x31, 0x6f, 0x61};
    private static final int[] BLUE = {0, 5, 12, 5, 92, 14};

    @BeforeClass
    public static void startHost() {
        // Images need the emulator's host, so the game is started once for the class.
        Game.start();
    }

    @Test
    public void loadFramesSwapsPaletteColoursAndLoadFrameKeepsThem() throws Exception {
        ImageLoader loader = new ImageLoader();
        // the right-facing sheet at 0 is drawn in colour 1, the left-facing one at 0x2752 in colour 2
        Image right = loader.loadFrames("/res/xh.bin", 0L, COLORS, RED, GREEN, BLUE);
        Image left = loader.loadFrames("/res/xh.bin", 0x2752L, COLORS, RED, GREEN, BLUE);
        assertEquals(256, right.getWidth());
        assertEquals(256, left.getHeight());
        // Colour 1 on the right sheet becomes RED[1], GREEN[1], BLUE[1], that is 0x67, 0x1f, 0x05,
        // read as 0x671f05; colour 2 on the left sheet gives 0xa42d0c the same way.
        assertEquals(0x671f05, Game.colour(right));
        assertEquals(0xa42d0c, Game.colour(left));
        // Without a swap the pixel keeps its palette value.
        assertEquals(COLORS[1], Game.colour(loader.loadFrame("/res/xh.bin", 0L)));
        assertEquals(COLORS[2], Game.colour(loader.loadFrame("/res/xh.bin", 0x2752L)));
    }
}
