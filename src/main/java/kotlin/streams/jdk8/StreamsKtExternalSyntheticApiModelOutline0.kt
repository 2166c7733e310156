/*
 * Each top-level function passes its arguments unchanged to one JDK constructor or to a ClassValue
 * lookup; the functions share no state and need no call order.
 */
package kotlin.streams.jdk8

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.StringJoiner
import java.util.concurrent.CompletableFuture

/**
 * ClassValue.get computes the value for type on the first request and returns that same value
 * afterwards.
 */
public fun getFromCache(cache: ClassValue<*>, type: Class<*>): Any? {
    return cache.get(type)
}

public fun newFileSystemException(file: String?, other: String?, reason: String?): FileSystemException? {
    return FileSystemException(file, other, reason)
}

public fun newNoSuchFileException(file: String?, other: String?, reason: String?): NoSuchFileException? {
    return NoSuchFileException(file, other, reason)
}

/**
 * StringJoiner throws NullPointerException if any of the three arguments is null.
 */
public fun newStringJoiner(delimiter: CharSequence?, prefix: CharSequence?, suffix: CharSequence?): StringJoiner? {
    return StringJoiner(delimiter, prefix, suffix)
}

public fun newCompletableFuture(): CompletableFuture<Any?>? {
    return CompletableFuture<Any?>()
}

public fun noOp() {
}
