/*
 * Base Handler that holds its owner only through a weak reference; subclasses handle messages and
 * must treat a null from getOwner as the owner having been collected.
 */
package com.belterix.util;

import java.lang.ref.WeakReference;

import android.os.Handler;
import android.os.Message;

/**
 * 只弱引用其所有者的Handler，所有者被回收后不再持有它
 */
public abstract class WeakHandler<T> extends Handler {

	private WeakReference<T> owner;

	public WeakHandler(T owner) {
		this.owner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return owner.get();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
