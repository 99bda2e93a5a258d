/*
 * Holds one storage breakdown entry, with equals, hashCode and toString written out by hand.
 * Equality compares id, label, sizeBytes and color in that order and stops at the first
 * difference.
 */
package app.settings

import androidx.compose.ui.graphics.Color

class StorageBreakdownItem(val id: String, val label: String, val sizeBytes: Long, val color: Color) {

    override fun hashCode(): Int {
        // Folds the four hashes with multiplier 31 in the same order, so items that equals treats
        // as equal always produce equal hashes.
        return ((((this.id.hashCode() * 31) + this.label.hashCode()) * 31) + this.sizeBytes.hashCode()) * 31 + this.color.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StorageBreakdownItem) {
            return false
        }
        if (this.id != other.id) {
            return false
        }
        if (this.label != other.label) {
            return false
        }
        if (this.sizeBytes != other.sizeBytes) {
            return false
        }
        // Color is compared by value, so two separately built colors with the same components
        // match.
        return this.color == other.color
    }

    override fun toString(): String {
        return "StorageBreakdownItem(id=" + this.id + ", label=" + this.label + ", sizeBytes=" + this.sizeBytes + ", color=" + this.color + ")"
    }
}
