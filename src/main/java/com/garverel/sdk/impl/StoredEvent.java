/*
 * Event copy that also carries a timestamp and an optional sequence number, and serialises itself
 * as one line of the event file. The fields are separated by ";" and the code, property keys and
 * property values are URL-encoded as UTF-8, so delimiter characters inside them are escaped.
 */
package com.garverel.sdk.impl;

import com.garverel.sdk.api.Event;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;

public final class StoredEvent extends Event {
	public final long timestamp;
	public Long sequence;

	public StoredEvent(Long sequence, long timestamp, Event event) {
		super(event);
		this.sequence = sequence;
		this.timestamp = timestamp;
	}

	public StoredEvent(long timestamp, Event event) {
		super(event);
		this.timestamp = timestamp;
	}

	public final void writeTo(Writer writer) throws IOException {
		writer.append(Long.toString(this.sequence)).append(";");
		writer.append(Long.toString(this.timestamp)).append(";");
		writer.append(URLEncoder.encode(this.code, "utf-8")).append(";");
		writer.append(Long.toString(this.value)).append(";");
		// Counting down the remaining properties puts "&" only between pairs. Example: sequence 3,
		// timestamp 1000, code "open", value 5 and props {a: "x y"} give "3;1000;open;5;a=x+y".
		int remain = this.props.size();

		for (String propkey : this.props.keySet()) {
			--remain;
			boolean isLast = remain == 0;
			String encodedKey = URLEncoder.encode(propkey, "utf-8");
			String propvalue = this.props.get(propkey);
			// A null property value is written as an empty value, such as "a=".
			if (propvalue == null) {
				propvalue = "";
			}

			String encodedValue = URLEncoder.encode(propvalue, "utf-8");
			writer.append(encodedKey).append("=").append(encodedValue);
			if (!isLast) {
				writer.append("&");
			}
		}

	}

	@Override
	public final String toString() {
		try {
			StringWriter sw = new StringWriter();
			this.writeTo(sw);
			return sw.toString();
		} catch (IOException e) {
			// The exception is wrapped so that toString needs no throws clause.
			throw new RuntimeException(e);
		}
	}
}
