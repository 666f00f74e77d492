package com.google.zxing.b;

import com.google.zxing.common.BitMatrix;

/**
 * A two-dimensional array of bits: zxing's {@link BitMatrix}.
 */
public final class b_2
{
	final BitMatrix matrix;

	public b_2(BitMatrix matrix)
	{
		this.matrix = matrix;
	}

	/** Whether the bit at (x, y) is set (black). */
	public boolean a(int x, int y)
	{
		return matrix.get(x, y);
	}

	/** Width. */
	public int b()
	{
		return matrix.getWidth();
	}

	/** Height. */
	public int c()
	{
		return matrix.getHeight();
	}

	public BitMatrix getMatrix()
	{
		return matrix;
	}
}
