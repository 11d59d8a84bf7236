/*
 * Runs an external process and judges it by its output alone: stdout is read on the calling thread
 * while a daemon thread collects stderr. Each call returns this executor when the callback accepts
 * the output, or null otherwise, so calls can chain with ?. and stop at the first rejection. Both
 * overloads share this flow.
 */
package kim.jeonghyeon.kotlinlibrary.extension

import java.io.File
import java.util.concurrent.FutureTask

/**
 * logOnError prints stderr even when print is false, and logCommand echoes each command before it
 * starts.
 */
class SystemCommandExecutor(val logOnError: Boolean = false, val logCommand: Boolean = false) {

    /**
     * With the default callback, output that appears only on stderr yields null.
     */
    fun execute(command: String, path: String? = null, print: Boolean = false, resultAndMessage: (Boolean, String) -> Boolean = { res, _ -> res }): SystemCommandExecutor? {
        if (logCommand) println("[Command] $command")
        val proc = if (path == null) Runtime.getRuntime().exec(command) else Runtime.getRuntime().exec(command, null, File(path))
        // Stderr is drained alongside stdout, so a full stderr pipe cannot block the command.
        val error = FutureTask { proc.errorStream.readToString() }.also { Thread(it).apply { isDaemon = true }.start() }
        proc.inputStream.readToString().apply {
            if (isNullOrEmpty()) {
                error.get().apply {
                    // When both streams are empty, the call counts as a success and the callback
                    // is never invoked.
                    if (isNullOrEmpty()) return@execute this@SystemCommandExecutor
                    else if (logOnError || print) print("[Error] $this")
                    return@execute if (resultAndMessage.invoke(false, this)) this@SystemCommandExecutor else null
                }
            } else if (print) print("[Success] $this")
            // Stderr is not consulted once stdout has any text.
            return if (resultAndMessage.invoke(true, this)) this@SystemCommandExecutor else null
        }
    }

    /**
     * An array keeps each argument whole, whereas the String overload splits the command on
     * whitespace.
     */
    fun execute(command: Array<String>, path: String? = null, print: Boolean = false, resultAndMessage: (Boolean, String) -> Boolean = { res, _ -> res }): SystemCommandExecutor? {
        if (logCommand) println("[Command] ${command.joinToString(" ")}")
        val proc = if (path == null) Runtime.getRuntime().exec(command) else Runtime.getRuntime().exec(command, null, File(path))
        val error = FutureTask { proc.errorStream.readToString() }.also { Thread(it).apply { isDaemon = true }.start() }
        proc.inputStream.readToString().apply {
            if (isNullOrEmpty()) {
                error.get().apply {
                    if (isNullOrEmpty()) return@execute this@SystemCommandExecutor
                    else if (logOnError || print) print("[Error] $this")
                    return@execute if (resultAndMessage.invoke(false, this)) this@SystemCommandExecutor else null
                }
            } else if (print) print("[Success] $this")
            return if (resultAndMessage.invoke(true, this)) this@SystemCommandExecutor else null
        }
    }

}
