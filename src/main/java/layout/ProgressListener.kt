package layout

/** A measured control; its size comes packed (width and height in one value). */
interface ProgressListener {
    fun packedSize(): Long
}
