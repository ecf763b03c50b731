/*
 * Reports a detection failure with either a plain message or a numeric code placed in the message.
 */
package com.dravelin.ivs.alg;

/**
 * 活体检测异常
 */
public class LiveException extends Exception {
    public LiveException(String message) {
        super(message);
    }

    public LiveException(int code) {
        super("live sdk error: " + code);
    }
}
