package com.baidu.mapapi;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * the driving plans found between two nodes.
 */
public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final List<MKRoutePlan> plans;

	MKDrivingRouteResult(MKPlanNode start, List<MKRoutePlan> plans) {
		this.start = start;
		this.plans = plans;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
