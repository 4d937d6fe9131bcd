/*
 * JUnit rule that runs the stub server as a python3 child process on port 18080 around a test
 * class, and lets tests read and steer it. A daemon thread copies the server's merged output into
 * console line by line and records each SMS code it sees; code() polls for those codes. post()
 * sends a form to the server directly. dropNext() arms a one-shot failure for one app request
 * through an interceptor put into the app's OkHttp client, and data() and game() read the server's
 * JSON data file. dropPath and dropFields are static, so an armed drop is global to the process.
 */
package com.valvanex.cczhushou;

import com.google.gson.Gson;
import com.valvanex.cczhushou.network.HttpUrl;
import com.valvanex.cczhushou.network.OkHttpClientManager;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/**
 * Runs the stand-in server (stubs/server) for a test class on the port HttpUrl names, and reads the
 * codes it "sends" by SMS from its console.
 */
public class StubServer extends ExternalResource {
    /**
     * Groups are the phone or account, the one-digit purpose type, and the code, e.g. "SMS to abc
     * (type 2): 4821" stores 4821 under "abc/2".
     */
    private static final Pattern SMS = Pattern.compile("SMS to (\\S+) \\(type (\\d)\\): (\\d+)");
    /**
     * Written by the reader thread and read by test threads; a later code for the same phone and
     * type replaces the earlier one.
     */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** What the server printed on its console. */
    public final List<String> console = new CopyOnWriteArrayList<>();
    private Process process;
    /** The path whose next request fails; null once it failed. */
    static volatile String dropPath;
    /**
     * The name=value pairs a request's form must all contain to be dropped; set together with
     * dropPath.
     */
    private static volatile List<String> dropFields;

    @Override
    protected void before() throws Exception {
        // A successful connect means something already listens on 18080, so the start is refused.
        // The IllegalStateException is not an IOException, so the catch only absorbs the failed
        // connect.
        try (Socket ignored = new Socket("127.0.0.1", 18080)) {
            throw new IllegalStateException("port 18080 is taken: stop the stub server before the tests");
        } catch (java.io.IOException free) {
            // the port is free
        }
        // -u turns off Python's output buffering, so lines reach the reader as they are printed;
        // stderr is merged into the same stream.
        process = new ProcessBuilder("python3", "-u", new File("stubs/server/server.py").getAbsolutePath(),
                "--port", "18080").redirectErrorStream(true).start();
        final CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    console.add(line);
                    Matcher m = SMS.matcher(line);
                    if (m.find()) {
                        codes.put(m.group(1) + "/" + m.group(2), m.group(3));
                    }
                    // The ready line releases the latch, and the lines before it are still kept in
                    // console.
                    if (line.startsWith("stub server on")) {
                        ready.countDown();
                    }
                }
            } catch (Exception ignored) {
                // the server stopped
            }
        });
        // A daemon thread, so a reader blocked on the stream never keeps the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // If no ready line arrives within 20 seconds, before() fails and the class's tests don't
        // run.
        if (!ready.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the stub server did not start");
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            // Waits up to 10 seconds for the exit, since the next class's before() refuses to
            // start while port 18080 still answers.
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends form fields to the server as the app would; its answer. */
    public String post(String path, String... fields) throws Exception {
        // Fields alternate name and value, and an odd count throws ArrayIndexOutOfBoundsException.
        // Only values are URL-encoded, e.g. ("u", "a b") sends u=a+b.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpUrl.URL_RELEASE + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once; an empty body makes it
            // throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Makes the app's next request to path whose form holds each "name=value" given fail, as a
     * broken network would.
     */
    public static void dropNext(String path, String... fields) throws Exception {
        // Swaps the manager's private client field, by reflection, for a copy carrying the
        // dropping interceptor. The empty-interceptor check adds it only once, so later calls only
        // re-arm the path and fields.
        Field field = OkHttpClientManager.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClientManager manager = OkHttpClientManager.getInstance();
        OkHttpClient client = (OkHttpClient) field.get(manager);
        if (client.interceptors().isEmpty()) {
            field.set(manager, client.newBuilder().addInterceptor(chain -> {
                if (dropped(chain.request())) {
                    throw new IOException("network down");
                }
                return chain.proceed(chain.request());
            }).build());
        }
        // dropFields is written before the volatile dropPath, so a request thread that sees the
        // new path also sees its fields.
        dropFields = Arrays.asList(fields);
        dropPath = "/" + path;
    }

    /**
     * Synchronized so two concurrent requests can't both match; the first match clears dropPath,
     * which makes the drop one-shot.
     */
    private static synchronized boolean dropped(okhttp3.Request request) {
        // Compared exactly with the stored "/" + path, so the path must be given as the request's
        // whole encoded path without its leading slash.
        if (!request.url().encodedPath().equals(dropPath)) {
            return false;
        }
        // FormBody gives decoded names and values, and all given pairs must appear, in any order,
        // with extra fields allowed.
        FormBody body = (FormBody) request.body();
        HashSet<String> form = new HashSet<>();
        for (int i = 0; i < body.size(); i++) {
            form.add(body.name(i) + "=" + body.value(i));
        }
        if (!form.containsAll(dropFields)) {
            return false;
        }
        dropPath = null;
        return true;
    }

    /** The server's data file. */
    public Map<String, Object> data() throws Exception {
        // Reads the file afresh on each call; Gson puts JSON numbers into the untyped Map as
        // Double and strings as String.
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8), Map.class);
    }

    /** A game of the server's data file, by id. */
    public Map<String, Object> game(String id) throws Exception {
        // Returns the first game whose id equals the given string, or null when none does.
        for (Map<String, Object> game : (List<Map<String, Object>>) data().get("games")) {
            if (id.equals(game.get("id"))) {
                return game;
            }
        }
        return null;
    }

    /** The last code the server sent to that phone (account) for that purpose, once its console shows it. */
    public String code(String phone, String type) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 seconds, then returns null if the console never
        // showed that code.
        for (int i = 0; i < 250 && !codes.containsKey(phone + "/" + type); i++) {
            Thread.sleep(20);
        }
        return codes.get(phone + "/" + type);
    }
}
