/*
 * Holds a numeric status that can be read and written, and an error message that can only be set.
 */
package com.welmemex.model;

public final class StatusInfo {
    private String errorMessage;
    private int status;
    
    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
