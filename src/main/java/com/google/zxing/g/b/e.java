package com.google.zxing.g.b;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.k;
import com.google.zxing.o;
import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.u;

import java.util.Hashtable;

/**
 * Finds the three finder patterns of a QR code: zxing's FinderPatternFinder. zxing keeps its search step
 * package-private, so the patterns are taken from its public detector, which reports them bottom-left, top-left,
 * top-right.
 */
public final class e
{
	private final com.google.zxing.b.b_2 image;
	private final u callback;

	public e(com.google.zxing.b.b_2 image, u callback)
	{
		this.image = image;
		this.callback = callback;
	}

	public h a(Hashtable hints) throws o
	{
		Hashtable<DecodeHintType, Object> all = new Hashtable<DecodeHintType, Object>();
		if (hints != null)
		{
			all.putAll(hints);
		}
		if (callback != null)
		{
			all.put(k.h, callback);
		}
		try
		{
			ResultPoint[] points = new Detector(image.getMatrix()).detect(all).getPoints();
			return new h(at(points[0]), at(points[1]), at(points[2]));
		}
		catch (NotFoundException | FormatException e)
		{
			throw o.a();
		}
	}

	private static d at(ResultPoint point)
	{
		return new d(point.getX(), point.getY());
	}
}
