/*
 * One callback type serves every service, with T the model each call hands back.
 */
package br.com.ralvefen.common.webservices.callbacks;

/**
 * Receives the answer of a web service call on the main thread: the resource and a null exception
 * on success, a null resource and the failure otherwise.
 */
public interface WebServiceResourceCallback<T> {

	void onComplete(T resource, Exception exception);
}
