package com.google.zxing;

/**
 * Thrown when no barcode is found in the image: zxing's {@link NotFoundException}.
 */
public final class o extends Exception
{
	private o()
	{
	}

	public static o a()
	{
		return new o();
	}
}
