/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): a driving
 * route answer.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult extends RouteResult {
}
