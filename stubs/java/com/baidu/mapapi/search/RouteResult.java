/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): what the
 * driving and walking route answers share: the searched nodes and the plans found.
 */
package com.baidu.mapapi.search;

abstract class RouteResult {

    private MKPlanNode start;
    private MKPlanNode end;
    private MKRoutePlan[] plans;

    void set(MKPlanNode start, MKPlanNode end, MKRoutePlan... plans) {
        this.start = start;
        this.end = end;
        this.plans = plans;
    }

    public MKPlanNode getStart() {
        return start;
    }

    public MKPlanNode getEnd() {
        return end;
    }

    public MKRoutePlan getPlan(int index) {
        return plans[index];
    }
}
