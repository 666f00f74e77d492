package com.google.zxing.b;

import com.google.zxing.common.DetectorResult;
import com.google.zxing.t;

/**
 * The sampled module grid of a detected code and the points it was found at: zxing's {@link DetectorResult}.
 */
public final class i extends DetectorResult
{
	public i(b_2 bits, t[] points)
	{
		super(bits.matrix, points);
	}
}
