package com.google.zxing.g.b;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.util.Hashtable;

/**
 * Finds the three finder patterns of a QR code, as zxing's FinderPatternFinder does. zxing keeps its search step
 * package-private, so the patterns are taken from its public detector, which reports them bottom-left, top-left,
 * top-right.
 */
public final class FinderPatternFinder
{
	private final BitMatrix image;
	private final ResultPointCallback callback;

	public FinderPatternFinder(BitMatrix image, ResultPointCallback callback)
	{
		this.image = image;
		this.callback = callback;
	}

	public FinderPatternInfo find(Hashtable hints) throws NotFoundException
	{
		Hashtable<DecodeHintType, Object> all = new Hashtable<DecodeHintType, Object>();
		if (hints != null)
		{
			all.putAll(hints);
		}
		if (callback != null)
		{
			all.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
		}
		try
		{
			ResultPoint[] points = new com.google.zxing.qrcode.detector.Detector(image).detect(all).getPoints();
			return new FinderPatternInfo(new FinderPattern[] {
					(FinderPattern) points[0], (FinderPattern) points[1], (FinderPattern) points[2] });
		}
		catch (FormatException e)
		{
			throw NotFoundException.getNotFoundInstance();
		}
	}
}
