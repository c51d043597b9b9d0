/*
 * Robolectric tests of the background refresh that fetches a promoted-apps feed and its icons into
 * a local cache. setUp starts a JDK HttpServer on a free loopback port and points
 * ExitActivity.adsUrl at it; the server serves the bytes in feed for /ads.json and one generated
 * cyan PNG for icon paths. Each refresh is awaited through the static AdCacheManager.loading flag.
 * The cache is then read back through ExitActivity.readCache, and assertIcons checks the icon
 * files.
 */
package com.ralrodor.face.projector.exitpage;

import android.graphics.Color;

import com.ralrodor.face.projector.TestSupport;
import com.ralrodor.face.projector.activities.First_Screen_Activity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdCacheManagerTest {
    private HttpServer server;
    private String base;
    /**
     * Written by the test thread in serve() and read by the server's handler thread; volatile
     * makes each new feed visible there.
     */
    private volatile byte[] feed;
    private byte[] icon;
    private File adsDir;

    @Before
    public void setUp() throws Exception {
        AdCacheManager.loading = false;
        ExitActivity.showLoading = false;
        adsDir = new File(AdCacheManager.adsJsonPath).getParentFile();
        // Removes any cache file and icons left behind, so assertIcons sees only what this test's
        // refreshes saved.
        FileUtils.deleteDirectory(adsDir);
        TestSupport.device();
        icon = FileUtils.readFileToByteArray(TestSupport.image(File.createTempFile("icon", ".png"), 24, 24, Color.CYAN));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads.json", exchange -> send(exchange, feed));
        // Contexts match by path prefix, so /icon0.png, /icon1.png and so on all get the same icon
        // bytes.
        server.createContext("/icon", exchange -> send(exchange, icon));
        server.start();
        // feed() builds icon URLs from base, so it can only be called after this line.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ExitActivity.adsUrl = base + "/ads.json";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Sends a 200 with the exact body length, and closing the stream ends the exchange. The feed
     * handler needs serve() to have run, because body.length needs a non-null array.
     */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * feed(3, "App") gives the names App 0 to App 2, icon URLs base/icon0.png to base/icon2.png,
     * and store links ending id=app0 to id=app2, each with version 1.
     */
    private JSONArray feed(int size, String name) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < size; i++) {
            data.put(new JSONObject().put("app_name", name + " " + i).put("app_icon", base + "/icon" + i + ".png")
                    .put("app_link", "https://play.example/store?id=app" + i).put("version", 1));
        }
        return data;
    }

    private void serve(JSONArray data) throws Exception {
        feed = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Serves {@code data}, runs one refresh and returns the cache it wrote. */
    private JSONArray refresh(JSONArray data) throws Exception {
        serve(data);
        // Cleared first so the wait below ends only when this refresh sets loading to true, not on
        // a value left from the previous one.
        AdCacheManager.loading = false;
        AdCacheManager.refreshAdsInBackground(TestSupport.app());
        TestSupport.waitFor(() -> AdCacheManager.loading);
        return new JSONObject(ExitActivity.readCache()).getJSONArray("data");
    }

    /**
     * Each cached entry i must point at adsDir/close_i.png. For indices 0 to 11, the file must
     * exist exactly when i is below saved: with saved 2, close_0 and close_1 exist and close_2 to
     * close_11 do not.
     */
    private void assertIcons(JSONArray cache, int saved) throws Exception {
        for (int i = 0; i < cache.length(); i++) {
            assertEquals(new File(adsDir, "close_" + i + ".png").getAbsolutePath(), cache.getJSONObject(i).getString("local_url"));
        }
        for (int i = 0; i < 12; i++) {
            assertEquals("close_" + i, i < saved, new File(adsDir, "close_" + i + ".png").isFile());
        }
    }

    @Test
    public void launcherRefreshSavesIconsAndCacheAndUpdatesChangedEntries() throws Exception {
        serve(feed(3, "App"));
        // Nothing calls the refresh directly here; the wait below ends only if starting the
        // launcher runs one.
        TestSupport.start(First_Screen_Activity.class);
        TestSupport.waitFor(() -> AdCacheManager.loading);
        JSONArray cache = new JSONObject(ExitActivity.readCache()).getJSONArray("data");
        assertEquals(3, cache.length());
        assertEquals("App 2", cache.getJSONObject(2).getString("app_name"));
        assertIcons(cache, 3);

        // Entry 1 gets a new name and entry 2 a new link; the cache must take both while keeping
        // all three icons.
        JSONArray changed = feed(3, "App");
        changed.getJSONObject(1).put("app_name", "Renamed");
        changed.getJSONObject(2).put("app_link", "https://play.example/store?id=moved");
        cache = refresh(changed);
        assertEquals(3, cache.length());
        String[] names = {"App 0", "Renamed", "App 2"};
        String[] links = {"app0", "app1", "moved"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], cache.getJSONObject(i).getString("app_name"));
            assertEquals("https://play.example/store?id=" + links[i], cache.getJSONObject(i).getString("app_link"));
        }
        assertIcons(cache, 3);
    }

    @Test
    public void mergeKeepsEntriesForALongerFeedAndReplacesThemForAShorterOne() throws Exception {
        refresh(feed(3, "App"));

        JSONArray cache = refresh(feed(5, "App"));
        assertEquals(5, cache.length());
        assertEquals("App 4", cache.getJSONObject(4).getString("app_name"));
        assertIcons(cache, 5);

        JSONArray shortLink = feed(3, "Short");
        // A link this short ends the list at index 1, so only Short 0 is kept.
        shortLink.getJSONObject(1).put("app_link", "https://a.example");
        cache = refresh(shortLink);
        assertEquals(1, cache.length());
        assertEquals("Short 0", cache.getJSONObject(0).getString("app_name"));

        // Two entries replace the five-entry cache, and assertIcons also checks that close_2 to
        // close_4 from the longer feed are gone.
        cache = refresh(feed(2, "New"));
        assertEquals(2, cache.length());
        assertEquals("New 0", cache.getJSONObject(0).getString("app_name"));
        assertEquals("New 1", cache.getJSONObject(1).getString("app_name"));
        assertIcons(cache, 2);
    }
}
