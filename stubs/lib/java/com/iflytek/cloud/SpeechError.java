// Stand-in for com.iflytek.cloud.SpeechError: a failed recognition.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) { super(description); }
}
