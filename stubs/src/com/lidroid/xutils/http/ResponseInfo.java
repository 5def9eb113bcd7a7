/*
 * Stand-in for xUtils' ResponseInfo (xUtils is not served by any registry): what a finished
 * request produced.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
