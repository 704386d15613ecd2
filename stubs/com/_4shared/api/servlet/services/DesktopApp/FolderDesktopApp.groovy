/*
 * Stand-in for the remote storage API, which can't be had here. It serves a folder on this
 * machine: each account is the subfolder of its login, deleted items wait in .recycle-bin/<login>
 * and upload bytes in .uploads/<login>. Accounts, ids, upload sessions, shares and history live in
 * memory while it runs. Billing answers unpaid: isAccountPremium is always false.
 */
package com._4shared.api.servlet.services.DesktopApp

import com._4shared.api.AccountItem
import com._4shared.api.DirHistoryDTO
import com._4shared.api.SharedFolderProperties

import groovy.io.FileType

import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.rmi.RemoteException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class FolderDesktopApp implements DesktopApp {

    static final List<String> OPERATIONS = ['create folder', 'rename', 'copy', 'move', 'delete', 'restore',
                                            'upload', 'download finished', 'synchronized', 'sync finished']

    // plain settings of the stand-in
    long spaceLimit = 10L << 30
    long maxFileSize = 2L << 30
    long ownedSizeLimit = 2L << 30
    long notOwnedSizeLimit = 1L << 30
    long uploaderVersion = 1
    long dataCenter = 1
    boolean rightUpload = true

    final File base
    final Map<String, String> passwords = new ConcurrentHashMap<>()
    final Map<File, Long> idByFile = new ConcurrentHashMap<>()
    final AtomicLong lastId = new AtomicLong()
    final AtomicLong lastChange = new AtomicLong()
    /** deleted item id -> the place it was deleted from */
    final Map<Long, File> deleted = new ConcurrentHashMap<>()
    /** upload id -> the file it becomes */
    final Map<Long, File> uploads = new ConcurrentHashMap<>()
    /** upload session key -> folder id */
    final Map<String, Long> sessions = new ConcurrentHashMap<>()
    final Map<Long, SharedFolderProperties> shares = new ConcurrentHashMap<>()
    final Map<String, List<DirHistoryDTO>> history = new ConcurrentHashMap<>()

    FolderDesktopApp(File base) {
        this.base = base
    }

    // account

    synchronized String signup(String login, String password) {
        if (!login)
            return 'login is empty'
        if (passwords.containsKey(login))
            return "login ${login} is taken"
        new File(base, login).mkdirs()
        passwords[login] = password
        ''
    }

    String login(String login, String password) {
        isExistsLoginPassword(login, password) ? '' : 'wrong login or password'
    }

    boolean isExistsLoginPassword(String login, String password) {
        login != null && passwords.containsKey(login) && passwords[login] == password
    }

    boolean isAccountActive(String login, String password) {
        root(login, password).directory
    }

    boolean isAccountBanned(String login, String password) {
        root(login, password)
        false
    }

    boolean isAccountPremium(String login, String password) {
        root(login, password)
        false
    }

    // space and limits

    long getSpaceLimit(String login, String password) {
        root(login, password)
        spaceLimit
    }

    long getFreeSpace(String login, String password) {
        long used = 0
        root(login, password).eachFileRecurse(FileType.FILES) { used += it.length() }
        spaceLimit - used
    }

    long getMaxFileSize(String login, String password) {
        root(login, password)
        maxFileSize
    }

    long getOwnedSizeLimit() { ownedSizeLimit }

    long getNotOwnedSizeLimit() { notOwnedSizeLimit }

    boolean hasRightUpload() { rightUpload }

    long getCurrentUploaderVersion() { uploaderVersion }

    long getNewFileDataCenter(String login, String password) {
        root(login, password)
        dataCenter
    }

    // browse

    AccountItem[] getItems(String login, String password, long dirId) {
        list(item(login, password, dirId, true))
    }

    AccountItem[] getAllItems(String login, String password) {
        def root = root(login, password)
        def files = [root]
        root.eachFileRecurse { files << it }
        files.collect { info(it) } as AccountItem[]
    }

    AccountItem[] getAllFolders(String login, String password) {
        getAllItems(login, password).findAll { it.directory } as AccountItem[]
    }

    AccountItem getItemInfo(String login, String password, long id, boolean folder) {
        info(item(login, password, id, folder))
    }

    AccountItem getDirInfo(String login, String password, long fileId) {
        getItemInfo(login, password, fileId, true)
    }

    AccountItem getFileInfo(String login, String password, long fileId) {
        getItemInfo(login, password, fileId, false)
    }

    // change and recycle bin

    long createNewFolder(String login, String password, long parentFolderId, String folderName) {
        def folder = new File(item(login, password, parentFolderId, true), folderName)
        folder.mkdir() ? record(login, parentFolderId, idOf(folder), 0) : -1
    }

    boolean creatNewFolder(String login, String password, long parentFolderId, String folderName) {
        createNewFolder(login, password, parentFolderId, folderName) != -1
    }

    long renameFolder(String login, String password, long id, String newName) {
        rename(item(login, password, id, true), newName, login)
    }

    long renameFile(String login, String password, long id, String newName) {
        rename(item(login, password, id, false), newName, login)
    }

    String pasteFilesDirs(String login, String password, long toFolderId, boolean makeCopy, long[] fileIds, long[] dirIds) {
        def folder = item(login, password, toFolderId, true)
        def from = fileIds.collect { item(login, password, it, false) } + dirIds.collect { item(login, password, it, true) }
        def taken = from.find { new File(folder, it.name).exists() }
        if (taken)
            return "${taken.name} already exists in the folder"
        from.each {
            def to = new File(folder, it.name)
            if (makeCopy)
                copy(it, to)
            else
                move(it, to)
            record(login, toFolderId, idOf(to), makeCopy ? 2 : 3)
        }
        ''
    }

    void deleteFile(String login, String password, long id) {
        remove(login, item(login, password, id, false), id)
    }

    void deleteFolder(String login, String password, long id) {
        remove(login, item(login, password, id, true), id)
    }

    AccountItem[] getRecycleBinItems(String login, String password) {
        root(login, password)
        list(bin(login)).each {
            def place = deleted[it.id]
            it.name = place.name
            it.parentId = idOf(place.parentFile)
        }
    }

    void restoreFile(String login, String password, long id) {
        root(login, password)
        def binned = new File(bin(login), "${id}")
        if (!binned.exists())
            throw new RemoteException("no item ${id} in the recycle bin")
        def place = deleted.remove(id)
        place.parentFile.mkdirs()
        move(binned, place)
        record(login, idOf(place.parentFile), id, 5)
    }

    void restoreFiles(String login, String password, long[] ids) {
        ids.each { restoreFile(login, password, it) }
    }

    // download links

    String getFileDownloadLink(String login, String password, long id) {
        item(login, password, id, false).toURI().toString()
    }

    String getDirectLink(String login, String password, String fileId) {
        getFileDownloadLink(login, password, fileId as long)
    }

    void downloadFinished(String login, String password, long fileId) {
        record(login, idOf(item(login, password, fileId, false).parentFile), fileId, 7)
    }

    // upload session

    String createUploadSessionKey(String login, String password, long folderId) {
        item(login, password, folderId, true)
        def key = UUID.randomUUID().toString()
        sessions[key] = folderId
        key
    }

    /** The folder where an uploader writes the bytes of upload id to the file named by the id. */
    String getUploadFormUrl(int version, String login) {
        if (!passwords.containsKey(login))
            throw new RemoteException("no account ${login}")
        uploadFolder(login).toURI().toString()
    }

    long uploadStartFile(String login, String password, long id, String filename, long length) {
        startUpload(new File(item(login, password, id, true), filename))
    }

    long uploadStartFileUpdate(String login, String password, long id, String filename, long length) {
        startUpload(new File(item(login, password, id, false).parentFile, filename))
    }

    boolean uploadStartedFileExists(String login, String password, long folderId) {
        def folder = item(login, password, folderId, true)
        uploads.values().any { it.parentFile == folder }
    }

    String uploadFinishFile(String login, String password, long id, String fileHash) {
        def target = upload(login, password, id)
        def bytes = new File(uploadFolder(login), "${id}")
        if (!bytes.exists())
            return "no bytes were uploaded for ${id}"
        if (bytes.bytes.md5() != fileHash?.toLowerCase())
            return "hash of upload ${id} does not match"
        Files.move(bytes.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        uploads.remove(id)
        record(login, idOf(target.parentFile), idOf(target), 6)
        ''
    }

    void uploadCancelFile(String login, String password, long id) {
        upload(login, password, id)
        uploads.remove(id)
        new File(uploadFolder(login), "${id}").delete()
    }

    boolean uploaderLoggedIn(String login, String password, String subdomain, String folderId) {
        isExistsLoginPassword(login, password) && sessions[subdomain] == (folderId as long)
    }

    String checkSubdomain(String login, String password, long uploadId, String subdomain) {
        def target = upload(login, password, uploadId)
        sessions[subdomain] == idOf(target.parentFile) ? '' : "${subdomain} is not the session of upload ${uploadId}"
    }

    // sync history

    void markSynchronized(String login, String password, long id) {
        def file = item(login, password, id, null)
        record(login, file.directory ? id : idOf(file.parentFile), id, 8)
    }

    void syncFinished(String login, String password, long folderId) {
        item(login, password, folderId, true)
        record(login, folderId, folderId, 9)
    }

    DirHistoryDTO[] getHistory(String login, String password, long modId) {
        root(login, password)
        history.getOrDefault(login, []).findAll { it.id > modId } as DirHistoryDTO[]
    }

    DirHistoryDTO[] getHistoryFromId(String login, String password, long modId, long id) {
        getHistory(login, password, modId).findAll { it.dirId == id } as DirHistoryDTO[]
    }

    String[] getOperationDescriptions() {
        OPERATIONS as String[]
    }

    // folder sharing

    String setFolderSharingProperties(String login, String password, long dirId, SharedFolderProperties properties) {
        item(login, password, dirId, true)
        shares[dirId] = properties
        ''
    }

    SharedFolderProperties[] getFolderSharingProperties(String login, String password, long dirId) {
        item(login, password, dirId, true)
        (shares[dirId] ? [shares[dirId]] : []) as SharedFolderProperties[]
    }

    int checkSharedDirAccess(String login, String password, long dirId, String path, String password1) {
        item(login, password, dirId, true)
        def properties = shares[dirId]
        properties && (!properties.password || properties.password == password1) ? 1 : 0
    }

    /** Lists a shared folder to any known account. */
    AccountItem[] getSharedDirItems(String login, String password, long id, String subdomain, String secondName) {
        root(login, password)
        if (!shares[id])
            throw new RemoteException("folder ${id} is not shared")
        list(fileOf(id))
    }

    void main(String[] args) {
        println args.join(' ')
    }

    // helpers

    private File root(String login, String password) {
        if (!isExistsLoginPassword(login, password))
            throw new RemoteException('wrong login or password')
        new File(base, login)
    }

    /** The account's file or folder of that id; folder null takes either kind. */
    private File item(String login, String password, long id, Boolean folder) {
        def root = root(login, password)
        def file = fileOf(id)
        if (file == null || !file.exists() || !(file == root || file.path.startsWith(root.path + File.separator)))
            throw new RemoteException("no item ${id}")
        if (folder != null && file.directory != folder)
            throw new RemoteException("item ${id} is not a ${folder ? 'folder' : 'file'}")
        file
    }

    private File fileOf(long id) {
        idByFile.find { it.value == id }?.key
    }

    private long idOf(File file) {
        idByFile.computeIfAbsent(file) { lastId.incrementAndGet() }
    }

    private AccountItem info(File file) {
        new AccountItem(id: idOf(file), parentId: file.parentFile == base ? -1 : idOf(file.parentFile),
                name: file.name, size: file.directory ? 0 : file.length(), directory: file.directory)
    }

    private AccountItem[] list(File folder) {
        folder.listFiles().sort { it.name }.collect { info(it) } as AccountItem[]
    }

    private File bin(String login) {
        def folder = new File(base, ".recycle-bin/${login}")
        folder.mkdirs()
        folder
    }

    private File uploadFolder(String login) {
        def folder = new File(base, ".uploads/${login}")
        folder.mkdirs()
        folder
    }

    private File upload(String login, String password, long id) {
        def root = root(login, password)
        def target = uploads[id]
        if (target == null || !target.path.startsWith(root.path + File.separator))
            throw new RemoteException("no upload ${id}")
        target
    }

    private long startUpload(File target) {
        long id = lastId.incrementAndGet()
        uploads[id] = target
        id
    }

    private long rename(File file, String newName, String login) {
        def to = new File(file.parentFile, newName)
        if (to.exists())
            return -1
        long id = idOf(file)
        move(file, to)
        record(login, idOf(to.parentFile), id, 1)
    }

    private void remove(String login, File file, long id) {
        long parentId = idOf(file.parentFile)
        deleted[id] = file
        move(file, new File(bin(login), "${id}"))
        record(login, parentId, id, 4)
    }

    /** Moves on disk; every id under the old place goes with it. */
    private synchronized void move(File from, File to) {
        Files.move(from.toPath(), to.toPath())
        def prefix = from.path + File.separator
        idByFile.keySet().findAll { it == from || it.path.startsWith(prefix) }.each {
            idByFile[new File(to.path + it.path.substring(from.path.length()))] = idByFile.remove(it)
        }
    }

    private void copy(File from, File to) {
        if (from.directory) {
            to.mkdir()
            from.eachFile { copy(it, new File(to, it.name)) }
        } else {
            Files.copy(from.toPath(), to.toPath())
        }
    }

    private synchronized long record(String login, long dirId, long itemId, int operation) {
        history.computeIfAbsent(login) { new CopyOnWriteArrayList<>() } <<
                new DirHistoryDTO(id: lastChange.incrementAndGet(), dirId: dirId, itemId: itemId, operation: operation)
        itemId
    }
}
