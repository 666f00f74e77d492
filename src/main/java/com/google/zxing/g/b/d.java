package com.google.zxing.g.b;

import com.google.zxing.t;

/**
 * A finder pattern, one of the three squares in a QR code's corners: zxing's FinderPattern.
 */
public final class d extends t
{
	d(float x, float y)
	{
		super(x, y);
	}
}
