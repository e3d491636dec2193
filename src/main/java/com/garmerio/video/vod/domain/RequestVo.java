/*
 * Plain request description: a context, a type string and a request URL, all public and unchecked.
 */
package com.garmerio.video.vod.domain;

import android.content.Context;

public class RequestVo {

    public Context context;
    public String type;
    public String requestUrl;
}
