/*
 * sendRequest calls onSuccess with the body of a 200 answer and onError(-1) for every other
 * outcome.
 */
package com.easy.other;

/**
 * Receives the answer of RequestExecutor.sendRequest, which creates each subclass with its public
 * no-argument constructor.
 */
public abstract class ResponseHandler {

	public abstract void onSuccess(byte[] body);

	public abstract void onError(int code);
}
