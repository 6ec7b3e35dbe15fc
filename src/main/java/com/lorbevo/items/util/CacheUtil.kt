package com.lorbevo.items.util

import android.content.Context

/**
 * The app's cache folders: the internal one and, when present, the external one.
 */
object CacheUtil {
    private fun dirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    // For example "0K", "512K", "1.5MB".
    fun getTotalCacheSize(context: Context): String {
        val kb = dirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } } / 1024.0
        return when {
            kb < 1024 -> "${kb.toInt()}K"
            kb < 1024 * 1024 -> String.format("%.1fMB", kb / 1024)
            else -> String.format("%.1fGB", kb / 1024 / 1024)
        }
    }

    // Deletes what the cache folders hold, keeping the folders themselves.
    fun clearAllCache(context: Context) {
        for (dir in dirs(context)) dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
