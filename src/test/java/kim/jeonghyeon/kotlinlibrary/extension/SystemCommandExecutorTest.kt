/*
 * Tests SystemCommandExecutor by running real sh commands, so the tests need a Unix-like system.
 * Each test checks what execute returns, which is the executor when the command is accepted and
 * null when it is rejected. Tests that pass the shared record callback also check the pair it
 * stores in got. JUnit creates a new instance for each test, so got starts out null.
 */
package kim.jeonghyeon.kotlinlibrary.extension

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.io.path.createTempDirectory
import kotlin.io.path.createTempFile
import kotlin.test.*

class SystemCommandExecutorTest {
    private val executor = SystemCommandExecutor()
    private var got: Pair<Boolean, String>? = null
    // Answers true, which the stderr test shows turns a rejection into an acceptance.
    private val record = { res: Boolean, message: String -> got = res to message; true }
    private val stderrOnly = arrayOf("sh", "-c", "echo oops >&2")

    @Test
    fun stdoutOutputAcceptsAndChains() {
        // The second call runs only if the first returns non-null, and the chain must return the
        // same executor.
        assertSame(executor, executor.execute("true")?.execute("echo hello", resultAndMessage = record))
        assertEquals(true to "hello\n", got)
    }

    @Test
    fun arrayArgumentStaysWhole() {
        // The two spaces survive, so array elements are not split again on whitespace.
        executor.execute(arrayOf("echo", "a  b"), resultAndMessage = record)
        assertEquals(true to "a  b\n", got)
    }

    @Test
    fun stderrOutputIsRejectedByDefault() {
        assertNull(executor.execute(stderrOnly))
        // The callback still gets the stderr text, flagged false.
        assertSame(executor, executor.execute(stderrOnly, resultAndMessage = record))
        assertEquals(false to "oops\n", got)
    }

    @Test
    fun noOutputAcceptsWithoutCallingResultAndMessage() {
        assertSame(executor, executor.execute("true", resultAndMessage = record))
        assertNull(got)
    }

    // Times out instead of hanging if 200000 stderr bytes fill the pipe while stdout is being
    // read.
    @org.junit.Test(timeout = 30000)
    fun muchStderrDoesNotBlockStdout() {
        val script = createTempFile().toFile().apply { writeText("head -c 200000 /dev/zero >&2; echo done") }
        executor.execute("sh $script", resultAndMessage = record)
        assertEquals(true to "done\n", got)
        // Expects acceptance even though stderr received bytes alongside stdout's output.
        assertSame(executor, executor.execute(arrayOf("sh", script.path)))
    }

    @Test
    fun runsInPath() {
        val dir = createTempDirectory().toFile()
        executor.execute("pwd", dir.path, resultAndMessage = record)
        // The test compares against the canonical path because pwd can print the path with
        // symlinks resolved.
        assertEquals(true to dir.canonicalPath + "\n", got)
    }

    @Test
    fun logsCommandsAndErrors() {
        val out = System.out
        val captured = ByteArrayOutputStream()
        System.setOut(PrintStream(captured))
        try {
            SystemCommandExecutor(logCommand = true).execute(arrayOf("echo", "hi"), print = true)
            SystemCommandExecutor(logOnError = true).execute(stderrOnly)
            executor.execute(stderrOnly)
        } finally {
            // Restored in finally so a failure cannot leave later tests writing into the capture.
            System.setOut(out)
        }
        // There is one line for each logging executor; the default executor's rejection prints
        // nothing.
        assertEquals("[Command] echo hi\n[Success] hi\n[Error] oops\n", captured.toString())
    }
}
