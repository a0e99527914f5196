package com.belterix.capture;

/**
 ** Represents some sort of error while decoding.
 ** It does not create a stack trace.
 **/
public abstract class ReaderException extends Exception {

  ReaderException() {
  }

  /**
   ** <p>Omits the stack trace of this {@link Exception}.</p>
   **/
  @Override
  public final Throwable fillInStackTrace() {
    // Returning null skips stack capture, so frequent decode failures stay cheap.
    return null;
  }

}
