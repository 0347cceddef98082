/*
 * Checks that AutoHosts rewrites a hosts file from a resolver's answers. The test seeds a hosts
 * file and starts a HostResolverStub on a free port, which answers lookups and records hosts that
 * are added. It points the JVM's HTTP proxy at the stub, queues names with push, starts the
 * periodic sync, then polls the file until it has been rewritten. The proxy properties are cleared
 * in finally, even when an assertion fails.
 */
package com.obranex.lib.smith.net;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.hosts.HostResolverStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * AutoHosts calls its fixed resolver host over plain HTTP; the JVM's http proxy setting sends that
 * call to the stand-in on 127.0.0.1 (loopback requests of other tests bypass the proxy).
 */
class AutoHostsTest {
    @Test
    void syncsTheHostsFileWithTheResolver(@TempDir File dir) throws Exception {
        File hosts = new File(dir, "hosts");
        // The seed has a user comment, an entry with extra spaces and a trailing comment, and
        // svc.example at an address the resolver will change.
        Files.write(hosts.toPath(), "# mine\n127.0.0.9   old.example  # kept\n127.0.0.1 svc.example\n".getBytes(StandardCharsets.UTF_8));
        try (HostResolverStub stub = new HostResolverStub(0, "127.0.0.7")) {
            // AutoHosts.DOMAIN gets an answer here too, yet it must not end up in the file.
            stub.put("svc.example", "127.0.0.5").put(AutoHosts.DOMAIN, "127.0.0.6");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(stub.port()));
            try {
                AutoHosts.push("new.example");
                // A bare IP address and the resolver's own domain are pushed to check that neither
                // is reported as an addition.
                AutoHosts.push("10.0.0.1");
                AutoHosts.push(AutoHosts.DOMAIN);
                // The test relies on the first sync coming promptly; with a one-hour period, no
                // second run falls inside the poll window.
                AutoHosts.autoStart(hosts, 1, TimeUnit.HOURS);
                String content = "";
                // Polls up to 100 times at 100 ms each, about ten seconds, until the rewritten
                // header appears.
                for (int i = 0; i < 100 && !content.startsWith("# Copyright"); i++) {
                    Thread.sleep(100);
                    content = new String(Files.readAllBytes(hosts.toPath()), StandardCharsets.UTF_8);
                }
                assertTrue(content.startsWith("# Copyright"), content);
                assertTrue(content.endsWith("\n127.0.0.9 old.example\n127.0.0.5 svc.example\n"), content);
                assertFalse(content.contains(AutoHosts.DOMAIN), content);
                // other tests of this JVM may have pushed more hosts
                assertEquals(1, stub.added.size());
                assertTrue(stub.added.get(0).contains("new.example"));
                assertFalse(stub.added.get(0).contains("10.0.0.1") || stub.added.get(0).contains(AutoHosts.DOMAIN));
            } finally {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
        }
    }
}
