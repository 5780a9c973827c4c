/*
 * Tests the request headers that carry device facts and the handling of a 304 answer for a cached
 * copy. The device and token headers are Base64 text that HashUtil.transform shifted by 15;
 * unshift undoes both steps and parses the JSON, and shiftRoundTrip checks that the shift
 * reverses. The 304 test starts a one-shot socket server on loopback and points the server.url
 * property at it.
 */
package com.yz.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.misaza.strategy.tower.GameTestBase;
import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.proto.PayloadProto.Payload;
import com.misaza.strategy.tower.service.ContentUnlockQuery;
import com.misaza.strategy.tower.service.DeviceInfo;
import com.misaza.strategy.tower.service.TempConfigQuery;
import com.yz.common.codec.HashUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import ym.android.cache.CacheManager;
import ym.android.cache.CacheStore;

public class NetLayerTest extends GameTestBase {

    private final Context ctx = MyApplication.instance;

    private static JSONObject unshift(String header) throws Exception {
        // Base64-decodes, reads the bytes as UTF-8, shifts each character back by 15 and parses
        // the result as JSON.
        return new JSONObject(HashUtil.transform(new String(Base64.decode(header, Base64.DEFAULT), "UTF-8"), -15));
    }

    @Test
    public void deviceHeadersDecodeToDeviceFacts() throws Exception {
        JSONObject info = unshift(DeviceInfo.buildDeviceInfo(ctx));
        for (String key : new String[]{"sv", "de", "ud", "cn", "ad", "gd", "nt", "it", "li", "hf", "iv", "hl", "rs", "ss"}) {
            // The key is the failure message, so a missing field is named in the report.
            assertTrue(key, info.has(key));
        }
        assertEquals(com.yz.common.info.DeviceInfo.getDeviceId(ctx), info.getString("ud"));

        // The token carries the same ud as the device header, hb from the true argument and br
        // from "x".
        JSONObject token = unshift(RequestBuilder.buildTokenParams(ctx, true, "x", null));
        assertEquals(info.getString("ud"), token.getString("ud"));
        assertTrue(token.getBoolean("hb"));
        assertEquals("x", token.getString("br"));
        assertTrue(token.has("zt") && token.has("sm"));
        // Base params are only Base64, with no shift, and carry the same id as uid.
        JSONObject base = new JSONObject(new String(Base64.decode(RequestBuilder.buildBaseParams(ctx, null), Base64.DEFAULT), "UTF-8"));
        assertEquals(info.getString("ud"), base.getString("uid"));

        serve("cont/ulct", "{}");
        new ContentUnlockQuery(ctx).execute();
        // The header sent with a real query decodes to the same ud as buildDeviceInfo.
        String sent = server.requestsTo("/cont/ulct").get(0).headers.getFirst("WC1Qb3dlci1CeQ==");
        assertEquals(info.getString("ud"), unshift(sent).getString("ud"));
    }

    @Test
    public void shiftRoundTrip() {
        String text = "{\"a\":\"b 1\"}";
        assertEquals(text, HashUtil.transform(HashUtil.transform(text, 15), -15));
        // '1' is code 49; shifting it by -15 gives 34, the double quote.
        assertEquals("\"", HashUtil.transform("1", -15));
    }

    @Test
    public void notModifiedServesCachedCopyAndRefreshesExpiry() throws Exception {
        // Port 0 takes any free port and the backlog of 1 allows a single pending connection.
        try (ServerSocket notModified = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = notModified.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads and drops the request up to the blank line that ends its headers
                    // before answering.
                    while (!in.readLine().isEmpty()) { }
                    // A 304 with no body and max-age 600 tells the client to keep its copy for ten
                    // more minutes.
                    socket.getOutputStream().write(("HTTP/1.1 304 Not Modified\r\nCache-Control: max-age=600\r\n"
                            + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            System.setProperty("server.url", "http://127.0.0.1:" + notModified.getLocalPort());
            // Saved with -1 so the copy is stale and the query must ask the server.
            CacheStore.save("temp", -1, new Payload().setText("cached"), TempConfigQuery.configPath, "");
            assertEquals("cached", ((Payload) new TempConfigQuery(ctx).execute()).getText());
            // The 304's max-age gave the cached entry a fresh expiry.
            assertFalse(CacheManager.lookup(TempConfigQuery.configPath).isExpired());
        }
    }
}
