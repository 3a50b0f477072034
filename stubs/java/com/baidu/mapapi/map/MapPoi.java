/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): a point of
 * interest on the base map. The stand-in's map has none, so it never hands one out.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
