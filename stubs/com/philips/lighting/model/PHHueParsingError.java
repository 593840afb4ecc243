/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.model;

public class PHHueParsingError extends PHHueError {
    public PHHueParsingError(int code, String message) {
        super(code, message);
    }
}
