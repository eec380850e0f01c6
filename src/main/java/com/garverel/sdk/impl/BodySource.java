package com.garverel.sdk.impl;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request body that ApiClient streams with a fixed Content-Length.
 */
public interface BodySource {
	InputStream openStream() throws IOException;

	long getLength();
}
