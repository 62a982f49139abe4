/*
 * Builds Kotlin Result values: a failure wrapping an error, or one shared success.
 */
package result

object Failures {
    fun create(error: Throwable): Result<Unit> {
        return Result.failure(error)
    }
}

object NoValue {
    val instance: Result<Unit> = Result.success(Unit)
}
