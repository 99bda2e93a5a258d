package lock

/** The outcome of checking an entered PIN: the main PIN, the duress PIN (data wiped) or neither. */
enum class PinResult { SUCCESS, DURESS_RESET, INVALID }
