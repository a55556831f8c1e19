/*
 * Gson target for reply envelopes; code and errno start at -1, so an absent key is never read as
 * 0.
 */
package com.common.unit.net;

import com.google.gson.JsonElement;

public class DefaultResponseBean extends BaseResponseBean {
    public JsonElement data;
    public int code=-1;
    public String msg;
    public int errno = -1;
    public String errmsg;

}
