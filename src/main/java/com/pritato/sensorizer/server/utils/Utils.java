package com.pritato.sensorizer.server.utils;

import java.text.Normalizer;

/**
 * String helpers shared by the server and the devices.
 */
public class Utils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Puts text in Unicode composed form (NFC), so equal names compare equal whatever the file
     * system handed us. Null stays null.
     */
    public static String normalize(String s) {
        return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFC);
    }

    /**
     * Escapes a value for use inside a JSON string literal. Null gives an empty string.
     */
    public static String escapeJson(String s) {
        if (s == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }

    /**
     * Bytes as unsigned decimal numbers, e.g. {-112, 2} gives "144 2".
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder(bytes.length * 4);
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(b & 0xFF);
        }
        return builder.toString();
    }
}
