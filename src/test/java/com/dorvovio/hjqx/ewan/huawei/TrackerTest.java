/*
 * Tests the tracker path: Tank's start must set the tracker's app key and statistic host from the
 * shipped config, a 9024 game login must reach a local BiAgentServer as a user record, and
 * BIRequest must report distinct failure codes for a wrong secret, unusable answers, no network
 * and unreachable hosts. Each test points NetworkUtil at local servers through hosts, sends a
 * Probe whose single outcome lands in a queue, and every server started is stopped after the test.
 * startTank is overridden so static tracker state is reset before Tank starts.
 */
package com.dorvovio.hjqx.ewan.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import biagent.BiAgentServer;

import com.cyroza.engine.PTPlatform;
import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.controller.PTController;
import com.cyroza.network.BIRequest;
import com.cyroza.network.NetworkClient;
import com.cyroza.network.NetworkUtil;
import com.cyroza.network.Request;
import com.cyroza.network.Response;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends TankTestSupport {
    private static final String SECRET = BiAgentServer.DEFAULT_SECRET;
    private final List<BiAgentServer> agents = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    /** Forgets the tracker state of earlier tests, so this Tank start alone must set it. */
    @Before
    @Override
    public void startTank() {
        GameAPI.isPTrackerInit = false;
        NetworkUtil.sBiSecret = null;
        NetworkUtil.sDebug_statistic_host_address = null;
        PTController.getInstance().setAppKey(null);
        // The reset must come before super.startTank, because the Tank start is what has to set
        // these values again for the first test to pass.
        super.startTank();
    }

    @After
    public void stopServers() {
        agents.forEach(BiAgentServer::stop);
        servers.forEach(s -> s.stop(0));
        PTPlatform.init(tank, code -> { });
    }

    @Test
    public void tankStartInitialisesTheTrackerFromTheShippedConfig() {
        assertTrue(GameAPI.isPTrackerInit);
        assertEquals("tankappkey0001", PTController.getInstance().getAppKey());
        // The shipped config points the tracker at a fixed local port; the other tests replace it
        // with hosts.
        assertEquals("http://127.0.0.1:18090/bi-agent", NetworkUtil.getStatisticHostAddress());
    }

    @Test
    public void gameLoginReportsTheUserToTheBiAgent() throws Exception {
        BiAgentServer agent = agent(SECRET);
        // The primary is the agent's ephemeral port and there is no backup host.
        hosts(agent.getPort(), null);
        PlatformService saved = GameAPI.platformAPI;
        PlainService service = new PlainService();
        service.setup(tank, null);
        // A PlainService stands in as platformAPI for the login and is swapped back in finally, so
        // Tank's own service is restored even if an assertion fails.
        GameAPI.platformAPI = service;
        try {
            api(9024, "{\"username\":\"Ann\",\"gameid\":\"g7\",\"zoneid\":\"z3\",\"pid\":\"p9\",\"regdate\":\"20200102\"}");
            // The AnalyticsManager log line appears when the request finishes on its thread;
            // waiting for it rather than for agent.received ensures the success callback has run
            // before its message is checked.
            waitFor(() -> ShadowLog.getLogsForTag("AnalyticsManager").size() == 1);
            JSONObject user = agent.received.get(0);
            assertEquals("Ann", user.getString("gameUserName"));
            assertEquals("g7", user.getString("gameUserId"));
            assertEquals("z3", user.getString("serverId"));
            assertEquals("p9", user.getString("userId"));
            assertEquals("20200102", user.getString("registTime"));
            assertTrue(ShadowLog.getLogsForTag("AnalyticsManager").get(0).msg.startsWith("analyticsUser onSuccess"));

            // An empty regdate must leave registTime out of the record rather than send an empty
            // value.
            api(9024, "{\"username\":\"Bob\",\"regdate\":\"\"}");
            waitFor(() -> agent.received.size() == 2);
            assertEquals("Bob", agent.received.get(1).getString("gameUserName"));
            assertFalse(agent.received.get(1).has("registTime"));
        } finally {
            GameAPI.platformAPI = saved;
        }
    }

    @Test
    public void biRequestReportsServerCodesBadAnswersAndNoNetwork() throws Exception {
        // The agent expects a different secret from SECRET, which the client signs with, so it
        // rejects the request and the probe reports code 101.
        hosts(agent("wrongbisecret001").getPort(), null);
        assertEquals("failed 101", send());

        // One counter is shared by both plain servers; the no-network send at the end must not add
        // to it, so it stays at 2.
        AtomicInteger hits = new AtomicInteger();
        hosts(serve(200, "not json", hits), null);
        // A 200 answer whose body isn't JSON, and one that is JSON but empty, both end as code 6.
        assertEquals("failed 6", send());
        hosts(serve(200, "{}", hits), null);
        assertEquals("failed 6", send());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // With no active network the probe fails with 1 before any server is contacted, which the
        // unchanged hit count confirms.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            assertEquals("failed 1", send());
            assertEquals(2, hits.get());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(active);
        }
    }

    @Test
    public void failedRequestIsSentOnceMoreToTheBackupHost() throws Exception {
        AtomicInteger primary = new AtomicInteger();
        AtomicInteger backup = new AtomicInteger();
        // The primary is a closed port, so the request is sent once to the backup; the reported
        // code is that attempt's, 4 for its 500 answer.
        hosts(closedPort(), "127.0.0.1:" + serve(500, "", backup));
        assertEquals("failed 4", send());
        assertEquals(1, backup.get());

        // Now the primary answers 500 and the backup refuses the connection, and the code is 5,
        // again the backup attempt's.
        hosts(serve(500, "", primary), "127.0.0.1:" + closedPort());
        assertEquals("failed 5", send());
        assertEquals(1, primary.get());

        // Both answer 500; each counter rises by one (primary 1 to 2, backup 1 to 2), so a request
        // goes once to each host and no more.
        hosts(serve(500, "", primary), "127.0.0.1:" + serve(500, "", backup));
        assertEquals("failed 4", send());
        assertEquals(2, primary.get());
        assertEquals(2, backup.get());
    }

    @Test
    public void errorAnswersLeaveNoConnectionLeased() throws Exception {
        String url = "http://127.0.0.1:" + serve(500, "down", new AtomicInteger()) + "/bi-agent/user";
        // The client class isn't reachable from this package, so its no-arg constructor is found
        // by name and made accessible.
        Constructor<?> make = Class.forName("com.cyroza.network.NetworkClientHttpClientImpl")
                .getDeclaredConstructor();
        make.setAccessible(true);
        NetworkClient client = (NetworkClient) make.newInstance();
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        for (int i = 0; i < 3; i++) { // the pool holds two connections to one host
            // connect is a no-op here because the request is driven through client.connect below.
            Request request = new Request() {
                @Override
                public void connect() {
                }
            };
            request.setRequestAddress(url);
            request.setResponse(new Response() {
                @Override
                public void onResponse(Result result) {
                    codes.add(result.getCode());
                }
            });
            client.connect(request);
            // Each of the three requests must report 4 within 5 s; if an error answer kept its
            // connection leased, the third would wait on the full pool and poll would return null.
            assertEquals(Integer.valueOf(4), codes.poll(5, TimeUnit.SECONDS));
        }
    }

    private BiAgentServer agent(String secret) {
        BiAgentServer agent = BiAgentServer.start(0, secret, BiAgentServer.DEFAULT_APP_KEY);
        agents.add(agent);
        return agent;
    }

    private int serve(int status, String body, AtomicInteger hits) throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress; every path reaches
        // the one handler.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servers.add(server);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // -1 tells HttpServer the answer has no body, whereas 0 would mean a chunked body of
            // unknown length.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static int closedPort() throws Exception {
        // Binding and then closing frees the port, so connections to it are refused unless
        // something else takes it first.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static void hosts(int port, String backup) {
        // backup is "host:port" or null for none; SECRET is what the client signs with, and the
        // app key is the one Tank's start is expected to set.
        NetworkUtil.setHostAddress(new PTRunConfig("tank", "tankappkey0001", "127.0.0.1:" + port, backup, SECRET));
    }

    /** Sends one BI request; returns its only outcome. */
    private static String send() throws Exception {
        // The address is built from whatever hosts set last, so each send goes to the current
        // primary.
        Probe probe = new Probe(NetworkUtil.getStatisticHostAddress() + "/user");
        probe.connect();
        String outcome = probe.outcomes.poll(5, TimeUnit.SECONDS);
        // After the first outcome it waits 200 ms and requires that nothing else arrived, so a
        // request that calls back twice, for example once per host, fails the test.
        Thread.sleep(200);
        assertNull(probe.outcomes.poll());
        return outcome;
    }

    static class Probe extends BIRequest {
        final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

        Probe(String address) {
            // The parameters go into a mutable HashMap rather than the immutable result of Map.of.
            super(address, new HashMap<>(Map.of("type", "0")));
        }

        @Override
        protected void onSuccess(int code, String message) {
            // Outcomes are recorded as "ok" or "failed" plus the code so tests compare a single
            // string.
            outcomes.add("ok " + code);
        }

        @Override
        protected void onFailed(int code, String message) {
            outcomes.add("failed " + code);
        }
    }

    /** An adapter that keeps PlatformService's defaults. */
    static class PlainService extends PlatformService {
        @Override
        public void setup(Activity parent, ActionListener listener) {
            // setup only stores the activity as both parent and current activity; the listener is
            // ignored.
            this.parent = parent;
            this.currentAct = parent;
        }

        @Override
        public String purchase(StoreItem product, ActionListener listener) {
            return "";
        }
    }
}
