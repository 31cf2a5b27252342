/*
 * Holds a response code with a message and detail. Only the code can be read back; message and
 * detail have setters alone.
 */
package com.welmemex.model;

public final class ApiResponse {
    private int code;
    private String detail;
    private String message;
    
    public final int getCode() {
        return code;
    }
    
    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
    
    public final void setDetail(String detail) {
        this.detail = detail;
    }
}
