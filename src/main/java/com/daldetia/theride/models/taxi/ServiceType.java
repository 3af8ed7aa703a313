/*
 * Pairs a service type key with its display name.
 */
package com.daldetia.theride.models.taxi;

public class ServiceType {

    private String serviceTypeName;
    private String serviceTypeKey;

    /**
     * Without arguments both key and name are empty strings rather than null; the other
     * constructor keeps whatever it is given.
     */
    public ServiceType() {
        this.serviceTypeKey = "";
        this.serviceTypeName = "";
    }

    public ServiceType(String pServiceTypeKey, String pServiceTypeName) {
        this.serviceTypeKey = pServiceTypeKey;
        this.serviceTypeName = pServiceTypeName;
    }

    public String getServiceTypeName() {
        return this.serviceTypeName;
    }

    public String getServiceTypeKey() {
        return this.serviceTypeKey;
    }
}
