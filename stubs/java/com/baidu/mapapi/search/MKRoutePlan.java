/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): one plan of a
 * route search answer, holding its routes.
 */
package com.baidu.mapapi.search;

public class MKRoutePlan {

    private final MKRoute[] routes;

    MKRoutePlan(MKRoute... routes) {
        this.routes = routes;
    }

    public MKRoute getRoute(int index) {
        return routes[index];
    }
}
