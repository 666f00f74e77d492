package cn.evledex.maillauncher.util;

public interface CountDownListener {
    /** @param secondsUntilFinished whole seconds left */
    void onTick(long secondsUntilFinished);

    void onFinish();
}
