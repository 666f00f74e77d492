package com.google.zxing.g.a;

import com.google.zxing.FormatException;
import com.google.zxing.qrcode.decoder.Version;

/**
 * A QR code version: zxing's {@link Version}.
 */
public final class r
{
	private final Version version;

	private r(Version version)
	{
		this.version = version;
	}

	/** The version whose dimension is the given one, as estimated from the finder patterns. */
	public static r a(int dimension) throws com.google.zxing.l
	{
		try
		{
			return new r(Version.getProvisionalVersionForDimension(dimension));
		}
		catch (FormatException e)
		{
			throw new com.google.zxing.l();
		}
	}

	/** Alignment pattern centres. */
	public int[] b()
	{
		return version.getAlignmentPatternCenters();
	}

	/** Modules on a side. */
	public int d()
	{
		return version.getDimensionForVersion();
	}
}
