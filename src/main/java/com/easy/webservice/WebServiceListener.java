package com.easy.webservice;

/**
 * Callback for a request; T is the type of data passed to onResponse.
 */
public abstract class WebServiceListener<T> {

    /**
     * 抽象方法，作为回调
     *
     * @param status statusCode
     * @param o      请求到的数据
     */
    public abstract void onResponse(int status, T o);
}
