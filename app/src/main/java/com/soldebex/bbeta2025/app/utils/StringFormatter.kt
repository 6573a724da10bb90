/*
 * Joins two strings, first then second, with nothing between.
 */
package com.soldebex.bbeta2025.app.utils

object StringFormatter {
    fun concat(first: String, second: String): String = first + second
}
