package app.appearance;

import app.lambdas.h1_2;

import e1.x_2;
import e1.y_2;

/**
 * id must be non-null, because equals and hashCode call its methods directly.
 */
public final class DualWallpaperSwatch {
    public final String id;
    public final long lightColor;
    public final long darkColor;
    public final int labelRes;

    public DualWallpaperSwatch(String id, long lightColor, long darkColor, int labelRes) {
        this.id = id;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.labelRes = labelRes;
    }

    @Override
    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof DualWallpaperSwatch)) {
            return false;
        }

        DualWallpaperSwatch dualWallpaperSwatch = (DualWallpaperSwatch)obj;
        // Colors are compared with y_2.d, not ==. Keep this method and hashCode on the same four
        // fields.
        return this.id.equals(dualWallpaperSwatch.id) && y_2.d(this.lightColor, dualWallpaperSwatch.lightColor) && y_2.d(this.darkColor, dualWallpaperSwatch.darkColor) && this.labelRes == dualWallpaperSwatch.labelRes;
    }

    @Override
    public final int hashCode() {
        int idHash = this.id.hashCode() * 31;
        x_2 companion = y_2.Companion;
        // Each color is folded in through p8.a_2.c with factor 31, and labelRes is added last.
        int combined = p8.a_2.c(p8.a_2.c(idHash, 31, this.lightColor), 31, this.darkColor);
        return Integer.hashCode(this.labelRes) + combined;
    }

    @Override
    public final String toString() {
        // Colors are printed through y_2.j rather than as raw longs.
        String lightHex = y_2.j(this.lightColor);
        String darkHex = y_2.j(this.darkColor);
        return h1_2.n("DualWallpaperSwatch(id=", this.id, ", lightColor=", lightHex, ", darkColor=").append(darkHex).append(", labelRes=")
                .append(this.labelRes).append(")").toString();
    }
}
