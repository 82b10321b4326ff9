package com.pspdfkit.internal.utilities

import android.text.TextUtils
import java.util.concurrent.Callable

/**
 * An utility class with reusable condition checks.
 */
internal object Preconditions {
    /**
     * Checks that the argument boolean is true. If it is false, an [IllegalArgumentException] is
     * thrown with the provided message.
     *
     * @throws IllegalArgumentException if the argument boolean is false.
     */
    @Throws(IllegalArgumentException::class)
    private fun require(value: Boolean, message: String?) {
        // A null message falls back to the Kotlin library default, "Failed requirement.", instead
        // of the text "null".
        if (message != null) {
            // This resolves to kotlin.require, not to this private overload, because it takes a
            // lambda.
            require(value) { message }
        } else {
            require(value)
        }
    }

    /**
     * Checks that the argument boolean is true. If it is false, an [IllegalStateException] is
     * thrown with the provided message.
     *
     * @throws IllegalStateException if the argument boolean is false.
     */
    @Throws(IllegalStateException::class)
    private fun check(value: Boolean, message: String?) {
        // Same split as in require: a null message gives the library default "Check failed."
        // instead of the text "null".
        if (message != null) {
            check(value) { message }
        } else {
            check(value)
        }
    }

    /**
     * Checks that the given string `argument` is neither empty nor null. If it is, then an
     * [IllegalArgumentException] is thrown with `exceptionMessage` if not null. If it is null,
     * a default argument empty exception message is used.
     *
     * @throws IllegalArgumentException if the argument boolean is false.
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun requireArgumentNotEmpty(argument: CharSequence?, exceptionMessage: String?) {
        // TextUtils.isEmpty treats both null and "" as empty. A blank string such as " " passes.
        require(!TextUtils.isEmpty(argument), exceptionMessage)
    }

    /**
     * Checks that the given collection `argument` is neither empty nor null. If it is, then an
     * [IllegalArgumentException] is thrown with `exceptionMessage` if not null. If it is null,
     * a default argument empty exception message is used.
     *
     * @throws IllegalArgumentException if the argument boolean is false.
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun requireArgumentNotEmpty(argument: Collection<*>?, exceptionMessage: String?) {
        // Null and size zero both fail. A collection holding only null items passes.
        require(argument != null && !argument.isEmpty(), exceptionMessage)
    }

    /**
     * Checks that the given array `argument` is neither empty nor null. If it is, then an
     * [IllegalArgumentException] is thrown with `exceptionMessage` if not null. If it is null,
     * a default argument empty exception message is used.
     *
     * @throws IllegalArgumentException if the argument boolean is false.
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun requireArgumentNotEmpty(argument: Array<out Any?>?, exceptionMessage: String?) {
        // Null and length zero both fail. Element values are not inspected.
        require(argument != null && argument.isNotEmpty(), exceptionMessage)
    }

    /**
     * Checks that the given argument is neither null. If it is, then an [IllegalArgumentException]
     * is thrown with an argument empty message and `argumentName`. If argument is not null, argument will
     * be returned to the user.
     *
     * @throws IllegalArgumentException if the argument boolean is false.
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun <T : Any> requireArgumentNotNull(argument: T?, argumentName: String): T {
        // Passes no extra text, so the message is just "Argument 'name' may not be null."
        return requireArgumentNotNull(argument, argumentName, null)
    }

    /**
     * Checks that the given argument is neither null. If it is, then an [IllegalArgumentException]
     * is thrown with an argument empty `argumentName` and the provided `exceptionMessage`
     * appended to it. If argument is not null, argument will be returned to the user.
     *
     * @throws IllegalArgumentException if the argument boolean is false.
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun <T : Any> requireArgumentNotNull(argument: T?, argumentName: String, exceptionMessage: String?): T {
        if (argument == null) {
            // With argumentName "uri" and exceptionMessage "x", the message reads "Argument 'uri'
            // may not be null. x".
            val argumentNullExceptionMessage = "Argument '$argumentName' may not be null."
            val message = if (exceptionMessage != null) {
                "$argumentNullExceptionMessage $exceptionMessage"
            } else {
                argumentNullExceptionMessage
            }
            throw IllegalArgumentException(message)
        }
        return argument
    }

    /**
     * Checks that the given collection `argument` doesn't contain any optional null item.
     * If it does, then an [IllegalArgumentException] is thrown with the provided `exceptionMessage`
     *
     * @throws IllegalArgumentException if the argument boolean is false.
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun requireArgumentContainsNoNullItems(argument: Collection<*>, exceptionMessage: String) {
        var containsNullItem = false
        // Stops at the first null item. An empty collection passes.
        for (item in argument) {
            if (item == null) {
                containsNullItem = true
                break
            }
        }
        require(!containsNullItem) { exceptionMessage }
    }

    /**
     * Checks that the given argument is not null, failing otherwise. If null, an [NullPointerException] is thrown
     * with the provided `message`.
     *
     * @return The given value argument.
     */
    @JvmStatic
    fun <T : Any> requireNotNull(argument: T?, message: String): T {
        // Throws NullPointerException, unlike requireArgumentNotNull, which throws
        // IllegalArgumentException.
        return argument ?: throw NullPointerException(message)
    }

    /**
     * Fail if some condition is not satisfied. If false, an [IllegalStateException] is thrown
     * with the provided `message`.
     */
    @JvmStatic
    @Throws(IllegalStateException::class)
    fun requireState(value: Boolean, message: String?) {
        // Throws IllegalStateException rather than IllegalArgumentException, so it reports object
        // state, not a bad argument.
        check(value, message)
    }

    /**
     * Currently does nothing.
     * @param exception the throwable to report
     */
    @JvmStatic
    fun throwIfDebug(exception: Throwable) {
    }

    /**
     * Currently does nothing; the condition is not evaluated.
     */
    @JvmStatic
    fun assertThat(condition: Callable<Boolean?>) {
    }
}
