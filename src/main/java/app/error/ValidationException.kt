/*
 * Abstract exception that stores the message as a string, or null.
 */
package app.error

abstract class ValidationException(message: CharSequence?, type: String) : Exception(message?.toString())
