// Tests of the rules that PoodleMain's jobs rest on, on small temporary files: reading the MD5 and
// SSLv3 settings, and replacing a line of java.security.
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Calls PoodleMain's static helpers directly on small files in a per-test temporary directory.
 * file writes text to a new, uniquely named file and returns its path as a string, which is the
 * form these helpers take. Every call passes false as the boolean second argument.
 */
class PoodleMainTest {
    static final String CERTPATH_FREE = "jdk.certpath.disabledAlgorithms=MD2, RSA keySize < 1024\n";
    static final String TLS_FREE = "jdk.tls.disabledAlgorithms=DH keySize < 768\n";

    @TempDir Path dir;

    String file(String text) throws IOException {
        return Files.writeString(Files.createTempFile(dir, "f", ""), text).toString();
    }

    @Test
    void md5EnabledOnlyWhenBothListsArePresentAndFree() throws IOException {
        // MD5 counts as enabled only when both the certpath and tls lines exist and name no MD5. A
        // tls list with MD5withRSA, or no tls line, gives false. A commented line naming MD5 is
        // ignored, and a commented free line does not count as present.
        assertTrue(PoodleMain.isMD5Enabled(file(CERTPATH_FREE + TLS_FREE), false));
        assertFalse(PoodleMain.isMD5Enabled(
                file(CERTPATH_FREE + "jdk.tls.disabledAlgorithms=MD5withRSA, DH keySize < 768\n"), false));
        assertFalse(PoodleMain.isMD5Enabled(file(CERTPATH_FREE), false));
        assertTrue(PoodleMain.isMD5Enabled(
                file("#jdk.certpath.disabledAlgorithms=MD2, MD5\n" + CERTPATH_FREE + TLS_FREE), false));
        assertFalse(PoodleMain.isMD5Enabled(file("#" + CERTPATH_FREE + TLS_FREE), false));
    }

    @Test
    void sslFlagValueDecidesStatus() throws IOException {
        String enabled = file("java -Dcom.ibm.jsse2.disableSSLv3=false -cp x Main\n");
        String disabled = file("java -Dcom.ibm.jsse2.disableSSLv3=true -cp x Main\n");
        String absent = file("java -cp x Main\n");
        assertTrue(PoodleMain.isSSLEnabled(enabled, false));
        assertFalse(PoodleMain.isSSLEnabled(disabled, false));
        assertFalse(PoodleMain.isSSLEnabled(absent, false));
        // parseFile returns 0 only for the flag set to false, and 1 both for true and for a
        // missing flag.
        assertEquals(0, PoodleMain.parseFile(enabled));
        assertEquals(1, PoodleMain.parseFile(disabled));
        assertEquals(1, PoodleMain.parseFile(absent));
    }

    @Test
    void replaceTextReplacesWholeLinesOrAppends() throws IOException {
        String out = dir.resolve("out").toString();
        // Only the uncommented line that begins with the search text is replaced, and as a whole,
        // so its ", DH" tail is dropped; when no line matches, the new line is appended at the
        // end.
        assertTrue(PoodleMain.replaceText(file("#jdk.tls.x=MD5\na=1\njdk.tls.x=MD5, DH\n"), out, "jdk.tls.x=MD5",
                                          "jdk.tls.x=DH"));
        assertEquals("#jdk.tls.x=MD5\na=1\njdk.tls.x=DH\n", Files.readString(Path.of(out)));
        assertTrue(PoodleMain.replaceText(file("a=1\n"), out, "jdk.tls.x=MD5", "jdk.tls.x=DH"));
        assertEquals("a=1\njdk.tls.x=DH\n", Files.readString(Path.of(out)));
    }
}
