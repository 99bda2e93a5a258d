/*
 * Plain mutable holder for an index, a count, text and two untyped values.
 */
package app.chat.ui;

public final class PendingTurn {
    public int index;
    public int count;
    public String text;
    public Object payload;
    public Object extra;
}
