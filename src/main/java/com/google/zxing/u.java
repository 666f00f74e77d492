package com.google.zxing;

/**
 * Told of each possible result point found while detecting: zxing's {@link ResultPointCallback}.
 */
public interface u extends ResultPointCallback
{
}
