/*
 * Pairs an institute with a zone and a checked flag, for use as one row of a list where entries
 * can be ticked. The String fields start empty and the flag starts false; nothing here validates
 * values.
 */
package com.nordeto.model;

public class InstituteZoneModel {
    /**
     * Boxed Boolean with package access, so code in this package can set it directly. If
     * setIsChecked is given null, getIsChecked returns null and unboxing that result in a
     * condition throws NullPointerException.
     */
    Boolean isChecked = false;
    private String instituteId = "";
    private String zoneId = "";
    private String instituteName = "";
    private String instituteStatus = "";
    private String zoneName = "";

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public void setInstituteName(String instituteName) {
        this.instituteName = instituteName;
    }

    public String getInstituteStatus() {
        return instituteStatus;
    }

    public void setInstituteStatus(String instituteStatus) {
        this.instituteStatus = instituteStatus;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
