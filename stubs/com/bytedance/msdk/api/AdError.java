// Stand-in for the GroMore ad mediation SDK's AdError (com.bytedance.msdk.api), which no Maven
// registry serves. Carries an error code and message.
package com.bytedance.msdk.api;

public class AdError {

    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
