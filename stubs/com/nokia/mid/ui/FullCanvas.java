/*
 * Stand-in for the Nokia UI API's full-screen canvas (com.nokia.mid.ui, not served by any
 * registry): the other handset versions' canvases extend it. It is a plain MIDP canvas that asks
 * for the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
