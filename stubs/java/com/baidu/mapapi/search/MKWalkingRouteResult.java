/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): a walking
 * route answer.
 */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult extends RouteResult {
}
