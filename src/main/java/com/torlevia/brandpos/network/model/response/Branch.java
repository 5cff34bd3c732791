package com.torlevia.brandpos.network.model.response;

import com.google.gson.annotations.SerializedName;

public class Branch {
    @SerializedName("name")
    private String name;

    /**
     * Boxed: null when the key is absent; SessionManager.setTerminalDetails treats null as no limit.
     */
    @SerializedName("maxSelection")
    private Integer maxSelection;

    public String getName() {
        return name;
    }

    public Integer getMaxSelection() {
        return maxSelection;
    }
}
