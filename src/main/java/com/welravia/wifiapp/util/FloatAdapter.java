package com.welravia.wifiapp.util;

import java.io.IOException;

import unnamed.ge;
import unnamed.gi;
import unnamed.gr;
import unnamed.gt;

public final class FloatAdapter implements ge {

	@Override
	public final Object a(gr reader, String name)
			throws IOException {
		return Float.parseFloat(reader.m());
	}

	@Override
	public final void a(gi provider) {
		provider.a(provider.j, "float", Float.class, this);
	}

	@Override
	public final void a(gt writer, Object value) throws IOException {
		writer.d(value.toString());
	}

}
