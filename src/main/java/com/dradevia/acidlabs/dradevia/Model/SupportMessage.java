package com.dradevia.acidlabs.dradevia.Model;

import java.io.Serializable;

/**
 * One message of the user's conversation with support. fromSupport is false for the messages the
 * user sent.
 */
public class SupportMessage implements Serializable {
    private String id;
    private String userId;
    private String text;
    private boolean fromSupport;
    private String date;

    public String getId() { return id; }
    public String getUserId() { return userId; }
    public String getText() { return text; }
    public boolean isFromSupport() { return fromSupport; }
    public String getDate() { return date; }
}
