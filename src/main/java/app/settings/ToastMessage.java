package app.settings;

import y9.c_2;

public final class ToastMessage implements SettingsState {
    public final int messageResId;

    @Override
    public final boolean equals(Object other) {
        // Equality rests only on the resource id, so two toasts for the same message compare
        // equal.
        return this == other || ((other instanceof ToastMessage) && this.messageResId == ((ToastMessage) other).messageResId);
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.messageResId);
    }

    @Override
    public final String toString() {
        return c_2.a(this.messageResId, "Toast(messageResId=", ")");
    }

    public ToastMessage(int messageResId) {
        this.messageResId = messageResId;
    }
}
