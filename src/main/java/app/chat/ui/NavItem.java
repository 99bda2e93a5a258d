/*
 * Immutable navigation entry made of a string id plus label and icon resource ints, compared by
 * value across all three fields; id must be non-null, since equals and hashCode call methods on
 * it.
 */
package app.chat.ui;

public final class NavItem {
    public final String id;
    public final int labelRes;
    public final int iconRes;

    public NavItem(String id, int labelRes, int iconRes) {
        this.id = id;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof NavItem) && this.id.equals(((NavItem) obj).id) && this.labelRes == ((NavItem) obj).labelRes && this.iconRes == ((NavItem) obj).iconRes);
    }

    @Override
    public final int hashCode() {
        // Folds id, labelRes and iconRes with factor 31: an id hashing to 1 with labelRes 2 and
        // iconRes 3 gives (1*31+2)*31+3 = 1026.
        return Integer.hashCode(this.iconRes) + (Integer.hashCode(this.labelRes) + this.id.hashCode() * 31) * 31;
    }

    @Override
    public final String toString() {
        return new StringBuilder("NavItem(id=").append(this.id).append(", labelRes=").append(this.labelRes).append(", iconRes=")
                .append(this.iconRes).append(")").toString();
    }
}
