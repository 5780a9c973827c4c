/*
 * Serializable Gson model holding the numeric user id read from the "userId" JSON key.
 */
package com.misaza.strategy.tower.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {

    @SerializedName("userId")
    private int userId;


    public int getUserId() {
        return userId;
    }
}
