/*
 * Failed cloud test outcome carrying its message; toString prints it as Error(message=...).
 */
package app.settings

data class ErrorState(val message: String) : CloudTestResult() {
    override fun toString(): String = "Error(message=$message)"
}
