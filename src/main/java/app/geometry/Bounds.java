/*
 * Mutable float rectangle, built empty, from four edges, or from a list of four numbers in left,
 * top, right, bottom order.
 */
package app.geometry;

import java.util.List;

public final class Bounds {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public final String toString() {
        return "[" + this.left + "," + this.top + "," + this.right + "," + this.bottom + "]";
    }

    /**
     * Fails if the list has fewer than four entries or holds a non-Number among them; any later
     * entries are ignored.
     */
    public Bounds(List list) {
        this.left = ((Number) list.get(0)).floatValue();
        this.top = ((Number) list.get(1)).floatValue();
        this.right = ((Number) list.get(2)).floatValue();
        this.bottom = ((Number) list.get(3)).floatValue();
    }

    public final float getHeight() {
        return this.bottom - this.top;
    }

    public Bounds() {
    }

    public Bounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
