package com.google.zxing.b;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.GridSampler;
import com.google.zxing.o;

/**
 * Samples an image along a transformed grid: zxing's {@link GridSampler}.
 */
public final class l
{
	private static final l instance = new l();

	private l()
	{
	}

	public static l a()
	{
		return instance;
	}

	public b_2 a(b_2 image, int dimension, n transform) throws o
	{
		try
		{
			return new b_2(GridSampler.getInstance().sampleGrid(image.matrix, dimension, dimension, transform.transform));
		}
		catch (NotFoundException e)
		{
			throw o.a();
		}
	}
}
