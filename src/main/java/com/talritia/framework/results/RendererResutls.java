/*
 * Result type for rendering with one extra code, 1 for a missing camera; the no-argument
 * constructor leaves code 0 and a null message.
 */
package com.talritia.framework.results;

public class RendererResutls extends Results{
	
	public static final int STATUS_CAMERA_NOT_FOUND = 1;
	public static final String STATUS_CAMERA_NOT_FOUND_STR = "Camera not found";
	

	public RendererResutls() {
		
	}
	
	public RendererResutls(int error_code,String error) {
		this.errorCode = error_code;
		this.error = error;
	}
}
