package com.google.zxing.g.b;

/**
 * The three finder patterns of a code: zxing's FinderPatternInfo.
 */
public final class h
{
	private final d bottomLeft;
	private final d topLeft;
	private final d topRight;

	h(d bottomLeft, d topLeft, d topRight)
	{
		this.bottomLeft = bottomLeft;
		this.topLeft = topLeft;
		this.topRight = topRight;
	}

	public d a()
	{
		return bottomLeft;
	}

	public d b()
	{
		return topLeft;
	}

	public d c()
	{
		return topRight;
	}
}
