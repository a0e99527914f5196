package com.belterix.capture.client;

/**
 * A base class which covers the range of exceptions which may occur when encoding a barcode using 
 * the Writer framework.
 * 
 */
@SuppressWarnings("serial")
public final class WriterException extends Exception {

  public WriterException() {
    super();
  }

  public WriterException(String message) {
    super(message);
  }

}
