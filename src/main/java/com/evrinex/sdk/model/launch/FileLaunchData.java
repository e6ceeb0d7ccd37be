/*
 * Launch payload for opening a file, built either from a file entity or from a link, with the hub
 * id passed up to HubLaunchData.
 */
package com.evrinex.sdk.model.launch;

import com.evrinex.sdk.model.entities.FileEntity;

public class FileLaunchData extends HubLaunchData{
    public FileEntity mFileEntity;
    public final String mFileId;

    public final String mFileLink;
    public final FileLaunchSource mFileLaunchSource;
    public final FileLaunchReason mFileLaunchReason;

    /**
     * Entity path: the type is OPEN_FILE_IN_FOLDER and the id is read from the entity, so a null
     * entity throws. mFileLink stays null.
     */
    public FileLaunchData(FileEntity pFileEntity, String pHubId, FileLaunchSource pFileLaunchSource, FileLaunchReason pFileLaunchReason){
        super(LaunchType.OPEN_FILE_IN_FOLDER, pHubId);
        mFileEntity = pFileEntity;
        mFileId = pFileEntity.id;
        mFileLink = null;
        mFileLaunchSource = pFileLaunchSource;
        mFileLaunchReason = pFileLaunchReason;
    }

    /**
     * Link path: the type is OPEN_FILE, and mFileId and mFileEntity stay null, so readers must
     * check which of id or link is set.
     */
    public FileLaunchData(String pFileLink, String pHubId, FileLaunchSource pFileLaunchSource, FileLaunchReason pFileLaunchReason){
        super(LaunchType.OPEN_FILE, pHubId);
        mFileLink = pFileLink;
        mFileId = null;
        mFileLaunchSource = pFileLaunchSource;
        mFileLaunchReason = pFileLaunchReason;
    }

    public enum FileLaunchSource{
        UrlScheme, Intent
    }

    public enum FileLaunchReason{
        FileUploaded,
        FileTranslationRequest,
        Link
    }
}
