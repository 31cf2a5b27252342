/*
 * Built through newInstance for each parse, so it needs an accessible no-arg constructor.
 */
package com.welmemex.httpoperation;

import java.io.InputStream;

public interface ResponseParser { 
	OperationResult parse(InputStream stream); 
}
