/*
 * Wraps one backend reply: the code, message and typed result from the JSON, plus a data state and
 * an error kept only on the client.
 */
package com.lanvozo.common.network;

/** The backend's answer: {"code":200,"msg":"...","result":...}, plus the state the view model gives it. */
public class BaseResp<T> {
    public int code;
    public String msg;
    public T result;
    public DataState dataState;
    /**
     * Transient, so Gson neither writes nor reads it; it only carries a client-side failure.
     */
    public transient Throwable error;

    public boolean isSuccess() {
        // Only code 200 counts; any other code, including 0 when the field was missing, is a
        // failure.
        return code == 200;
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public T getResult() { return result; }
    public void setResult(T result) { this.result = result; }
    public DataState getDataState() { return dataState; }
    public void setDataState(DataState dataState) { this.dataState = dataState; }
    public Throwable getError() { return error; }
    public void setError(Throwable error) { this.error = error; }

    @Override
    public String toString() {
        return "BaseResp{code=" + code + ", msg=" + msg + ", result=" + result + ", dataState=" + dataState + ", error=" + error + "}";
    }
}
