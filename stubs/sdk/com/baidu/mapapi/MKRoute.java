package com.baidu.mapapi;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * one stretch of a plan: its steps and length in metres.
 */
public class MKRoute {
	private final List<MKStep> steps;
	private final int distance;

	MKRoute(List<MKStep> steps, int distance) {
		this.steps = steps;
		this.distance = distance;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}

	public int getDistance() {
		return distance;
	}
}
