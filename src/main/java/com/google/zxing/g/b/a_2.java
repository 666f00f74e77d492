package com.google.zxing.g.b;

import com.google.zxing.t;

/**
 * An alignment pattern, the smaller square near a QR code's bottom-right corner: zxing's AlignmentPattern.
 */
public final class a_2 extends t
{
	a_2(float x, float y)
	{
		super(x, y);
	}
}
