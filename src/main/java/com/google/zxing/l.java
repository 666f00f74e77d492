package com.google.zxing;

/**
 * Thrown when the found barcode does not follow its format: zxing's {@link FormatException}.
 */
public final class l extends Exception
{
}
