/*
 * Lets a background thread run one EntitySender, sending its entity once when the thread starts.
 */
package mail139.umcsdk.utils;

import mail139.umcsdk.net.EntitySender;

class EntityRunnable implements Runnable {
    final EntitySender sender;

    EntityRunnable(EntitySender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.sendEntity();
    }

}
