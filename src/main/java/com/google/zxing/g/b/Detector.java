package com.google.zxing.g.b;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.detector.AlignmentPattern;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.util.Hashtable;

/**
 * <p>
 * Detects a QR Code in an image from its three finder patterns and, where one is found, its alignment pattern.
 * </p>
 */
public class Detector
{

	private final BitMatrix image;
	private ResultPointCallback resultPointCallback;

	/**
	 * <p>
	 * Creates a instance that can detect QR codes in a image.
	 * </p>
	 * 
	 * @param image
	 *            image to detect Qr codes in
	 */
	public Detector(BitMatrix image)
	{
		this.image = image;
	}

	/**
	 * <p>
	 * Detects a QR Code in an image, simply.
	 * </p>
	 * 
	 * @return {@link DetectorResult} encapsulating results of detecting a QR Code
	 */
	public DetectorResult detect(Hashtable hints) throws FormatException, NotFoundException
	{
		resultPointCallback = hints == null ? null : (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

		FinderPatternFinder finder = new FinderPatternFinder(image, resultPointCallback);
		FinderPatternInfo info = finder.find(hints);
		return processFinderPatternInfo(info);
	}

	protected DetectorResult processFinderPatternInfo(FinderPatternInfo info) throws FormatException, NotFoundException
	{

		FinderPattern topLeft = info.getTopLeft();
		FinderPattern topRight = info.getTopRight();
		FinderPattern bottomLeft = info.getBottomLeft();

		float moduleSize = calculateModuleSize(topLeft, topRight, bottomLeft);
		if (moduleSize < 1.0f)
		{
			throw NotFoundException.getNotFoundInstance();
		}
		int dimension = computeDimension(topLeft, topRight, bottomLeft, moduleSize);
		Version provisionalVersion = Version.getProvisionalVersionForDimension(dimension);
		int modulesBetweenFPCenters = provisionalVersion.getDimensionForVersion() - 7;

		AlignmentPattern alignmentPattern = null;
		// Anything above version 1 has an alignment pattern
		if (provisionalVersion.getAlignmentPatternCenters().length > 0)
		{

			// Guess where a "bottom right" finder pattern would have been
			float bottomRightX = topRight.getX() - topLeft.getX() + bottomLeft.getX();
			float bottomRightY = topRight.getY() - topLeft.getY() + bottomLeft.getY();

			// Estimate that alignment pattern is closer by 3 modules
			// from "bottom right" to known top left location
			float correctionToTopLeft = 1.0f - 3.0f / modulesBetweenFPCenters;
			int estAlignmentX = (int) (topLeft.getX() + correctionToTopLeft * (bottomRightX - topLeft.getX()));
			int estAlignmentY = (int) (topLeft.getY() + correctionToTopLeft * (bottomRightY - topLeft.getY()));

			// Kind of arbitrary -- expand search radius before giving up
			for (int i = 4; i <= 16; i <<= 1)
			{
				try
				{
					alignmentPattern = findAlignmentInRegion(moduleSize, estAlignmentX, estAlignmentY, i);
					break;
				}
				catch (NotFoundException re)
				{
					// try next round
				}
			}
			// If we didn't find alignment pattern... well try anyway without it
		}
		
		PerspectiveTransform transform = createTransform(topLeft, topRight, bottomLeft, alignmentPattern, dimension);

		BitMatrix bits = sampleGrid(image, transform, dimension);
		
		ResultPoint[] points;
		if (alignmentPattern == null)
		{
			points = new ResultPoint[] {bottomLeft, topLeft, topRight};
		}
		else
		{
			points = new ResultPoint[] { bottomLeft, topLeft, topRight, alignmentPattern };
		}
		return new DetectorResult(bits, points);
	}

	private static BitMatrix sampleGrid(BitMatrix image, PerspectiveTransform transform, int dimension) throws NotFoundException
	{

		return GridSampler.getInstance().sampleGrid(image, dimension, dimension, transform);
	}

	/**
	 * Computes an average estimated module size based on estimated derived from the positions of the three finder
	 * patterns.
	 */
	protected float calculateModuleSize(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft)
	{
		return (calculateModuleSizeOneWay(topLeft, topRight) + calculateModuleSizeOneWay(topLeft, bottomLeft)) / 2.0f;
	}

	private float calculateModuleSizeOneWay(ResultPoint pattern, ResultPoint otherPattern)
	{
		// Take the average
		float moduleSizeEst1 = sizeOfBlackWhiteBlackRunBothWays((int) pattern.getX(),
				(int) pattern.getY(), (int) otherPattern.getX(), (int) otherPattern.getY());

		float moduleSizeEst2 = sizeOfBlackWhiteBlackRunBothWays((int) otherPattern.getX(),
				(int) otherPattern.getY(), (int) pattern.getX(), (int) pattern.getY());

		if (Float.isNaN(moduleSizeEst1))
		{
			return moduleSizeEst2 / 7.0f;
		}

		if (Float.isNaN(moduleSizeEst2))
		{
			return moduleSizeEst1 / 7.0f;
		}
		// Average them, and divide by 7 since we've counted the width of 3 black modules,
		// and 1 white and 1 black module on either side. Ergo, divide sum by 14.
		return (moduleSizeEst1 + moduleSizeEst2) / 14.0f;
	}

	/**
	 * See {@link #sizeOfBlackWhiteBlackRun(int, int, int, int)}; measures the black-white-black run from the center towards another point
	 * and also in the opposite direction, and returns the sum of both.
	 */
	private float sizeOfBlackWhiteBlackRunBothWays(int fromX, int fromY, int toX, int toY)
	{

		float result = sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY);

		// Now count the other way, clamped to the image bounds
		float scale = 1.0f;
		int otherToX = fromX - (toX - fromX);
		if (otherToX < 0)
		{
			scale = (float) fromX / (fromX - otherToX);
			otherToX = 0;
		}
		else if (otherToX > image.getWidth())
		{
			scale = (float) (image.getWidth() - fromX) / (otherToX - fromX);
			otherToX = image.getWidth();
		}
		int otherToY = (int) (fromY - (toY - fromY) * scale);

		scale = 1.0f;
		if (otherToY < 0)
		{
			scale = (float) fromY / (fromY - otherToY);
			otherToY = 0;
		}
		else if (otherToY > image.getHeight())
		{
			scale = (float) (image.getHeight() - fromY) / (otherToY - fromY);
			otherToY = image.getHeight();
		}
		otherToX = (int) (fromX + (otherToX - fromX) * scale);

		result += sizeOfBlackWhiteBlackRun(fromX, fromY, otherToX, otherToY);
		return result;
	}

	/**
	 * <p>
	 * This method traces a line from a point in the image, in the direction towards another point specified in the
	 * arguments. It looks for a sequence of black-white-black and returns the distance in pixels travelled until that
	 * sequence ends, or the full length of the line if it is not found. This is used when determining the "module
	 * size" of a QR Code, the number of pixels corresponding to the smallest drawn unit in a QR code.
	 * </p>
	 */
	private float sizeOfBlackWhiteBlackRun(int fromX, int fromY, int toX, int toY)
	{
		// Mild variant of Bresenham's algorithm
		boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
		if (!steep)
		{
			int temp = fromX;
			fromX = fromY;
			fromY = temp;
			temp = toX;
			toX = toY;
			toY = temp;
		}

		int dx = Math.abs(toY - fromY);
		int dy = Math.abs(toX - fromX);
		int error = -dx >> 1;
		int ystep = fromX < toX ? 1 : -1;
		int xstep = fromY < toY ? 1 : -1;
		int state = 0;
		// In black pixels, looking for white, first or second time
		for (int x = fromX, y = fromY; y != toY; y += xstep)
		{

			int realX = steep ? x : y;
			int realY = steep ? y : x;
			if (state == 1)
			{ // In white pixels, looking for black
				if (image.get(realX, realY))
				{
					state++;
				}
			}
			else
			{
				if (!image.get(realX, realY))
				{
					state++;
				}
			}

			if (state == 3)
			{
				// Found black, white, black, and stumbled back onto white; done
				int diffX = x - fromX;
				int diffY = y - fromY;
				if (xstep<0)
				{
					diffY++;
				}
				return (float) Math.sqrt(diffX * diffX + diffY * diffY);
			}
			error += dy;
			if (error > 0)
			{
				if (x == toX)
				{
					break;
				}
				x += ystep;
				error -= dx;
			}
		}
		int diffX = toX - fromX;
		int diffY = toY - fromY;
		return (float) Math.sqrt(diffX * diffX + diffY * diffY);
	}

	/**
	 * <p>
	 * Computes the dimension (number of modules on a side) of the QR Code based on the position of the finder patterns
	 * and estimated module size.
	 * </p>
	 */
	protected static int computeDimension(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft, float moduleSize) throws NotFoundException
	{
		int tltrCentersDimension = round(ResultPoint.distance(topLeft, topRight) / moduleSize);
		int tlblCentersDimension = round(ResultPoint.distance(topLeft, bottomLeft) / moduleSize);
		int dimension = ((tltrCentersDimension + tlblCentersDimension) >> 1) + 7;
		switch (dimension & 0x03)
		{ // mod 4
		case 0:
			dimension++;
			break;
		// 1? do nothing
		case 2:
			dimension--;
			break;
		case 3:
			throw NotFoundException.getNotFoundInstance();
		default:break;
		}
		return dimension;
	}

	/**
	 * Builds the perspective transform from the ideal module grid to the detected pattern positions in the image.
	 */
	public PerspectiveTransform createTransform(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft, ResultPoint alignmentPattern, int dimension)
	{
		float dimMinusThree = dimension - 3.5f;
		float bottomRightX;
		float bottomRightY;
		float sourceBottomRightX;
		float sourceBottomRightY;
		if (alignmentPattern != null)
		{
			bottomRightX = alignmentPattern.getX();
			bottomRightY = alignmentPattern.getY();
			sourceBottomRightX = sourceBottomRightY = dimMinusThree - 3.0f;
		} else {
			// Don't have an alignment pattern, just make up the bottom-right point
			bottomRightX = (topRight.getX() - topLeft.getX()) + bottomLeft.getX();
			bottomRightY = (topRight.getY() - topLeft.getY()) + bottomLeft.getY();
			sourceBottomRightX = sourceBottomRightY = dimMinusThree;
		}
		return PerspectiveTransform.quadrilateralToQuadrilateral(
				3.5f, 3.5f,
				dimMinusThree, 3.5f,
				sourceBottomRightX, sourceBottomRightY, 
				3.5f, dimMinusThree,
				topLeft.getX(), topLeft.getY(), 
				topRight.getX(), topRight.getY(), 
				bottomRightX, bottomRightY,
				bottomLeft.getX(), bottomLeft.getY()
				);
	}

	private static int round(float d)
	{
		return (int) (d + 0.5f);
	}

	/**
	 * <p>
	 * Attempts to locate an alignment pattern in a limited region of the image, which is guessed to contain it. This
	 * method uses {@link AlignmentPatternFinder}.
	 * </p>
	 */
	protected AlignmentPattern findAlignmentInRegion(float overallEstModuleSize, int estAlignmentX, int estAlignmentY, float allowanceFactor)
			throws NotFoundException
	{
		// Look for an alignment pattern (3 modules in size) around where it
		// should be
		int allowance = (int) (allowanceFactor * overallEstModuleSize);
		int alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance);
		int alignmentAreaRightX = Math.min(image.getWidth() - 1, estAlignmentX + allowance);
		if (alignmentAreaRightX - alignmentAreaLeftX < overallEstModuleSize * 3)
		{
			throw NotFoundException.getNotFoundInstance();
		}

		int alignmentAreaTopY = Math.max(0, estAlignmentY - allowance);
		int alignmentAreaBottomY = Math.min(image.getHeight() - 1, estAlignmentY + allowance);
		if (alignmentAreaBottomY - alignmentAreaTopY < overallEstModuleSize * 3)
		{
			throw NotFoundException.getNotFoundInstance();
		}

		return new AlignmentPatternFinder(image, alignmentAreaLeftX, alignmentAreaTopY, alignmentAreaRightX - alignmentAreaLeftX,
				alignmentAreaBottomY - alignmentAreaTopY, overallEstModuleSize, resultPointCallback).find();
	}

}
