/*
 * Value holder for a table, stored as a header list plus a list of string rows, with equality by
 * content.
 */
package app.chat.ui;

import java.util.ArrayList;
import java.util.List;

public final class Table extends TableElement {
    public final ArrayList<String> headers;
    public final ArrayList<List<String>> rows;

    /**
     * Both lists are stored as passed, not copied, so later changes made by the caller show
     * through.
     */
    public Table(ArrayList<String> headers, ArrayList<List<String>> rows) {
        this.headers = headers;
        this.rows = rows;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Table) {
                Table table = (Table) other;
                if (this.headers.equals(table.headers) && this.rows.equals(table.rows)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines both hashes as headers*31 + rows, which stays consistent with equals comparing
        // both lists.
        return this.rows.hashCode() + (this.headers.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Table(headers=" + this.headers + ", rows=" + this.rows + ")";
    }
}
