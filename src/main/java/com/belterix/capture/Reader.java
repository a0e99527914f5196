package com.belterix.capture;

import java.util.Hashtable;

import com.google.zxing.*;

/**
 * Implementations decode an image and return a single result.
 */
public interface Reader {

    /** Locates and decodes a barcode in some format within an image.
     *  @return  the contents of the image
     */
    Result decode(BinaryBitmap image)
    throws NotFoundException, ChecksumException, FormatException;

    /** @see #decode(BinaryBitmap)
     */
    Result decode(BinaryBitmap image, Hashtable hints)
	throws NotFoundException, ChecksumException, FormatException;

    /**
     * Called between uses of the same reader; each implementation decides what state it clears.
     */
    void reset();

}
