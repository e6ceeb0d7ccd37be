package com.evrinex.a360.utils.expansion;

import com.evrinex.bim360team.R;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class A360ExpansionDownloaderService extends DownloaderService {

    public static final byte[] SALT = new byte[]{
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    /**
     * The public key of the application.
     *
     * @return string public key
     */
    @Override
    public String getPublicKey() {
        return getResources().getString(R.string.app_public_key);
    }

    /**
     * Return the full name of the AlarmReceiver subclass
     *
     * @return A360ExpansionAlarmReceiver subclass package name + "." + class name
     */
    @Override
    public String getAlarmReceiverClassName() {
        // getName yields the fully qualified name, so moving or renaming the receiver class is
        // picked up automatically.
        return A360ExpansionAlarmReceiver.class.getName();
    }

    /**
     * The salt used by the downloader.
     *
     * @return salt byte[]
     */
    @Override
    public byte[] getSALT() {
        // Returns the static array itself, so a change made through it is seen by every later
        // call.
        return SALT;
    }
}
