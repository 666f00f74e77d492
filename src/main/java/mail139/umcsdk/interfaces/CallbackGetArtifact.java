/*
 * Receives the artifact answer's user id, phone flag and artifact, plus the raw answer as JSON.
 */
package mail139.umcsdk.interfaces;

public interface CallbackGetArtifact {
    void onCallback(boolean isSuc, String userId, String phoneFlg, String artifact, String json);
}
