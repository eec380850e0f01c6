/*
 * Callback interface that receives a single untyped object.
 */
package com.garverel.sdk.impl;

public interface ObjectConsumer {
	void accept(Object object);
}
