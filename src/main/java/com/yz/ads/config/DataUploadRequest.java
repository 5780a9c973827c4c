/*
 * Sends one JSON payload to the API host as an encrypted request body and produces no result. The
 * constructor stores the payload and passes requestKey to the base request. fetchNetwork adds the
 * payload as the data parameter, next to AppConfig.getApiPath() under a parameter name decoded by
 * StringCodec. parseCache and parseResponse both return null, whatever comes back.
 */
package com.yz.ads.config;

import android.content.Context;

import com.yz.common.codec.StringCodec;
import com.yz.net.AppConfig;
import com.yz.net.BaseRequest;
import com.yz.net.EncryptedBodyEncoder;
import com.yz.net.RequestBuilder;

import ym.android.cache.CacheEntry;
import ym.android.net.http.HttpResult;
import ym.android.json.JsonWrapper;

public class DataUploadRequest extends BaseRequest<Void> {

   /**
    * Decoded once when the class loads, then used as the base request key by every instance.
    */
   public static final String requestKey = StringCodec.decode("bG9nL2JhcmZvbw==", "utf8");

   JsonWrapper config;

   public DataUploadRequest(Context context, JsonWrapper config) {
      super(context, requestKey);
      this.config = config;
   }

   @Override
   protected HttpResult fetchNetwork(String etag, String url, String... params) {
      RequestBuilder builder = RequestBuilder.createWithUrl(appContext, AppConfig.getApiHost());
      builder.setBodyEncoder(new EncryptedBodyEncoder());
      return builder.path(url)
                  .addParam(StringCodec.decode("YXBwaWQ=", "utf8"), AppConfig.getApiPath())
                  .addParam("data", config)
                  .build();
   }

   @Override
   protected Void parseCache(CacheEntry entry, String cacheKey, String... params) {
      return null;
   }

   @Override
   protected Void parseResponse(HttpResult response, String cacheKey, String... params) {
      if (response != null) {
         Object body = response.getData();
         if (body != null) {
            // The body is cast to JsonWrapper, so whatever parser the builder uses must deliver
            // that type.
            JsonWrapper data = ((JsonWrapper) body).getObject("data");
            if (data != null) {}
         }
      }
      // Every path returns null, as the Void result type requires.
      return null;
   }
}
