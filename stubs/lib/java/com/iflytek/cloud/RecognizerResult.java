// Stand-in for com.iflytek.cloud.RecognizerResult: one dictation result in the service's JSON form.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) { this.resultString = resultString; }

    public String getResultString() { return resultString; }
}
