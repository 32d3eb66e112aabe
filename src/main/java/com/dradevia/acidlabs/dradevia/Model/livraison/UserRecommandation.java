/*
 * Read-only adapter over a StoredUser that exposes its image, name, id and first name. Each getter
 * wraps the delegate call in a catch of any exception, so a null user yields a fallback value
 * instead of a crash.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class UserRecommandation implements Serializable {
    private final StoredUser user;

    public UserRecommandation(StoredUser user) {
        this.user = user;
    }
    public String getImageXs(){
        try {
            return user.getImage();
        }catch (Exception e){
            return null;
        }
    }
    public String getName(){
        try {
            return user.getName();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Unlike the other getters, this one falls back to an empty string, not null.
     */
    public String getId(){
        try {
            return user.getId();
        }catch (Exception e){
            return "";
        }
    }
    public String getFirstName(){
        try {
            return user.getFirstName();
        }catch (Exception e){
            return null;
        }
    }
}
