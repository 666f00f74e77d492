/*
 * Receives a pull result: success flag, error code and text, and the array.
 */
package cn.evledex.automail.login.callback;

import org.json.JSONArray;

public interface JsonConfigCallback {
    void onConfig(boolean isOk, String errCode, String errDesc, JSONArray jsonArray);
}
