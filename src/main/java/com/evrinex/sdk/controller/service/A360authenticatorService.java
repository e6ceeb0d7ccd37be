/*
 * Android bound service whose onBind builds a new StorageAuthenticator around this service on
 * every bind and returns that authenticator's binder.
 */
package com.evrinex.sdk.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.account2.StorageAuthenticator;

public class A360authenticatorService extends Service {


    @Override
    public IBinder onBind(Intent intent) {

        StorageAuthenticator authenticator = new StorageAuthenticator(this);
        return authenticator.getIBinder();
    }
}
