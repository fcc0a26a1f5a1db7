/*
 * JUnit rule that starts a MockWebServer before each test and shuts it down afterwards. Between
 * the two, Statistic.REPORT_DOMAIN points at the server's port, so every report URL built from
 * that field arrives here. Tests fill the responses map in advance. paths collects what was
 * requested, and report builds the path reportEvent would send, so tests can compare the two.
 */
package demo;

import com.talretia.game.mpsdk.utils.Statistic;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A server on this machine: the report server that Statistic names, and the host of test downloads. */
public class LocalServer extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    /** Answers by path; any other path gets 200 "ok". */
    public final Map<String, MockResponse> responses = new ConcurrentHashMap<>();

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes the query string, so a key must match both path and query
                // exactly.
                MockResponse response = responses.get(request.getPath());
                return response != null ? response : new MockResponse().setBody("ok");
            }
        });
        server.start();
        // Set after start because the port is known only once the server is bound.
        Statistic.REPORT_DOMAIN = "http://127.0.0.1:" + server.getPort();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            // Wrapped because after() may not throw a checked exception.
            throw new RuntimeException(e);
        }
    }

    /** The paths of the next n requests, sorted: they come from several threads. */
    public List<String> paths(int n) throws InterruptedException {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // A request that does not arrive within five seconds becomes a marker entry instead of
            // an exception, so the failing assertion shows what did arrive.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            paths.add(request == null ? "(no request)" : request.getPath());
        }
        Collections.sort(paths);
        return paths;
    }

    public static String report(String eventId, String... values) {
        StringBuilder path = new StringBuilder("/EventReport/data/report.action?eventId=" + eventId);
        for (int i = 0; i < values.length; i++) {
            // Values are appended unencoded, so the result matches reportEvent only for values
            // that Uri.encode leaves unchanged, such as plain letters and digits.
            path.append("&value").append(i + 1).append("=").append(values[i]);
        }
        return path.toString();
    }
}
