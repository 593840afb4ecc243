package com.pritato.sensorizer.server.utils;

import com.pritato.sensorizer.devices.Debug;

import rx.functions.Action1;

public class RxUtils {

    /**
     * An onError action that logs the error under a tag, with the given message.
     */
    public static class ErrorLogger implements Action1<Throwable> {
        private final String tag;
        private final String message;

        public ErrorLogger(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }

        @Override
        public void call(Throwable throwable) {
            Debug.logTaggedErrorWithCause(tag, message, throwable);
        }
    }
}
