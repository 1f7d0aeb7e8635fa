/*
 * Holds one driver's record as mapped from the database by Jackson. Unknown keys in the stored
 * data are ignored rather than failing the mapping. Fields are public, and most also have plain
 * getters and setters.
 */
package com.caltatia.tptd.lite.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Driver {

    /**
     * The mapper needs this no-argument constructor to create an instance before it fills the
     * fields.
     */
    public Driver() {
    }

    public String driverId;
    public String driverName;
    public String model;
    public String nationality;
    /**
     * The stored key is class, which is a Java keyword, so it is bound to mClass. It has no getter
     * or setter.
     */
    @JsonProperty("class")
    public String mClass;
    public String make;
    public String club;
    public String transponder;
    public String eventId;
    public String tires;
    public String sponsor;


    public String getClub() {
        return club;
    }

    public void setClub(String club) {
        this.club = club;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getTires() {
        return tires;
    }

    public void setTires(String tires) {
        this.tires = tires;
    }

    public String getTransponder() {
        return transponder;
    }

    public void setTransponder(String transponder) {
        this.transponder = transponder;
    }

}
