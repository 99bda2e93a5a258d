/*
 * Settings state asking for a toast of the message resource id it holds; equality and hashing use
 * only that id, so two toasts with the same id compare equal.
 */
package app.settings;

public final class ToastMessage implements SettingsState {
    public final int messageResId;

    @Override
    public final boolean equals(Object other) {
        return this == other || ((other instanceof ToastMessage) && this.messageResId == ((ToastMessage) other).messageResId);
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.messageResId);
    }

    @Override
    public final String toString() {
        return "Toast(messageResId=" + this.messageResId + ")";
    }

    public ToastMessage(int messageResId) {
        this.messageResId = messageResId;
    }
}
