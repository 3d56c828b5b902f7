/*
 * Holds one pickup time with a checked flag. It is Serializable so instances can travel as
 * serialized data; the flag starts false.
 */
package com.nordeto.model;

import java.io.Serializable;

public class ShuttleStopModel implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -8980118193614982489L;
	/**
	 * Public, so it can be written directly as well as through setPickupTime.
	 */
	public String pickupTime;

	boolean IsChecked;

	public boolean getIsChecked() {
		return IsChecked;
	}

	public void setIsChecked(boolean chk) {
		this.IsChecked = chk;
	}

	public String getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

}
