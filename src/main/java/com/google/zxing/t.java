package com.google.zxing;

/**
 * A point of interest in an image: zxing's {@link ResultPoint} under this code's names.
 */
public class t extends ResultPoint
{
	public t(float x, float y)
	{
		super(x, y);
	}

	public final float a()
	{
		return getX();
	}

	public final float b()
	{
		return getY();
	}

	public static float a(t pattern1, t pattern2)
	{
		return distance(pattern1, pattern2);
	}
}
