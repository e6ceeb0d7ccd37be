/*
 * Adapts the loader's ManifestCallbacks to viewer events: each callback forwards to one abstract
 * method that a subclass implements, so the viewer only deals with the event names below. Several
 * callbacks share a target: showProgress and onDownloadInProgress both end in onDownloadStarted,
 * and onModelLoaded is reached both from setLoading and from onFileReady.
 */
package data.files.nova.callbacks;

import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;

import java.util.ArrayList;

import app.network.file.task.ManifestCallbacks;

/**
 * What the viewer hears while a file is loaded for viewing (AppHelper.loadFileForViewing): the
 * loader's ManifestCallbacks are turned into these viewer events.
 */
public abstract class FileLoadListener implements ManifestCallbacks {

    public abstract void onTranslationNotSupported();

    public abstract void onOfflineNotCached();

    public abstract void onTranslationInProgress();

    public abstract void onTranslationAborted();

    public abstract void onTranslationFailed();

    public abstract void onDownloadStarted();

    public abstract void onTranslationMissing();

    public abstract void onModelMessages(ArrayList<ModelMessageEntity> messages);

    /**
     * @param modelLoadedFromCache true when the file was ready on the device and no manifest was
     *                             fetched
     */
    public abstract void onModelLoaded(boolean modelLoadedFromCache);

    public abstract void onFileEntityLoaded(FileEntity fileEntity);

    public abstract void onManifestFailure(int errorCode, String errorMessage);

    @Override
    public void onError(int errorCode, String error) {
        onManifestFailure(errorCode, error);
    }

    @Override
    public void onInProgress() {
        onTranslationInProgress();
    }

    /**
     * True: the file is ready on the device. False: it must be synced first.
     */
    @Override
    public void setLoading(boolean loading) {
        // The flag passes through unchanged, so setLoading(true) becomes onModelLoaded(true), the
        // cached case, and setLoading(false) becomes onModelLoaded(false).
        onModelLoaded(loading);
    }

    @Override
    public void onMessagesReceived(ArrayList<ModelMessageEntity> messages) {
        onModelMessages(messages);
    }

    @Override
    public void onFileReady(FileEntity entity) {
        // The entity is delivered before onModelLoaded(false), so a subclass already has it when
        // the load event arrives; a file reached this way always counts as not loaded from cache.
        onFileEntityLoaded(entity);
        onModelLoaded(false);
    }

    /**
     * The translation was canceled.
     */
    @Override
    public void onSuccess() {
        onTranslationAborted();
    }

    /**
     * The file has no translation yet.
     */
    @Override
    public void onRetry() {
        onTranslationMissing();
    }

    /**
     * The file's download has started or is going on.
     */
    @Override
    public void showProgress() {
        // Shares its target with onDownloadInProgress, so a subclass cannot tell a starting
        // download from one that is already running.
        onDownloadStarted();
    }

    @Override
    public void onDownloadInProgress() {
        onDownloadStarted();
    }

    /**
     * Offline, and the file is not on the device.
     */
    @Override
    public void hideProgress() {
        onOfflineNotCached();
    }

    /**
     * The file's type is not translated.
     */
    @Override
    public void onFileTypeNotTranslatable() {
        onTranslationNotSupported();
    }
}
