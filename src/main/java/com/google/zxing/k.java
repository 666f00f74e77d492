package com.google.zxing;

/**
 * The decode hint keys this code reads: zxing's {@link DecodeHintType}.
 */
public final class k
{
	/** The hint that carries a {@link u}. */
	public static final DecodeHintType h = DecodeHintType.NEED_RESULT_POINT_CALLBACK;

	private k()
	{
	}
}
