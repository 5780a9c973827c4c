/*
 * Template for a cached fetch of a domain object D. Subclasses supply fetchNetwork, parseResponse
 * and parseCache, and execute chooses among cached data, a revalidation carrying the cached etag,
 * and a plain fetch. isSuccess records each outcome in statusCode as a side effect, so the field
 * reflects the last network call made by this instance. load always goes to the network, and
 * fromCache never does.
 */
package com.yz.net;

import android.content.Context;

import com.google.protobuf.micro.MessageMicro;

import ym.android.cache.CacheEntry;
import ym.android.cache.CacheManager;
import ym.android.net.http.HttpResult;

/**
 * 网络请求基类
 *
 */
public abstract class BaseRequest<D> {

    //请求url
    protected String url;

    //请求状态码
    protected int statusCode;

    //appContext上下文
    protected Context appContext;

    /**
     * Keeps the application context of the given one. With a null context, appContext stays null.
     * shortUrl becomes the url used for both the cache lookup and every fetch.
     */
    public BaseRequest(Context appContext, String shortUrl) {
        super();
        //初始化上下文和请求url
        this.url = shortUrl;
        if (appContext != null) {
            this.appContext = appContext.getApplicationContext();
        }
    }

    /**
     * 请求网络
     */
    public D execute(String... params) {
        
        D detailBean = null;
        CacheEntry cacheItem = lookupCache(url, params);//从缓存中拿数据
        if (cacheItem != null) {
            // Revalidates an expired entry. The server either returns fresh data with status 200,
            // or the cached copy is parsed and, on a 304, its expiry is extended.
            if (cacheItem.isExpired()) { // 缓存需要校验，携带etag请求服务器
                // lookupCache缓存中已经有的去取服务器304验证，没有缓存或者null才取服务器获取数据
                HttpResult result = fetchNetwork(cacheItem.getEtag(), url, params);//网络获取内容
                if (isSuccess(result)) {
                    detailBean = parseResponse(result, url, params);
                } else {// 解析缓存的数据
                    detailBean = parseCache(cacheItem, url, params);
                    if (result != null && result.getStatusCode() == 304) { // 304时更新缓存的过期时间
                        long expiredAt = result.getExpiresIn();
                        if (expiredAt == 0) {
                            // 6 * 60 * 60 * 1000 = 21,600,000 ms, so a 304 that carries no expiry
                            // keeps the entry for six hours.
                            expiredAt = 6 * 60 * 60 * 1000;//单位毫秒
                        }
                        // Needs D to be a MessageMicro here; otherwise the cast throws
                        // ClassCastException.
                        cacheItem.refresh((MessageMicro) detailBean, expiredAt);
                    }
                }
            } else { // 优先读取缓存中的数据
                detailBean = parseCache(cacheItem, url, params);
                // If a fresh entry fails to parse, falls back to an unconditional fetch. If that
                // also fails, null is returned.
                if (detailBean == null) {
                    HttpResult result = fetchNetwork(null, url, params);
                    if (isSuccess(result)) {
                        detailBean = parseResponse(result, url, params);
                    }
                }
            }
        } else {
            HttpResult result = fetchNetwork(null, url, params);
            if (isSuccess(result)) {
                detailBean = parseResponse(result, url, params);
            }
        }

        return detailBean;
    }

    /**
     * 加载网络
     */
    public D load(String... params) {
        HttpResult result = fetchNetwork(null, url, params);
        if (isSuccess(result)) {
            return parseResponse(result, url, params);
        }
        return null;
    }

    /**
     * 从缓存中取数据
     * @param cacheKey
     * @param params
     * @return
     */
    protected CacheEntry lookupCache(String cacheKey, String... params) {
        // Keys the lookup on the url field plus params.
        return CacheManager.lookup(url, params);
    }

    /**
     * 判断请求状态
     * @param result
     * @return
     */
    protected boolean isSuccess(HttpResult result) {
        // Sets statusCode on every path: 0 for no result, the error code when it is negative or
        // the body is missing, and the HTTP status otherwise. Only 200 counts as success, so a 304
        // returns false and execute takes its cache path. For example, an errorCode of -1 leaves
        // statusCode at -1.
        if (result == null) {
            statusCode = 0;
            return false;
        } else {
            if (result.getErrorCode() < 0 || result.getData() == null) {//non-NORMAL response json data
                statusCode = result.getErrorCode();
                return false;
            }
        }

        statusCode = result.getStatusCode();

        if (statusCode == 200) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 网络获取
     * @param etag     缓存标示
     * @param url      请求url
     * @param params   参数
     * @return 请求结果
     */
    protected abstract HttpResult fetchNetwork(String etag, String url, String... params);

    /**
     * 解析服务器请求参数
     * @param result  请求结果
     * @param url     请求url
     * @param params  请求参数
     * @return domain
     */
    protected abstract D parseResponse(HttpResult result, String url, String... params);

    /**
     * 解析缓存数据
     * @param cacheItem  请求结果
     * @param url        请求url
     * @param params     请求参数
     * @return domain
     */
    protected abstract D parseCache(CacheEntry cacheItem, String url, String... params);

    /**
     * 从缓存中读取数据
     *
     * @param params  请求参数
     * @return domain 返回的Domain实体
     */
    public D fromCache(String... params) {

        D parseBean = null;
        CacheEntry cacheItem = lookupCache(url, params);
        if (cacheItem != null) {
            parseBean = parseCache(cacheItem, url, params);
        }
        return parseBean;
    }
}
