package mail139.umcsdk.utils;

import mail139.umcsdk.interfaces.CallbackGetPubKey;

class RepeatCallback implements CallbackGetPubKey {

    final BusinessUtils utils;

    final CallbackGetPubKey cb;

    private int i ;

    RepeatCallback(BusinessUtils utils, CallbackGetPubKey cb) {
        this.utils = utils;
        this.cb = cb;
        i = 1;
    }

    @Override
    public void onCallback(boolean success, String message,
                           String errorMessage, String cid, String key, String nonceI,
                           String errType, String traceId, String responseTime) {

        // resend the same request while the server answers 212, at most twice
        i++;
        if("212".equals(message) && i <=3){
            try {
                Thread.sleep(2200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.info("", "Repeat count:" + i);
            BusinessUtils.dispatch(utils.entity);
        }else{
            cb.onCallback(success,message,errorMessage,cid,key,nonceI,errType,traceId,responseTime);
        }
    }

}
