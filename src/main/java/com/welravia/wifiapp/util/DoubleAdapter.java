package com.welravia.wifiapp.util;

import java.io.IOException;

import unnamed.ge;
import unnamed.gi;
import unnamed.gr;
import unnamed.gt;

public final class DoubleAdapter implements ge {

	@Override
	public final Object a(gr reader, String name)
			throws IOException {
		return Double.parseDouble(reader.m());
	}

	@Override
	public final void a(gi provider) {
		provider.a(provider.j, "double", Double.class, this);
	}

	@Override
	public final void a(gt writer, Object value) throws IOException {
		writer.d(value.toString());
	}

}
