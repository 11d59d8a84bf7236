/*
 * Runs the program arguments as one command and reports "accepted" or "rejected".
 */
package kim.jeonghyeon.kotlinlibrary.extension

fun main(args: Array<String>) = println(if (SystemCommandExecutor(logCommand = true).execute(args, print = true) != null) "accepted" else "rejected")
