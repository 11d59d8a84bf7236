/*
 * Bundles year, month and day integers, compared by value, and nothing checks their ranges.
 */
package kim.jeonghyeon.kotlinlibrary.extension

data class YearMonthDay(val year: Int, val month: Int, val day: Int)
