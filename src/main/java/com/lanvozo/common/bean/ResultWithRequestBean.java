package com.lanvozo.common.bean;

import com.lanvozo.common.network.BaseResp;

/** A response together with the request that asked for it. */
public class ResultWithRequestBean<T, V> {
    public BaseResp<T> result;
    public final V request;

    public ResultWithRequestBean(BaseResp<T> result, V request) {
        this.result = result;
        this.request = request;
    }

    public void setResult(BaseResp<T> result) {
        this.result = result;
    }
}
