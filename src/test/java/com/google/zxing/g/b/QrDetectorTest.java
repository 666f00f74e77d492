/*
 * Draws a ZXing-encoded QR code into a BitMatrix and checks that Detector finds it. The detector
 * must sample the same module grid, and its first three points must sit at the finder-pattern
 * centres. An image holding only a filled square must instead raise NotFoundException.
 */
package com.google.zxing.g.b;

import static org.junit.Assert.assertEquals;

import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.Collections;

import org.junit.Test;

public class QrDetectorTest {
    /**
     * SCALE is the number of pixels per module side; QUIET is the blank margin, in modules, on
     * every side.
     */
    private static final int SCALE = 4;
    private static final int QUIET = 4;

    private static BitMatrix draw(ByteMatrix code) {
        // For the version 3 code used below, which is 29 modules wide, this gives (29 + 2 * 4) * 4
        // = 148 pixels.
        int side = (code.getWidth() + 2 * QUIET) * SCALE;
        BitMatrix image = new BitMatrix(side, side);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y) == 1) {
                    image.setRegion((x + QUIET) * SCALE, (y + QUIET) * SCALE, SCALE, SCALE);
                }
            }
        }
        return image;
    }

    @Test
    public void samplesTheModuleGridOfAnEncodedCode() throws Exception {
        ByteMatrix code = Encoder.encode("139 mail launcher", ErrorCorrectionLevel.M,
                Collections.singletonMap(EncodeHintType.QR_VERSION, 3)).getMatrix();

        // The cast selects the detect overload that takes a Hashtable of hints, and passes no
        // hints.
        DetectorResult result = new Detector(draw(code)).detect((java.util.Hashtable) null);

        BitMatrix bits = result.getBits();
        assertEquals(code.getWidth(), bits.getWidth());
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                assertEquals("module " + x + "," + y, code.get(x, y) == 1, bits.get(x, y));
            }
        }
        ResultPoint[] points = result.getPoints();
        assertEquals(4, points.length);
        // Finder centres lie 3.5 modules in from the code's edge, so with the 29-module code near
        // = (4 + 3.5) * 4 = 30 and far = (4 + 29 - 3.5) * 4 = 118 pixels.
        float near = (QUIET + 3.5f) * SCALE;
        float far = (QUIET + code.getWidth() - 3.5f) * SCALE;
        // The points are checked as bottom-left, top-left and top-right; the fourth point is not
        // checked.
        assertPoint(near, far, points[0]);
        assertPoint(near, near, points[1]);
        assertPoint(far, near, points[2]);
    }

    private static void assertPoint(float x, float y, ResultPoint point) {
        assertEquals(x, point.getX(), 1.5f);
        assertEquals(y, point.getY(), 1.5f);
    }

    @Test
    public void anImageWithoutACodeIsNotFound() throws Exception {
        BitMatrix blank = new BitMatrix(120, 120);
        blank.setRegion(30, 30, 20, 20);
        try {
            new Detector(blank).detect((java.util.Hashtable) null);
            throw new AssertionError("a code was found in an image without one");
        } catch (NotFoundException expected) {
            // the detector's not-found error
        }
    }
}
