/*
 * Stand-in for the Nokia UI API's extended graphics (com.nokia.mid.ui, not served by any
 * registry): only the member that the other handset versions' canvases call.
 */
package com.nokia.mid.ui;

public interface DirectGraphics
{
    /** Fills the triangle in the given ARGB colour. */
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
