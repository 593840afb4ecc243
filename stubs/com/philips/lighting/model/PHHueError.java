/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.model;

public class PHHueError {
    private final int code;
    private final String message;

    public PHHueError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
