// Stand-in for com.iflytek.cloud.ui.RecognizerDialog (iFlytek dictation).
// Plain stand-in: the real service is not rebuilt. There is no recognizer: show() answers with the text
// in system property iflytek.text, one "ws" entry per character, or with an error when it is unset.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {}

    // Parameters only tune the real engine.
    public void setParameter(String key, String value) {}

    public void setListener(RecognizerDialogListener listener) { this.listener = listener; }

    public void show() {
        String text = System.getProperty("iflytek.text");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (text == null) listener.onError(new SpeechError("no speech"));
            else listener.onResult(new RecognizerResult(toJson(text)), true);
        });
    }

    private static String toJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                String w = new String(Character.toChars(text.codePointAt(i)));
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(new JSONObject().put("sc", 0).put("w", w))));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
