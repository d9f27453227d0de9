/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry serves: a
 * Canvas that uses the whole screen. The game calls no other member of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
