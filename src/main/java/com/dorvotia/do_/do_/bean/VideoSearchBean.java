/*
 * Holds an id and h pair; DownloadSugAdapter turns a list of these into JSON with Gson for the
 * player URL's list parameter.
 */
package com.dorvotia.do_.do_.bean;

import java.io.Serializable;

public class VideoSearchBean implements Serializable {
    private String id;
    private String h;

    public VideoSearchBean() {
    }

    public VideoSearchBean(String id, String h) {
        this.id = id;
        this.h = h;
    }

    @Override
    public String toString() {
        return "VideoSearchBean{" +
                "id='" + id + '\'' +
                ", h='" + h + '\'' +
                '}';
    }
}
