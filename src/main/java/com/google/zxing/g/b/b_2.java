package com.google.zxing.g.b;

import com.google.zxing.NotFoundException;
import com.google.zxing.o;
import com.google.zxing.qrcode.detector.AlignmentPattern;
import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.u;

/**
 * Looks for an alignment pattern in a region of the image: zxing's AlignmentPatternFinder, which zxing keeps
 * package-private and reaches through its detector's protected region search.
 */
public final class b_2
{
	private final com.google.zxing.b.b_2 image;
	private final int startX;
	private final int startY;
	private final int width;
	private final int height;
	private final float moduleSize;
	private final u callback;

	public b_2(com.google.zxing.b.b_2 image, int startX, int startY, int width, int height, float moduleSize, u callback)
	{
		this.image = image;
		this.startX = startX;
		this.startY = startY;
		this.width = width;
		this.height = height;
		this.moduleSize = moduleSize;
		this.callback = callback;
	}

	public a_2 a() throws o
	{
		float allowance = Math.max(width, height) / 2 + 0.5f;
		try
		{
			AlignmentPattern found = new Region().find(startX + width / 2, startY + height / 2, allowance / moduleSize);
			a_2 pattern = new a_2(found.getX(), found.getY());
			if (callback != null)
			{
				callback.foundPossibleResultPoint(pattern);
			}
			return pattern;
		}
		catch (NotFoundException e)
		{
			throw o.a();
		}
	}

	private final class Region extends Detector
	{
		Region()
		{
			super(image.getMatrix());
		}

		AlignmentPattern find(int centerX, int centerY, float allowanceFactor) throws NotFoundException
		{
			return findAlignmentInRegion(moduleSize, centerX, centerY, allowanceFactor);
		}
	}
}
