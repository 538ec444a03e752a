/*
 * Holds one service entry's title, address, schedule and phone text. The values are set only in
 * the constructor and are read through getters, since there are no setters.
 */
package com.sollera.icitizen;

public class ServiceList {
    private String title;
    private String addressService;
    private String schedule;
    private String phones;

    public ServiceList(String title, String addressService, String schedule, String phones)
    {
        this.title = title;
        this.addressService = addressService;
        this.schedule = schedule;
        this.phones = phones;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAddressService()
    {
        return addressService;
    }

    public String getSchedule()
    {
        return schedule;
    }

    public String getPhones()
    {
        return phones;
    }
}
