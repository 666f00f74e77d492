/*
 * Sits between the public-key receiver and the real callback, and resends the same entity after a
 * pause while the server replies 212.
 */
package mail139.umcsdk.utils;

import mail139.umcsdk.interfaces.CallbackGetPubKey;

class RepeatCallback implements CallbackGetPubKey {

    final BusinessUtils utils;

    final CallbackGetPubKey cb;

    private int count;

    RepeatCallback(BusinessUtils utils, CallbackGetPubKey cb) {
        this.utils = utils;
        this.cb = cb;
        // Starts at 1 and is incremented before the test: the first 212 reply makes it 2 and the
        // second makes it 3, and both are resent; a third makes it 4 and is forwarded.
        count = 1;
    }

    @Override
    public void onCallback(boolean success, String message,
                           String errorMessage, String cid, String key, String nonceI,
                           String errType, String traceId, String responseTime) {

        // resend the same request while the server answers 212, at most twice
        count++;
        if("212".equals(message) && count <=3){
            try {
                Thread.sleep(2200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.info("", "Repeat count:" + count);
            BusinessUtils.dispatch(utils.entity);
        }else{
            cb.onCallback(success,message,errorMessage,cid,key,nonceI,errType,traceId,responseTime);
        }
    }

}
