/*
 * Declares read access to a font program: its name, matrix, encoding as Bounds, and per-glyph
 * path, width and presence lookups keyed by a string, each able to throw IOException.
 */
package font.program;

import android.graphics.Path;

import app.geometry.Bounds;

import java.io.IOException;
import java.util.List;

public interface FontProgram {
    Bounds getEncoding() throws IOException;

    List getFontMatrix() throws IOException;

    String getName() throws IOException;

    Path getGlyphPath(String str) throws IOException;

    float getGlyphWidth(String str) throws IOException;

    boolean hasGlyph(String str) throws IOException;
}
