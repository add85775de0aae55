/*
 * A user row as registration sends it; TabE's request serializes it to JSON.
 */
package com.symevel.Models;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A news or reminder value that is not set is left out of the JSON, so that each settings switch
 * changes only its own column.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserModel {

    /**
     * A primitive, so it is never null and the NON_NULL rule never drops it; a new user carries 0.
     */
    private int id;
    private String email;
    private String fName;
    private String lName;
    private String phone;
    private String address;
    /**
     * Boxed so that an unset value is null and left out, while the setters take a plain int.
     */
    private Integer news;
    private Integer reminder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getNews() {
        return news;
    }

    /**
     * Any int is kept as it is; TabE sets 1 for both switches.
     */
    public void setNews(int news) {
        this.news = news;
    }

    public Integer getReminder() {
        return reminder;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }
}
