// Stand-in for xUtils (com.lidroid.xutils): a request that got no 2xx answer.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
