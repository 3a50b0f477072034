/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): a start or
 * end point of a route search.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

    public GeoPoint pt;
}
