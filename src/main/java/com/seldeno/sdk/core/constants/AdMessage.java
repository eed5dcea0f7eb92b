/*
 * A mutable result that carries a numeric code, a message and an ad hash code.
 */
package com.seldeno.sdk.core.constants;

public class AdMessage {

    private int code;

    private String msg;

    /**
     * This stays 0 when the two-argument constructor is used.
     */
    private int adHashCode;
    public AdMessage(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public AdMessage(int code, String msg, int adHashCode) {
        this.code = code;
        this.msg = msg;
        this.adHashCode = adHashCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getAdHashCode() {
        return adHashCode;
    }

    public void setAdHashCode(int adHashCode) {
        this.adHashCode = adHashCode;
    }

    @Override
    public String toString() {
        // adHashCode is left out, so two messages that differ only in that field print the same.
        return "AdMessage{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
