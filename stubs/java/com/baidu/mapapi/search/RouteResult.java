/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): what the
 * driving and walking route answers share: the start node and the plans found.
 */
package com.baidu.mapapi.search;

abstract class RouteResult {

    private MKPlanNode start;
    private MKRoutePlan[] plans;

    void set(MKPlanNode start, MKRoutePlan... plans) {
        this.start = start;
        this.plans = plans;
    }

    public MKPlanNode getStart() {
        return start;
    }

    public MKRoutePlan getPlan(int index) {
        return plans[index];
    }
}
