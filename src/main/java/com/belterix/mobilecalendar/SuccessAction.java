/*
 * Callback with one method for success and one for error, both taking the same result type.
 */
package com.belterix.mobilecalendar;

public interface SuccessAction<T> {



 public void doSuccessAction(T t);
 public void doErrorAction(T t);
}
