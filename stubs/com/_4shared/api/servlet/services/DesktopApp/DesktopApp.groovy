/*
 * Stand-in for the remote storage API, which can't be had here: the calls the service answers, as
 * SharedService forwards them.
 */
package com._4shared.api.servlet.services.DesktopApp

import com._4shared.api.AccountItem
import com._4shared.api.DirHistoryDTO
import com._4shared.api.SharedFolderProperties

import java.rmi.Remote
import java.rmi.RemoteException

interface DesktopApp extends Remote {
    String pasteFilesDirs(String login, String password, long toFolderId, boolean makeCopy, long[] fileIds, long[] dirIds) throws RemoteException
    int checkSharedDirAccess(String login, String password, long dirId, String path, String password1) throws RemoteException
    String checkSubdomain(String login, String password, long uploadId, String subdomain) throws RemoteException
    boolean creatNewFolder(String login, String password, long parentFolderId, String folderName) throws RemoteException
    long createNewFolder(String login, String password, long parentFolderId, String folderName) throws RemoteException
    String createUploadSessionKey(String login, String password, long folderId) throws RemoteException
    void deleteFile(String login, String password, long id) throws RemoteException
    void deleteFolder(String login, String password, long id) throws RemoteException
    void downloadFinished(String login, String password, long fileId) throws RemoteException
    AccountItem[] getAllFolders(String login, String password) throws RemoteException
    AccountItem[] getAllItems(String login, String password) throws RemoteException
    long getCurrentUploaderVersion() throws RemoteException
    AccountItem getDirInfo(String login, String password, long fileId) throws RemoteException
    String getDirectLink(String login, String password, String fileId) throws RemoteException
    String getFileDownloadLink(String login, String password, long id) throws RemoteException
    AccountItem getFileInfo(String login, String password, long fileId) throws RemoteException
    SharedFolderProperties[] getFolderSharingProperties(String login, String password, long dirId) throws RemoteException
    long getFreeSpace(String login, String password) throws RemoteException
    DirHistoryDTO[] getHistory(String login, String password, long modId) throws RemoteException
    DirHistoryDTO[] getHistoryFromId(String login, String password, long modId, long id) throws RemoteException
    AccountItem getItemInfo(String login, String password, long id, boolean folder) throws RemoteException
    AccountItem[] getItems(String login, String password, long dirId) throws RemoteException
    long getMaxFileSize(String login, String password) throws RemoteException
    long getNewFileDataCenter(String login, String password) throws RemoteException
    long getNotOwnedSizeLimit() throws RemoteException
    String[] getOperationDescriptions() throws RemoteException
    long getOwnedSizeLimit() throws RemoteException
    AccountItem[] getRecycleBinItems(String login, String password) throws RemoteException
    AccountItem[] getSharedDirItems(String login, String password, long id, String subdomain, String secondName) throws RemoteException
    long getSpaceLimit(String login, String password) throws RemoteException
    String getUploadFormUrl(int version, String login) throws RemoteException
    boolean hasRightUpload() throws RemoteException
    boolean isAccountActive(String login, String password) throws RemoteException
    boolean isAccountBanned(String login, String password) throws RemoteException
    boolean isAccountPremium(String login, String password) throws RemoteException
    boolean isExistsLoginPassword(String login, String password) throws RemoteException
    String login(String login, String password) throws RemoteException
    void main(String[] args) throws RemoteException
    void markSynchronized(String login, String password, long id) throws RemoteException
    long renameFile(String login, String password, long id, String newName) throws RemoteException
    long renameFolder(String login, String password, long id, String newName) throws RemoteException
    void restoreFile(String login, String password, long id) throws RemoteException
    void restoreFiles(String login, String password, long[] ids) throws RemoteException
    String setFolderSharingProperties(String login, String password, long dirId, SharedFolderProperties properties) throws RemoteException
    String signup(String login, String password) throws RemoteException
    void syncFinished(String login, String password, long folderId) throws RemoteException
    void uploadCancelFile(String login, String password, long id) throws RemoteException
    String uploadFinishFile(String login, String password, long id, String fileHash) throws RemoteException
    long uploadStartFile(String login, String password, long id, String filename, long length) throws RemoteException
    long uploadStartFileUpdate(String login, String password, long id, String filename, long length) throws RemoteException
    boolean uploadStartedFileExists(String login, String password, long folderId) throws RemoteException
    boolean uploaderLoggedIn(String login, String password, String subdomain, String folderId) throws RemoteException
}
