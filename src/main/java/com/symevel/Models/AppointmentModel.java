/*
 * One appointment row as the app holds it; it is Serializable so that it can travel in an Intent
 * extra, as NotificationService and PatientLocation pass it.
 */
package com.symevel.Models;

import java.io.Serializable;

public class AppointmentModel implements Serializable {

    private int id;
    /**
     * 0 for a new booking and 2 once cancelled, as BookingFragment and CancelDialog write it.
     */
    private int status;
    private String phone;
    /**
     * "HH:mm" from BookingFragment; NotificationService fills it from the time part of its
     * schedule string.
     */
    private String time;
    /**
     * BookingFragment writes and parses this as "yyyy-MM-dd" with a 1-based month.
     */
    private String date;
    private String name;
    private String reason;
    private String email;
    private String arn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getArn() {
        return arn;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }
}
