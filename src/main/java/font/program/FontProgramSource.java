/*
 * Exposes a single accessor returning FontProgramData, with no checked exception declared.
 */
package font.program;

import t7.FontProgramData;

public interface FontProgramSource {
    FontProgramData getFontProgram();
}
