/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): an overlay of
 * drawn shapes (Graphic).
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {

    private final List<Graphic> graphics = new ArrayList<Graphic>();

    public GraphicsOverlay(MapView mapView) {
    }

    /** Adds a shape; returns its id, its position in the overlay. */
    public long setData(Graphic graphic) {
        graphics.add(graphic);
        return graphics.size() - 1;
    }

    public List<Graphic> getAllGraphics() {
        return graphics;
    }

    public void removeAll() {
        graphics.clear();
    }
}
