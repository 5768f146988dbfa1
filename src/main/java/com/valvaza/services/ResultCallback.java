/*
 * Delivers an asynchronous outcome as either a result or an error.
 */
package com.valvaza.services;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFailure(Throwable error);
}
