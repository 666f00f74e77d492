/*
 * Abstract base for one upload job. It holds the file name, target URL, path, progress, parameter
 * and extra maps, and a status that starts as "WAIT". Subclasses implement the work and call
 * finish to notify the listener.
 */
package cn.evledex.upload;

import java.util.HashMap;
import java.util.Map;

public abstract class UploadEntity {
    public String fileName;
    public String uploadUrl;
    public String filePath;
    public int progress;
    public Map params;
    public Map extras;
    public String status = "WAIT";
    private UploadListener listener;

    public UploadEntity(UploadListener listener){
        this.listener = listener;

        System.out.println("kai startUPload File Aentity construtor");
        params = new HashMap();
        extras = new HashMap();
         // Called from the constructor after both maps exist, so it runs before subclass field
         // initializers.
         prepare();
    }
    protected abstract void prepare();
    protected abstract void upload();
    public abstract String getType();
    public abstract void execute();
    public final void finish(){
        if(listener!=null) {
            listener.onFinished(this);
        }
    }
}
