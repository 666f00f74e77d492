/*
 * Finds an alignment pattern inside a given box of the image. It does this through an inner
 * subclass of zxing's detector, which exposes the protected region search. find turns the box back
 * into a center and a search radius measured in modules, and the zxing method then rebuilds about
 * the same box from those.
 */
package com.google.zxing.g.b;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.AlignmentPattern;

/**
 * Looks for an alignment pattern in a region of the image, as zxing's AlignmentPatternFinder does; zxing keeps
 * that class package-private and reaches it through its detector's protected region search.
 */
public final class AlignmentPatternFinder
{
	private final BitMatrix image;
	private final int startX;
	private final int startY;
	private final int width;
	private final int height;
	private final float moduleSize;
	private final ResultPointCallback callback;

	public AlignmentPatternFinder(BitMatrix image, int startX, int startY, int width, int height, float moduleSize, ResultPointCallback callback)
	{
		this.image = image;
		this.startX = startX;
		this.startY = startY;
		this.width = width;
		this.height = height;
		this.moduleSize = moduleSize;
		this.callback = callback;
	}

	public AlignmentPattern find() throws NotFoundException
	{
		// For example, width 40, height 30 and module size 4 give 40/2 + 0.5 = 20.5, a factor of
		// 5.125, and zxing then searches about ±20 pixels around the center.
		float allowance = Math.max(width, height) / 2 + 0.5f;
		AlignmentPattern pattern = new Region().find(startX + width / 2, startY + height / 2, allowance / moduleSize);
		// Reached only when a pattern was found; a NotFoundException skips the callback. Region
		// never runs zxing's detect, where zxing takes its own callback, so the callback is told
		// here.
		if (callback != null)
		{
			callback.foundPossibleResultPoint(pattern);
		}
		return pattern;
	}

	/**
	 * Non-static, so it searches the same image with the outer moduleSize.
	 */
	private final class Region extends com.google.zxing.qrcode.detector.Detector
	{
		Region()
		{
			super(image);
		}

		AlignmentPattern find(int centerX, int centerY, float allowanceFactor) throws NotFoundException
		{
			return findAlignmentInRegion(moduleSize, centerX, centerY, allowanceFactor);
		}
	}
}
