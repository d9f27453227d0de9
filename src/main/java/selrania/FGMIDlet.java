/*
 * Host entry point: the first startApp builds the one FightCanvas, later starts such as a resume
 * show that same canvas, and quitApp ends the run through the stored instance.
 */
package selrania;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口：宿主启动的 MIDlet
 */
public class FGMIDlet extends MIDlet {
    // 正在运行的 MIDlet，供 quitApp 使用
    private static FGMIDlet instance;
    // 唯一的游戏画布，恢复运行时再次显示
    FightCanvas canvas;

    public FGMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // Kept across pauses so that a resume keeps the battle's state.
        if (canvas == null) {
            canvas = new FightCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * 结束正在运行的 MIDlet
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
