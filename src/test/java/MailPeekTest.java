/*
 * Runs MailPeek as a separate JVM against an in-process GreenMail server and checks its exit code
 * and merged console output. Each test seeds users and mail through GreenMail, then calls run,
 * which leaves the child's text in the shared output field for the assertions that follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailPeekTest {
    /**
     * The rule starts every GreenMail server on its test ports before each test and stops them
     * afterwards, so each test begins with no users or mail.
     */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.ALL);

    private String output;

    /** Runs MailPeek in a child JVM, since main ends in System.exit, and returns its exit code. */
    private int run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), "-Dmail.imap.port=3143", "MailPeek"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe; stderr
        // is merged in, so error text is captured too.
        output = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    @Test
    public void rejectsMissingArgumentsAndUnknownProtocol() throws Exception {
        assertEquals(1, run("localhost", "joe", "secret"));
        assertTrue(output, output.contains("USAGE: MailPeek <server> <username> <password> <protocol>"));
        assertEquals(1, run("localhost", "joe", "secret", "smtp"));
        assertTrue(output, output.contains("ERROR invalid protocol: smtp"));
    }

    @Test
    public void printsLatestMail() throws Exception {
        greenMail.setUser("joe@localhost", "joe", "secret");
        GreenMailUtil.sendTextEmail("joe@localhost", "ann@localhost", "first", "1", ServerSetupTest.SMTP);
        GreenMailUtil.sendTextEmail("joe@localhost", "bob@localhost", "second", "2", ServerSetupTest.SMTP);
        // The padded, upper-case protocol checks that MailPeek accepts it after trimming and
        // ignoring case.
        int exit = run("localhost", "joe", "secret", " IMAP ");
        assertEquals(output, 0, exit);
        assertTrue(output, output.contains("FROM:   bob@localhost"));
        // Only the later message, from bob, should be printed.
        assertTrue(output, output.contains("SUBJECT: second\n\nSUCCESS!"));
    }

    @Test
    public void failsOnEmptyInboxAndWrongPassword() throws Exception {
        greenMail.setUser("joe@localhost", "joe", "secret");
        assertEquals(1, run("localhost", "joe", "secret", "imap"));
        assertTrue(output, output.contains("FAILURE!"));
        assertEquals(1, run("localhost", "joe", "wrong", "imap"));
        assertTrue(output, output.contains("FAILURE!"));
    }
}
