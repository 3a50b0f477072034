/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): how a Graphic
 * is painted: a colour, filled (status 1) or outlined, and a line width.
 */
package com.baidu.mapapi.map;

public class Symbol {

    private Color color;
    private int status;
    private int lineWidth;

    public class Color {
        public int alpha;
        public int red;
        public int green;
        public int blue;
    }

    public void setSurface(Color color, int status, int lineWidth) {
        this.color = color;
        this.status = status;
        this.lineWidth = lineWidth;
    }

}
