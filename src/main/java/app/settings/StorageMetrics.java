/*
 * Immutable snapshot of storage figures. It holds byte sizes and item counts for each content
 * kind, app and device totals, cloud counts and two flags. Instances compare by value over every
 * field, so observers can tell a changed snapshot from an identical one. withLoading derives a new
 * snapshot that copies everything except the loading flag.
 */
package app.settings;

public final class StorageMetrics {
    /**
     * Size fields are long and count fields are int. No range checks are made, so negative or
     * inconsistent values pass through unchanged.
     */
    public final long attachmentsSizeBytes;
    public final int attachmentsCount;
    public final long cacheSizeBytes;
    public final int chatsCount;
    public final long chatDatabaseSizeBytes;
    public final int cloudChatsCount;
    public final int cloudMessagesCount;
    public final long deviceAvailableBytes;
    public final long deviceTotalBytes;
    /**
     * Equality includes this flag, so a loading snapshot and a finished one with equal numbers are
     * not equal.
     */
    public final boolean isLoading;
    public final boolean isCloudSignedIn;
    public final long generatedImagesSizeBytes;
    public final int generatedImagesCount;
    public final long imageModelsSizeBytes;
    public final int imageModelsCount;
    public final long notebooksSizeBytes;
    public final int notebooksCount;
    public final long textModelsSizeBytes;
    public final int textModelsCount;
    public final long totalAppSizeBytes;
    public final long voicePacksSizeBytes;
    public final int voicePacksCount;
    public final int messagesCount;
    public final int savedMessagesCount;

    /**
     * Parameter order differs from field declaration order. Sizes and counts are paired for each
     * kind, the chat count is followed by the message and saved-message counts, and the two flags
     * come last with isCloudSignedIn before isLoading. Many neighbouring parameters share a type,
     * so an argument in the wrong slot still compiles.
     */
    public StorageMetrics(long textModelsSizeBytes, int textModelsCount, long imageModelsSizeBytes, int imageModelsCount, long generatedImagesSizeBytes, int generatedImagesCount, long chatDatabaseSizeBytes, int chatsCount, int messagesCount, int savedMessagesCount, long attachmentsSizeBytes, int attachmentsCount, long notebooksSizeBytes, int notebooksCount, long voicePacksSizeBytes, int voicePacksCount, long cacheSizeBytes, long totalAppSizeBytes, long deviceAvailableBytes, long deviceTotalBytes, int cloudChatsCount, int cloudMessagesCount, boolean isCloudSignedIn, boolean isLoading) {
        this.textModelsSizeBytes = textModelsSizeBytes;
        this.textModelsCount = textModelsCount;
        this.imageModelsSizeBytes = imageModelsSizeBytes;
        this.imageModelsCount = imageModelsCount;
        this.generatedImagesSizeBytes = generatedImagesSizeBytes;
        this.generatedImagesCount = generatedImagesCount;
        this.chatDatabaseSizeBytes = chatDatabaseSizeBytes;
        this.chatsCount = chatsCount;
        this.messagesCount = messagesCount;
        this.savedMessagesCount = savedMessagesCount;
        this.attachmentsSizeBytes = attachmentsSizeBytes;
        this.attachmentsCount = attachmentsCount;
        this.notebooksSizeBytes = notebooksSizeBytes;
        this.notebooksCount = notebooksCount;
        this.voicePacksSizeBytes = voicePacksSizeBytes;
        this.voicePacksCount = voicePacksCount;
        this.cacheSizeBytes = cacheSizeBytes;
        this.totalAppSizeBytes = totalAppSizeBytes;
        this.deviceAvailableBytes = deviceAvailableBytes;
        this.deviceTotalBytes = deviceTotalBytes;
        this.cloudChatsCount = cloudChatsCount;
        this.cloudMessagesCount = cloudMessagesCount;
        this.isCloudSignedIn = isCloudSignedIn;
        this.isLoading = isLoading;
    }

    /**
     * Builds a new instance from every field of metrics and replaces only isLoading. The previous
     * figures stay intact while the flag changes, and the passed-in object itself is not modified.
     */
    public static StorageMetrics withLoading(StorageMetrics metrics, boolean isLoading) {
        return new StorageMetrics(metrics.textModelsSizeBytes, metrics.textModelsCount, metrics.imageModelsSizeBytes, metrics.imageModelsCount, metrics.generatedImagesSizeBytes, metrics.generatedImagesCount, metrics.chatDatabaseSizeBytes, metrics.chatsCount, metrics.messagesCount, metrics.savedMessagesCount, metrics.attachmentsSizeBytes, metrics.attachmentsCount, metrics.notebooksSizeBytes, metrics.notebooksCount, metrics.voicePacksSizeBytes, metrics.voicePacksCount, metrics.cacheSizeBytes, metrics.totalAppSizeBytes, metrics.deviceAvailableBytes, metrics.deviceTotalBytes, metrics.cloudChatsCount, metrics.cloudMessagesCount, metrics.isCloudSignedIn, isLoading);
    }

    /**
     * The same instance returns true at once. Otherwise every field must match, and an argument
     * that is not a StorageMetrics, including null, gives false.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof StorageMetrics)) {
                return false;
            }
            StorageMetrics storageMetrics = (StorageMetrics) obj;
            if (this.textModelsSizeBytes != storageMetrics.textModelsSizeBytes || this.textModelsCount != storageMetrics.textModelsCount || this.imageModelsSizeBytes != storageMetrics.imageModelsSizeBytes || this.imageModelsCount != storageMetrics.imageModelsCount || this.generatedImagesSizeBytes != storageMetrics.generatedImagesSizeBytes || this.generatedImagesCount != storageMetrics.generatedImagesCount || this.chatDatabaseSizeBytes != storageMetrics.chatDatabaseSizeBytes || this.chatsCount != storageMetrics.chatsCount || this.messagesCount != storageMetrics.messagesCount || this.savedMessagesCount != storageMetrics.savedMessagesCount || this.attachmentsSizeBytes != storageMetrics.attachmentsSizeBytes || this.attachmentsCount != storageMetrics.attachmentsCount || this.notebooksSizeBytes != storageMetrics.notebooksSizeBytes || this.notebooksCount != storageMetrics.notebooksCount || this.voicePacksSizeBytes != storageMetrics.voicePacksSizeBytes || this.voicePacksCount != storageMetrics.voicePacksCount || this.cacheSizeBytes != storageMetrics.cacheSizeBytes || this.totalAppSizeBytes != storageMetrics.totalAppSizeBytes || this.deviceAvailableBytes != storageMetrics.deviceAvailableBytes || this.deviceTotalBytes != storageMetrics.deviceTotalBytes || this.cloudChatsCount != storageMetrics.cloudChatsCount || this.cloudMessagesCount != storageMetrics.cloudMessagesCount || this.isCloudSignedIn != storageMetrics.isCloudSignedIn || this.isLoading != storageMetrics.isLoading) {
                return false;
            }
        }
        return true;
    }

    /**
     * Objects.hash boxes each field into a new array on every call.
     */
    public final int hashCode() {
        // Covers the same fields as equals, so equal objects hash alike.
        return java.util.Objects.hash(this.textModelsSizeBytes, this.textModelsCount, this.imageModelsSizeBytes, this.imageModelsCount, this.generatedImagesSizeBytes, this.generatedImagesCount, this.chatDatabaseSizeBytes, this.chatsCount, this.messagesCount, this.savedMessagesCount, this.attachmentsSizeBytes, this.attachmentsCount, this.notebooksSizeBytes, this.notebooksCount, this.voicePacksSizeBytes, this.voicePacksCount, this.cacheSizeBytes, this.totalAppSizeBytes, this.deviceAvailableBytes, this.deviceTotalBytes, this.cloudChatsCount, this.cloudMessagesCount, this.isCloudSignedIn, this.isLoading);
    }

    /**
     * Lists every field in constructor parameter order, for example
     * StorageMetrics(textModelsSizeBytes=0, textModelsCount=0, ...).
     */
    public final String toString() {
        return "StorageMetrics(textModelsSizeBytes=" + this.textModelsSizeBytes + ", textModelsCount=" + this.textModelsCount + ", imageModelsSizeBytes=" + this.imageModelsSizeBytes + ", imageModelsCount=" + this.imageModelsCount + ", generatedImagesSizeBytes=" + this.generatedImagesSizeBytes + ", generatedImagesCount=" + this.generatedImagesCount + ", chatDatabaseSizeBytes=" + this.chatDatabaseSizeBytes + ", chatsCount=" + this.chatsCount + ", messagesCount=" + this.messagesCount + ", savedMessagesCount=" + this.savedMessagesCount + ", attachmentsSizeBytes=" + this.attachmentsSizeBytes + ", attachmentsCount=" + this.attachmentsCount + ", notebooksSizeBytes=" + this.notebooksSizeBytes + ", notebooksCount=" + this.notebooksCount + ", voicePacksSizeBytes=" + this.voicePacksSizeBytes + ", voicePacksCount=" + this.voicePacksCount + ", cacheSizeBytes=" + this.cacheSizeBytes + ", totalAppSizeBytes=" + this.totalAppSizeBytes + ", deviceAvailableBytes=" + this.deviceAvailableBytes + ", deviceTotalBytes=" + this.deviceTotalBytes + ", cloudChatsCount=" + this.cloudChatsCount + ", cloudMessagesCount=" + this.cloudMessagesCount + ", isCloudSignedIn=" + this.isCloudSignedIn + ", isLoading=" + this.isLoading + ")";
    }
}
