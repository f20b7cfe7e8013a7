// Job tests of legacy_protocol_511: each runs target/legacy_protocol_511.jar through
// legacy_protocol_511.sh in the service folder of a fresh copy of the stand-in install tree, stubs/.
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the packaged jar end to end through its shell launcher and checks both what it prints and
 * what it leaves on disk. Before each test, layTree copies the stubs tree into a fresh temporary
 * root and adds a service folder holding the jar and the script. runIn starts the script in a
 * chosen folder and captures merged output in run.log. run additionally demands exit code 0. Tests
 * prove edits, ".preserved" backups and restores by comparing files in root against the untouched
 * copies under stubs, and no state carries from one test to the next.
 */
class PoodleMainIT {
    /**
     * Relative paths resolve against the working directory, so these tests must start where
     * stubs/, target/ and src/ are all reachable.
     */
    static final Path STUBS = Paths.get("stubs");
    static final String DEV_XML = "ewas/profiles/DeviceServerProfile/config/cells/DeviceServerCell/"
            + "nodes/DeviceServerNode/servers/deviceServer/server.xml";
    static final String REP_XML = "ewas/profiles/ReplicationServerProfile/config/cells/ReplicationServerCell/"
            + "nodes/ReplicationServerNode/servers/replicationServer/server.xml";
    static final String DS_NAPI = "device/bin/linux/ep_ds_napi.sh";
    static final String PM_NAPI = "device/bin/linux/ep_pm_napi.sh";
    static final String JAVA_SECURITY = "jre/lib/security/java.security";
    /**
     * SSL_FILES are the four files that should gain SSL_ON; ALL_FILES adds java.security, which
     * the tests expect only the MD5 jobs to change.
     */
    static final String[] SSL_FILES = {DEV_XML, REP_XML, DS_NAPI, PM_NAPI};
    static final String[] ALL_FILES = {DEV_XML, REP_XML, DS_NAPI, PM_NAPI, JAVA_SECURITY};
    /**
     * Tests search file text for this exact option to tell whether SSLv3 was switched on in that
     * file.
     */
    static final String SSL_ON = "-Dcom.ibm.jsse2.disableSSLv3=false";

    /**
     * Exit code and the combined stdout and stderr of one script run.
     */
    record Run(int code, String out) {}

    /**
     * JUnit makes a new empty directory for each test and removes it afterwards.
     */
    @TempDir Path root;

    @BeforeEach
    void layTree() throws IOException {
        // Files.walk yields a directory before its contents, so every target directory exists
        // before files are copied into it; its first element is STUBS itself, which relativizes to
        // the empty path and maps to root.
        try (Stream<Path> paths = Files.walk(STUBS)) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                Path target = root.resolve(STUBS.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    // COPY_ATTRIBUTES keeps permissions such as the executable bit of the stub
                    // scripts.
                    Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        Path service = Files.createDirectories(root.resolve("service"));
        Files.copy(Paths.get("target/legacy_protocol_511.jar"), service.resolve("legacy_protocol_511.jar"));
        // Keeping the script's executable bit lets runIn start it directly as
        // ./legacy_protocol_511.sh.
        Files.copy(Paths.get("src/main/scripts/legacy_protocol_511.sh"), service.resolve("legacy_protocol_511.sh"),
                StandardCopyOption.COPY_ATTRIBUTES);
    }

    Run runIn(String folder, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("./legacy_protocol_511.sh"));
        command.addAll(List.of(args));
        Path log = root.resolve("run.log");
        // Output goes to a file instead of a pipe, so a run that prints a lot never blocks on a
        // full pipe buffer.
        Process process = new ProcessBuilder(command).directory(root.resolve(folder).toFile())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        // Called before the assertion so a hung run is killed even when the test then fails; after
        // a normal end it has no effect.
        process.destroyForcibly();
        assertTrue(ended, "no end within 60 s: " + Files.readString(log));
        // exitValue is reached only once ended is true, so it cannot throw for a process still
        // running.
        return new Run(process.exitValue(), Files.readString(log));
    }

    /**
     * Any nonzero exit fails the test with the full output as the message; tests that expect exit
     * code 1 call runIn instead.
     */
    Run run(String... args) throws Exception {
        Run run = runIn("service", args);
        assertEquals(0, run.code(), run.out());
        return run;
    }

    String read(String file) throws IOException {
        return Files.readString(root.resolve(file));
    }

    /**
     * Compares each file's text with its copy under stubs and names the file in the failure
     * message.
     */
    void assertOriginal(String... files) throws IOException {
        for (String file : files) {
            assertEquals(Files.readString(STUBS.resolve(file)), read(file), file);
        }
    }

    @Test
    void statusOfFreshTree() throws Exception {
        String out = run("-status").out();
        assertTrue(out.contains("SSLv3 protocol is disabled."), out);
        assertTrue(out.contains("MD5 algorithm is disabled."), out);

        // Each repeat adds 27 characters, so 3000 repeats put about 81,000 characters on the line
        // after -Xquickstart; status must still find the flag missing. If the stub lacks
        // -Xquickstart, replace changes nothing.
        Files.writeString(root.resolve(DEV_XML),
                read(DEV_XML).replace("-Xquickstart", "-Xquickstart" + " -Dtool.path=/opt/tools/lib".repeat(3000)));
        out = run("-status").out();
        assertTrue(out.contains("SSLv3 protocol is disabled."), out);
    }

    @Test
    void enableChangesAllFilesOnce() throws Exception {
        String out = run("-enable").out();
        assertTrue(out.contains("| Please restart the Device and Replication Servers. |"), out);
        for (String file : SSL_FILES) {
            assertTrue(read(file).contains(SSL_ON), file);
        }
        String security = read(JAVA_SECURITY);
        // The trailing newline makes these checks match the whole value, so an extra entry after
        // the listed ones fails them.
        assertTrue(security.contains("jdk.certpath.disabledAlgorithms=MD2, RSA keySize < 1024\n"), security);
        assertTrue(security.contains("jdk.tls.disabledAlgorithms=DH keySize < 768\n"), security);
        for (String file : ALL_FILES) {
            // Each backup must equal the stub, proving it was written before the file was edited.
            assertEquals(Files.readString(STUBS.resolve(file)), read(file + ".preserved"), file);
        }
        out = run("-status").out();
        assertTrue(out.contains("SSLv3 protocol is enabled.") && out.contains("MD5 algorithm is enabled."), out);
        // A second enable must detect the earlier change rather than edit again.
        out = run("-enable").out();
        assertTrue(out.contains("SSLv3 already enabled, no updates needed."), out);
        assertTrue(out.contains("MD5 already enabled, no updates needed."), out);
    }

    @Test
    void disableRestoresOriginals() throws Exception {
        // Before any enable, no ".preserved" files exist, so disable has nothing to restore and
        // still exits 0.
        assertTrue(run("-disable").out().contains("No backup files exist to restore."));
        run("-enable");
        String out = run("-disable").out();
        assertTrue(out.contains("SSLv3 protocol is disabled.") && out.contains("MD5 algorithm is disabled."), out);
        assertOriginal(ALL_FILES);
    }

    @Test
    void enableAndDisableSSLOnly() throws Exception {
        String out = run("-enableSSL").out();
        assertTrue(out.contains("SSLv3 protocol is enabled.") && out.contains("MD5 algorithm is disabled."), out);
        for (String file : SSL_FILES) {
            assertTrue(read(file).contains(SSL_ON), file);
        }
        assertOriginal(JAVA_SECURITY);
        run("-disableSSL");
        assertOriginal(SSL_FILES);
    }

    @Test
    void enableAndDisableMD5Only() throws Exception {
        String out = run("-enableMD5").out();
        assertTrue(out.contains("SSLv3 protocol is disabled.") && out.contains("MD5 algorithm is enabled."), out);
        // No MD5 may remain anywhere in java.security, commented lines included.
        assertFalse(read(JAVA_SECURITY).contains("MD5"));
        assertOriginal(SSL_FILES);
        run("-disableMD5");
        assertOriginal(JAVA_SECURITY);
    }

    @Test
    void failedServerUpdateRollsBack() throws Exception {
        // A truncated server.xml makes the device server update fail partway through the job.
        Files.writeString(root.resolve(DEV_XML), "<Server");
        // The job still exits 0; it reports a restore and omits the restart request.
        String out = run("-enable").out();
        assertTrue(out.contains("Restoring files from backup ..."), out);
        assertFalse(out.contains("Please restart"), out);
        // The damaged file is restored as it was before the run, and every other file matches its
        // stub.
        assertEquals("<Server", read(DEV_XML));
        assertOriginal(REP_XML, DS_NAPI, PM_NAPI, JAVA_SECURITY);
    }

    @Test
    void usageAndSetupErrorsExitOne() throws Exception {
        Run run = runIn("service");
        assertEquals(1, run.code());
        assertTrue(run.out().contains("Usage: "), run.out());

        Files.delete(root.resolve(JAVA_SECURITY));
        run = runIn("service", "-status");
        assertEquals(1, run.code());
        assertTrue(run.out().contains("Required files are missing ..."), run.out());

        // java.security is still deleted here, yet the directory message is expected, so the
        // folder name is checked first.
        Files.move(root.resolve("service"), root.resolve("services"));
        run = runIn("services", "-status");
        assertEquals(1, run.code());
        assertTrue(run.out().contains("Please run this tool from the \"service\" directory."), run.out());
    }

    @Test
    void dumpJarListsScripts() throws Exception {
        String out = run("-dumpJar", "legacy_protocol_511.jar", "-verbose").out();
        for (String name : new String[] {"readJVMArgs.py", "disableLegacy.py", "ep_ds_napi.sh", "ep_pm_napi.sh",
                                         "ep_ds_napi.bat", "ep_pm_napi.bat"}) {
            // The trailing newline makes each name match a whole listed entry rather than a prefix
            // of a longer name.
            assertTrue(out.contains("filename: scripts/" + name + "\n"), out);
        }
    }

    @Test
    void enableWithoutReplicationServer() throws Exception {
        try (Stream<Path> paths = Files.walk(root.resolve("ewas/profiles/ReplicationServerProfile"))) {
            // The reverse order puts children before their parents, so each directory is already
            // empty when deleted; File.delete reports failure by returning false, not by throwing.
            paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
        }
        String out = run("-enable").out();
        // The restart box keeps its width by padding the shorter message with spaces.
        assertTrue(out.contains("| Please restart the Device Server.                  |"), out);
        assertTrue(read(DEV_XML).contains(SSL_ON));
        assertNotEquals(Files.readString(STUBS.resolve(JAVA_SECURITY)), read(JAVA_SECURITY));
    }
}
