/*
 * Gson model whose "data" key holds the UserInfo of a response; only a getter is exposed.
 */
package com.misaza.strategy.tower.response;

import com.google.gson.annotations.SerializedName;

public class DataResponse {

    @SerializedName("data")
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
