package com.lorbevo.items.util

import org.json.JSONObject

object JsonParser {
    /**
     * Text of one iFlytek dictation result: the first candidate word (cw[0].w) of each ws entry.
     */
    fun parseIatResult(json: String): String {
        val text = StringBuilder()
        val ws = JSONObject(json).optJSONArray("ws") ?: return ""
        for (i in 0 until ws.length()) {
            text.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).optString("w"))
        }
        return text.toString()
    }
}
