/*
 * Told when an upload for the given entity has finished.
 */
package cn.evledex.upload;

public interface UploadListener {
    void onFinished(UploadEntity entity);
}
