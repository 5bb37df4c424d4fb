// Stand-in for the Baidu search SDK: a transit route request; not the vendor's code.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

	PlanNode from;
	PlanNode to;
	String city;

	public TransitRoutePlanOption city(String city) {
		this.city = city;
		return this;
	}

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
