/*
 * Copies a list into a new ArrayList that can change apart from the source.
 */
package com.soldebex.bbeta2025.app.utils

object ListUtils {
    fun <T> copyList(list: List<T>): ArrayList<T> = ArrayList(list)
}
