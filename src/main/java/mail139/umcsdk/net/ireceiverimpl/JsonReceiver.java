package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiverListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the gateway's JSON answer: resultcode "000" is success. A failed request, or an answer that is not
 * JSON, is handed on as a failure with an empty answer.
 */
abstract class JsonReceiver implements IReceiverListener {

    @Override
    public void onReceive(String body) {
        JSONObject answer;
        try {
            answer = new JSONObject(body);
        } catch (JSONException e) {
            onError("804", "服务器返回数据异常");
            return;
        }
        String code = answer.optString("resultcode");
        onAnswer("000".equals(code), code, answer.optString("desc"), answer);
    }

    @Override
    public void onError(String code, String desc) {
        onAnswer(false, code, desc, new JSONObject());
    }

    abstract void onAnswer(boolean success, String code, String desc, JSONObject answer);
}
