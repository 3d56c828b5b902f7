/*
 * Carries one institute's settings as text: identity, server address, welcome text, coordinates,
 * notification and branding values, plus a numeric distance. Every String field starts as an empty
 * string, so a getter returns null only if its setter was given null. The class only stores
 * values; nothing here parses the coordinates or colours or works out the distance.
 */
package com.nordeto.model;

public class InstituteModel {

	private String instituteId = "";

	private String instituteName = "";

	private String serverURL = "";

	private String duration = "";

	private String videoStatus = "";

	private String welcomeText = "";

	/**
	 * Coordinates are kept as text, so any caller needing numbers must parse them and handle text
	 * that is not numeric.
	 */
	private String latitude = "";
	private String longitude = "";
	/**
	 * Stays 0.0 until setDistance is called; it is not derived from latitude and longitude
	 * anywhere in this class.
	 */
	private double distance=0.0;

	private String mass_notification_system = "";

	private String android_header_logo = "";
	private String hexa_color_text = "";
	private String hexa_color = "";
	private String button_color = "";

	public String getInstituteId() {
		return instituteId;
	}

	public void setInstituteId(String instituteId) {
		this.instituteId = instituteId;
	}

	public String getInstituteName() {
		return instituteName;
	}

	public void setInstituteName(String instituteName) {
		this.instituteName = instituteName;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(String videoStatus) {
		this.videoStatus = videoStatus;
	}

	public String getWelcomeText() {
		return welcomeText;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setWelcomeText(String welcomeText) {
		this.welcomeText = welcomeText;
	}
	/**
	 * Stored as given, with no parsing or range check, so an out-of-range or non-numeric value is
	 * accepted.
	 */
	public void setLatitude(String lat) {
		this.latitude=lat;
	}

	public void setLongitude(String longi) {
		this.longitude=longi;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getMass_notification_system() {
		return mass_notification_system;
	}

	public String getAndroid_header_logo() {
		return android_header_logo;
	}

	public void setAndroid_header_logo(String android_header_logo) {
		this.android_header_logo = android_header_logo;
	}

	/**
	 * Accessor pairs are not grouped in declaration order, but each setter writes only its own
	 * field.
	 */
	public void setMass_notification_system(String mass_notification_system) {
		this.mass_notification_system = mass_notification_system;
	}

	public String getHexa_color_text() {
		return hexa_color_text;
	}

	public void setHexa_color_text(String hexa_color_text) {
		this.hexa_color_text = hexa_color_text;
	}

	public String getHexa_color() {
		// The colour strings are stored unchanged; this class does not check their format.
		return hexa_color;
	}

	public void setHexa_color(String hexa_color) {
		this.hexa_color = hexa_color;
	}

	public String getButton_color() {
		return button_color;
	}

	public void setButton_color(String button_color) {
		this.button_color = button_color;
	}
}
