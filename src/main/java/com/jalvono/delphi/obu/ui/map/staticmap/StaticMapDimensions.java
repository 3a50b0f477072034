package com.jalvono.delphi.obu.ui.map.staticmap;

/**
 * The pixel size of the static map image on the dashboard page, as the page reports it in JSON
 * ({"width":..,"height":..}); 0 by 0 while unknown.
 */
public class StaticMapDimensions {

    public int width;

    public int height;
}
