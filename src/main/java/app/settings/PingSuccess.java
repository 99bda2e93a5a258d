/*
 * Result of a successful ping, carrying the measured latency in milliseconds. Two results are
 * equal exactly when their latencies match, and the hash comes from that same value.
 */
package app.settings;

public final class PingSuccess extends SettingOptions {
    public final long latencyMs;

    public PingSuccess(long latencyMs) {
        this.latencyMs = latencyMs;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PingSuccess)) {
            return false;
        }
        PingSuccess success = (PingSuccess) obj;
        return this.latencyMs == success.latencyMs;
    }

    public int hashCode() {
        return Long.hashCode(this.latencyMs);
    }

    public String toString() {
        return "Success(latencyMs=" + this.latencyMs + ')';
    }
}
