/*
 * Subclasses supply one POST's parts; sendRequest skips a null entity and a null header array.
 */
package com.easy.other;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * The body and headers of one POST that RequestExecutor.sendRequest sends.
 */
public abstract class RequestData {

	public abstract HttpEntity getEntity();

	public abstract Header[] getHeaders();
}
