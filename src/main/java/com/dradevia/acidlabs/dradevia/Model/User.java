package com.dradevia.acidlabs.dradevia.Model;

import java.io.Serializable;

/**
 * The session user, as the account service sends it. getInstance() is null until a log in or a
 * registration succeeds, and again after a log out. login and password are only sent, never
 * received.
 */
public class User implements Serializable {

    private static User instance;

    private String id;
    private String fname;
    private String lname;
    private String email;
    private String mobile;
    private String phone;
    private int isConfirmed;
    private String token;
    private String sponsorshipCode;
    private String login;
    private String password;

    public static User getInstance() {
        return instance;
    }

    public static void setInstance(User user) {
        instance = user;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFname() { return fname; }
    public void setFname(String fname) { this.fname = fname; }
    public String getLname() { return lname; }
    public void setLname(String lname) { this.lname = lname; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    /** 1 when the user's phone is confirmed, 0 otherwise. */
    public int getIsConfirmed() { return isConfirmed; }
    public void setIsConfirmed(int isConfirmed) { this.isConfirmed = isConfirmed; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getSponsorshipCode() { return sponsorshipCode; }
    public void setSponsorshipCode(String sponsorshipCode) { this.sponsorshipCode = sponsorshipCode; }
    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
