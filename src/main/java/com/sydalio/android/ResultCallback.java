/*
 * Single-method callback that receives a result of type T.
 */
package com.sydalio.android;

public interface ResultCallback<T> {
	public void  onResult(T result);
}
