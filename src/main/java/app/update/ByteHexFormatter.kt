package app.update

/** Formats a byte as two lowercase hexadecimal digits. */
val formatHexByte: (Byte) -> String = {
    String.format("%02x", it)
}
