package com.nordeto.model;

/**
 * A bus route from the getBusRoute list: its id (sent as bus_id when the route's locations are
 * fetched) and the name shown in the route picker. Both stay null until set.
 */
public class BusRouteListModel {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Null until set.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
