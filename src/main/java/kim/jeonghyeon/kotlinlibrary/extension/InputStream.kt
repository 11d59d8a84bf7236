/*
 * Reads the whole stream into a UTF-8 string and closes the stream.
 */
package kim.jeonghyeon.kotlinlibrary.extension

import java.io.InputStream

fun InputStream.readToString(): String = use { it.bufferedReader().readText() }
