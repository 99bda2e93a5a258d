package geometry

/** A colour or a position as its packed value, as the controls report it. */
class ColorBox(val packedValue: Long)
