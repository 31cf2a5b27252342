package com.baidu.mapapi;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * the transit plans found between two nodes.
 */
public class MKTransitRouteResult {
	private final MKPlanNode start;
	private final MKPlanNode end;
	private final List<MKTransitRoutePlan> plans;

	MKTransitRouteResult(MKPlanNode start, MKPlanNode end, List<MKTransitRoutePlan> plans) {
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

	public int getNumPlan() {
		return plans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
