/*
 * Names eight download states, each tied to a fixed integer from 1 to 8 that getValue unboxes from
 * the public value field.
 */
package app.download;

public class DownloadStatus {
    public enum DownloadState {
        Ready(1),
        Pending(2),
        Downloading(3),
        ShouldSync(4),
        ShouldDownload(5),
        FailedRetrying(6),
        Failed(7),
        ReadyForOffline(8);

        public Integer value;

        DownloadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };
}
