/*
 * Holds a result's int code and message, both settable after construction. Code 0 means STATUS_OK;
 * subclasses define their own codes, so one number can mean different things in different
 * subclasses.
 */
package com.talritia.framework.results;

public class Results {
	public static final int STATUS_OK = 0;
	public static final String STATUS_OK_STR = "Status ok.";
	protected int errorCode;
	protected String error;
	
	public Results() {
		
	}
	
	public Results(int error_code,String error) {
		this.errorCode = error_code;
		this.error = error;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getError() {
		return error;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
