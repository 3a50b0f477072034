/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): one drawn
 * shape of a GraphicsOverlay.
 */
package com.baidu.mapapi.map;

public class Graphic {

    private final Geometry geometry;
    private final Symbol symbol;

    public Graphic(Geometry geometry, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Symbol getSymbol() {
        return symbol;
    }
}
