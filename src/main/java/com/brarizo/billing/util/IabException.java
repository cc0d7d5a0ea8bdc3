/*
 * Checked exception that carries the failing IabResult; its message is that result's text.
 */
package com.brarizo.billing.util;

public class IabException extends Exception {

	private final IabResult mResult;

	public IabException(IabResult result) {
		super(result.toString());
		mResult = result;
	}

	public IabResult getResult() { return mResult; }
}
