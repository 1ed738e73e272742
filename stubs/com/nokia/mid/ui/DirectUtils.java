/*
 * Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui, not served by any registry):
 * wraps a MIDP Graphics so that DirectGraphics calls draw through it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils
{
    private DirectUtils()
    {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g)
    {
        return new DirectGraphics() {
            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor)
            {
                // MIDP graphics have no alpha: the colour is drawn opaque.
                g.setColor(argbColor & 0xffffff);
                g.fillTriangle(x1, y1, x2, y2, x3, y3);
            }
        };
    }
}
