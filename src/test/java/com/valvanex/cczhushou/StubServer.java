package com.valvanex.cczhushou;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the stand-in server (stubs/server) for a test class on the port HttpUrl names, and reads the
 * codes it "sends" by SMS from its console.
 */
public class StubServer extends ExternalResource {
    private static final Pattern SMS = Pattern.compile("SMS to (\\S+) \\(type (\\d)\\): (\\d+)");
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private Process process;

    @Override
    protected void before() throws Exception {
        try (Socket ignored = new Socket("127.0.0.1", 18080)) {
            throw new IllegalStateException("port 18080 is taken: stop the stub server before the tests");
        } catch (java.io.IOException free) {
            // the port is free
        }
        process = new ProcessBuilder("python3", "-u", new File("stubs/server/server.py").getAbsolutePath(),
                "--port", "18080").redirectErrorStream(true).start();
        final CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    Matcher m = SMS.matcher(line);
                    if (m.find()) {
                        codes.put(m.group(1) + "/" + m.group(2), m.group(3));
                    }
                    if (line.startsWith("stub server on")) {
                        ready.countDown();
                    }
                }
            } catch (Exception ignored) {
                // the server stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        if (!ready.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the stub server did not start");
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /** The last code the server sent to that phone (account) for that purpose. */
    public String code(String phone, String type) {
        return codes.get(phone + "/" + type);
    }
}
