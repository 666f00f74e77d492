package mail139.umcsdk.utils;

import mail139.umcsdk.net.EntitySender;

class EntityRunnable implements Runnable {
    final EntitySender s;

    EntityRunnable(EntitySender s) {
        this.s = s;
    }

    @Override
    public void run() {
        s.sendEntity();
    }

}
