package com.nordeto.model;

/**
 * One incident type from the getincidenttypes list: its id and the name shown in the list.
 * Both stay null until set.
 */
public class Incidents_typesModel {

	private String incident_id;

	private String incident_name;

	public String getIncident_id() {
		return incident_id;
	}

	public void setIncident_id(String incident_id) {
		this.incident_id = incident_id;
	}

	/**
	 * Null until set. TextView shows a null name as empty.
	 */
	public String getIncident_name() {
		return incident_name;
	}

	public void setIncident_name(String incident_name) {
		this.incident_name = incident_name;
	}
}
