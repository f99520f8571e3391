/*
 * Fallback OAID provider that reports no support and answers each request with an "Unsupported"
 * error through the getter, skipping a null getter.
 */
package com.ixdevel.mwsdk.oaid.impl;

import com.ixdevel.mwsdk.oaid.IGetter;
import com.ixdevel.mwsdk.oaid.IOAID;
import com.ixdevel.mwsdk.oaid.OAIDException;

public class DefaultImpl implements IOAID {

	@Override
	public boolean supported() {
		return false;
	}

	@Override
	public void doGet(IGetter getter) {
        if (getter != null) {
            getter.onOAIDGetError(new OAIDException("Unsupported"));
        }
	}

}
