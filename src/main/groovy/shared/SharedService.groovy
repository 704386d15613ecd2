/*
 * Wraps a remote DesktopApp stub, obtained from DesktopAppServiceLocator, and forwards every
 * DesktopApp method to it unchanged. On top of these calls it adds two tree builders for the Swing
 * UI, both using the login and password held in Credentionals. getFullFileTree walks the account
 * depth-first with one getItems call per folder and builds Download nodes. getAllFoldersTree
 * fetches every folder in one call and links the AccountItemTreeNode hierarchy locally through
 * addChilds. A single shared instance is built when the class loads, so the stub lookup happens
 * then.
 */
package shared

import app.ui.tree.AccountItemTreeNode
import app.ui.treemodel.Download

import com._4shared.api.servlet.services.DesktopApp.DesktopApp
import com._4shared.api.servlet.services.DesktopApp.DesktopAppServiceLocator

import common.util.Credentionals
import common.util.I18N

import java.rmi.Remote

import javax.swing.tree.DefaultMutableTreeNode

public class SharedService implements DesktopApp, Remote {

    /**
     * Remote stub that all forwarding methods and both tree builders call; it is set once in the
     * constructor and never replaced.
     */
    DesktopApp service

    /**
     * Created during class initialisation, so a failing locator lookup surfaces when the class is
     * first used; the constructor stays public, so other instances with their own stubs can still
     * be made.
     */
    public static final SharedService instance = new SharedService()

    /**
     * Asks a new locator for the DesktopApp port; the locator itself is not kept.
     */
    public SharedService() {
        this.service = new DesktopAppServiceLocator().getDesktopApp()
    }


    /**
     * Fills the given Download node in place and returns nothing; each child gets the same
     * downloadFolder, and subfolders are filled before the loop moves to the next sibling.
     */
    public void getFullFileTree(Download download, String downloadFolder) {

        // The parent node's AccountItem id selects the remote folder, so download.userObject must
        // already hold an item with an id; a RemoteException stops the walk and leaves the nodes
        // added so far attached.
        getItems(Credentionals.username, Credentionals.password, download.userObject.id).each {

            def node = new Download(it, downloadFolder)

            download.add(node)

            // Only directories recurse, so the number of remote calls equals the number of folders
            // reached; files stay leaves.
            if (it.isDirectory())
                getFullFileTree(node, downloadFolder)

        }

    }

    public def getAllFoldersTree() {

        // Fetches the whole folder list in one call, unlike getFullFileTree, which asks once per
        // folder.
        def folders = service.getAllFolders(Credentionals.username, Credentionals.password)

        // the account root folder has no parent
        def root = folders.find { it.parentId == -1 }

        // Overwrites the name on the fetched item itself, so the root node shows the localised
        // label and not the server name.
        root.name = I18N.get('label.4shared.root')

        def rootNode = new AccountItemTreeNode(
                root
        )

        // The root is removed from the pool before linking, so it can't be attached again as
        // someone's child.
        addChilds(rootNode, folders - root)

        // The returned node is the top of a fully linked folder tree and holds only folders, never
        // files.
        rootNode
    }

    /**
     * Attaches to node every item whose parentId equals node's id, in name order, then recurses
     * into each child with the items not yet placed. For example, with root id 0 and items A(id 1,
     * parent 0), C(id 3, parent 0) and B(id 2, parent 1), root gets A and C, A gets B, and C gets
     * nothing. Items whose parent never appears in the tree are never attached.
     */
    private def addChilds(DefaultMutableTreeNode node, items) {

        // A null or empty pool ends the recursion; the safe-navigation operator keeps null from
        // throwing here.
        if (items?.size() > 0) {

            // Groovy's closure sort orders by String comparison of names, so it is case-sensitive;
            // siblings show in that order.
            def childs = items.findAll { it.parentId == node.userObject.id }.sort { it.name }

            // Each child searches only the remaining items, which shrinks the pool on every level;
            // siblings share the same pool, which is harmless because an item has only one
            // parentId.
            def othersItems = items - childs

            childs.each {

                def child = new AccountItemTreeNode(
                        it
                )

                node.add(child)

                addChilds(child, othersItems)

            }

        }

    }

    /**
     * dirIds is varargs, so callers may pass no folder ids, and fileIds must still be given as an
     * array.
     */
    public String pasteFilesDirs(String login, String password, long toFolderId, boolean makeCopy, long[] fileIds, long... dirIds) {
        service.pasteFilesDirs(login, password, toFolderId, makeCopy, fileIds, dirIds)
    }

    /**
     * Returns the same object as the static field; nothing here creates instances lazily.
     */
    public static SharedService getInstance() {
        return instance
    }

    public java.lang.String uploadFinishFile(java.lang.String login, java.lang.String password, long id, java.lang.String fileHash) throws java.rmi.RemoteException {
        return service.uploadFinishFile(login, password, id, fileHash)
    }

    public boolean isAccountPremium(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.isAccountPremium(login, password)
    }

    public void deleteFile(java.lang.String login, java.lang.String password, long id) throws java.rmi.RemoteException {
        service.deleteFile(login, password, id)
    }

    public java.lang.String login(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.login(login, password)
    }

    public java.lang.String getDirectLink(java.lang.String login, java.lang.String password, java.lang.String fileId) throws java.rmi.RemoteException {
        return service.getDirectLink(login, password, fileId)
    }

    /**
     * getFullFileTree uses this with the stored credentials to list one folder per call.
     */
    public com._4shared.api.AccountItem[] getItems(java.lang.String login, java.lang.String password, long dirId) throws java.rmi.RemoteException {
        return service.getItems(login, password, dirId)
    }

    public long getSpaceLimit(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.getSpaceLimit(login, password)
    }

    public java.lang.String createUploadSessionKey(java.lang.String login, java.lang.String password, long folderId) throws java.rmi.RemoteException {
        return service.createUploadSessionKey(login, password, folderId)
    }

    public long getNotOwnedSizeLimit() throws java.rmi.RemoteException {
        return service.getNotOwnedSizeLimit()
    }

    public void deleteFolder(java.lang.String login, java.lang.String password, long id) throws java.rmi.RemoteException {
        service.deleteFolder(login, password, id)
    }

    public long getFreeSpace(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.getFreeSpace(login, password)
    }

    public void downloadFinished(java.lang.String login, java.lang.String password, long fileId) throws java.rmi.RemoteException {
        service.downloadFinished(login, password, fileId)
    }

    public com._4shared.api.AccountItem[] getAllItems(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.getAllItems(login, password)
    }

    public long renameFolder(java.lang.String login, java.lang.String password, long id, java.lang.String newName) throws java.rmi.RemoteException {
        return service.renameFolder(login, password, id, newName)
    }

    public com._4shared.api.AccountItem getItemInfo(java.lang.String login, java.lang.String password, long id, boolean folder) throws java.rmi.RemoteException {
        return service.getItemInfo(login, password, id, folder)
    }

    /**
     * Needs only the login, not the password, unlike most account calls here.
     */
    public java.lang.String getUploadFormUrl(int version, java.lang.String login) throws java.rmi.RemoteException {
        return service.getUploadFormUrl(version, login)
    }

    public boolean uploaderLoggedIn(java.lang.String login, java.lang.String password, java.lang.String subdomain, java.lang.String folderId) throws java.rmi.RemoteException {
        return service.uploaderLoggedIn(login, password, subdomain, folderId)
    }

    public java.lang.String checkSubdomain(java.lang.String login, java.lang.String password, long uploadId, java.lang.String subdomain) throws java.rmi.RemoteException {
        return service.checkSubdomain(login, password, uploadId, subdomain)
    }

    public com._4shared.api.AccountItem getDirInfo(java.lang.String login, java.lang.String password, long fileId) throws java.rmi.RemoteException {
        return service.getDirInfo(login, password, fileId)
    }

    public void uploadCancelFile(java.lang.String login, java.lang.String password, long id) throws java.rmi.RemoteException {
        service.uploadCancelFile(login, password, id)
    }

    /**
     * Forwards directly; getAllFoldersTree calls the stub itself and not this method, so
     * overriding it would not change that tree.
     */
    public com._4shared.api.AccountItem[] getAllFolders(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.getAllFolders(login, password)
    }

    public void syncFinished(java.lang.String login, java.lang.String password, long folderId) throws java.rmi.RemoteException {
        service.syncFinished(login, password, folderId)
    }

    public long uploadStartFileUpdate(java.lang.String login, java.lang.String password, long id, java.lang.String filename, long length) throws java.rmi.RemoteException {
        return service.uploadStartFileUpdate(login, password, id, filename, length)
    }

    public java.lang.String setFolderSharingProperties(java.lang.String login, java.lang.String password, long dirId, com._4shared.api.SharedFolderProperties properties) throws java.rmi.RemoteException {
        return service.setFolderSharingProperties(login, password, dirId, properties)
    }

    public java.lang.String[] getOperationDescriptions() throws java.rmi.RemoteException {
        return service.getOperationDescriptions()
    }

    public boolean uploadStartedFileExists(java.lang.String login, java.lang.String password, long folderId) throws java.rmi.RemoteException {
        return service.uploadStartedFileExists(login, password, folderId)
    }

    /**
     * Forwards creatNewFolder, which gives a boolean, while createNewFolder below returns a long;
     * both names are kept as the interface spells them.
     */
    public boolean creatNewFolder(java.lang.String login, java.lang.String password, long parentFolderId, java.lang.String folderName) throws java.rmi.RemoteException {
        return service.creatNewFolder(login, password, parentFolderId, folderName)
    }

    public java.lang.String signup(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.signup(login, password)
    }

    public long getNewFileDataCenter(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.getNewFileDataCenter(login, password)
    }

    public long getOwnedSizeLimit() throws java.rmi.RemoteException {
        return service.getOwnedSizeLimit()
    }

    public long getCurrentUploaderVersion() throws java.rmi.RemoteException {
        return service.getCurrentUploaderVersion()
    }

    public com._4shared.api.DirHistoryDTO[] getHistoryFromId(java.lang.String login, java.lang.String password, long modId, long id) throws java.rmi.RemoteException {
        return service.getHistoryFromId(login, password, modId, id)
    }

    public boolean isExistsLoginPassword(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.isExistsLoginPassword(login, password)
    }

    public boolean isAccountActive(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.isAccountActive(login, password)
    }

    public boolean hasRightUpload() throws java.rmi.RemoteException {
        return service.hasRightUpload()
    }

    public boolean isAccountBanned(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.isAccountBanned(login, password)
    }

    public java.lang.String getFileDownloadLink(java.lang.String login, java.lang.String password, long id) throws java.rmi.RemoteException {
        return service.getFileDownloadLink(login, password, id)
    }

    public com._4shared.api.SharedFolderProperties[] getFolderSharingProperties(java.lang.String login, java.lang.String password, long dirId) throws java.rmi.RemoteException {
        return service.getFolderSharingProperties(login, password, dirId)
    }

    public void restoreFile(java.lang.String login, java.lang.String password, long id) throws java.rmi.RemoteException {
        service.restoreFile(login, password, id)
    }

    public void markSynchronized(java.lang.String login, java.lang.String password, long id) throws java.rmi.RemoteException {
        service.markSynchronized(login, password, id)
    }

    public long renameFile(java.lang.String login, java.lang.String password, long id, java.lang.String newName) throws java.rmi.RemoteException {
        return service.renameFile(login, password, id, newName)
    }

    public long uploadStartFile(java.lang.String login, java.lang.String password, long id, java.lang.String filename, long length) throws java.rmi.RemoteException {
        return service.uploadStartFile(login, password, id, filename, length)
    }

    public com._4shared.api.AccountItem[] getRecycleBinItems(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.getRecycleBinItems(login, password)
    }

    public com._4shared.api.AccountItem getFileInfo(java.lang.String login, java.lang.String password, long fileId) throws java.rmi.RemoteException {
        return service.getFileInfo(login, password, fileId)
    }

    public com._4shared.api.AccountItem[] getSharedDirItems(java.lang.String login, java.lang.String password, long id, java.lang.String subdomain, java.lang.String secondName) throws java.rmi.RemoteException {
        return service.getSharedDirItems(login, password, id, subdomain, secondName)
    }

    /**
     * ids is varargs and goes to the stub as one long array.
     */
    public void restoreFiles(java.lang.String login, java.lang.String password, long... ids) throws java.rmi.RemoteException {
        service.restoreFiles(login, password, ids)
    }

    public com._4shared.api.DirHistoryDTO[] getHistory(java.lang.String login, java.lang.String password, long modId) throws java.rmi.RemoteException {
        return service.getHistory(login, password, modId)
    }

    public long getMaxFileSize(java.lang.String login, java.lang.String password) throws java.rmi.RemoteException {
        return service.getMaxFileSize(login, password)
    }

    /**
     * Returns the long the service gives back for the new folder, unchanged.
     */
    public long createNewFolder(java.lang.String login, java.lang.String password, long parentFolderId, java.lang.String folderName) throws java.rmi.RemoteException {
        return service.createNewFolder(login, password, parentFolderId, folderName)
    }

    /**
     * password1 is a separate argument from the account password, and both are passed through as
     * given.
     */
    public int checkSharedDirAccess(java.lang.String login, java.lang.String password, long dirId, java.lang.String path, java.lang.String password1) throws java.rmi.RemoteException {
        return service.checkSharedDirAccess(login, password, dirId, path, password1)
    }

    /**
     * Instance method that forwards the argument array to the stub's main; it is not a static
     * program entry point.
     */
    public void main(java.lang.String... args) throws java.rmi.RemoteException {
        service.main(args)
    }

}
