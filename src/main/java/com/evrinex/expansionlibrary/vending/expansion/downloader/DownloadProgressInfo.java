/*
 * Holds a snapshot of expansion-file download progress and carries it across a Parcel.
 * writeToParcel writes the four fields, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order.
 */
package com.evrinex.expansionlibrary.vending.expansion.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of the download of the apk expansion files.
 */
public class DownloadProgressInfo implements Parcelable {
    public long overallTotal;
    public long overallProgress;
    public long timeRemaining;
    public float currentSpeed;
    
    public DownloadProgressInfo(long total, long progress, long timeRemaining, float currentSpeed) {
        overallTotal = total;
        overallProgress = progress;
        this.timeRemaining = timeRemaining;
        this.currentSpeed = currentSpeed;
    }

    /**
     * Reads must follow writeToParcel's order exactly (three longs, then the float), since a
     * Parcel stores no field names.
     */
    public DownloadProgressInfo(Parcel p) {
        overallTotal = p.readLong();
        overallProgress = p.readLong();
        timeRemaining = p.readLong();
        currentSpeed = p.readFloat();
    }
    
    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(overallTotal);
        p.writeLong(overallProgress);
        p.writeLong(timeRemaining);
        p.writeFloat(currentSpeed);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator<DownloadProgressInfo> CREATOR
        = new Parcelable.Creator<DownloadProgressInfo>() {
        public DownloadProgressInfo createFromParcel(Parcel p) {
            return new DownloadProgressInfo(p);
        }

        public DownloadProgressInfo[] newArray(int size) {
            return new DownloadProgressInfo[size];
        }
    };
}
