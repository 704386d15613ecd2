package shared

import com._4shared.api.SharedFolderProperties

import common.util.Credentionals

import java.rmi.RemoteException

import org.junit.Before
import org.junit.Test

import static org.junit.Assert.*

class SharedServiceTest {

    static final String PASSWORD = 'secret'

    def service = SharedService.instance
    String login
    File home

    /** Signs up and logs in a new account holding b.txt and docs/a.txt; returns its folder. */
    static File newAccount() {
        // nanoTime keeps logins apart across tests, because accounts stay in memory for the
        // service's whole run and a taken login would fail the signup assert.
        def login = "user${System.nanoTime()}"
        // signup and login answer an empty string on success and a message otherwise.
        assertEquals('', SharedService.instance.signup(login, PASSWORD))
        assertEquals('', SharedService.instance.login(login, PASSWORD))
        Credentionals.username = login
        Credentionals.password = PASSWORD
        // The account's folder is the login's subfolder of desktopapp.dir; the service reads the
        // disk on each call, so files written here show up in its answers.
        def home = new File(System.getProperty('desktopapp.dir'), login)
        new File(home, 'docs').mkdir()
        new File(home, 'docs/a.txt').text = 'alpha'
        new File(home, 'b.txt').text = 'bravo!'
        home
    }

    @Before
    void setUp() {
        home = newAccount()
        login = home.name
    }

    // Takes the first item of that name anywhere in the account, so a name passed here must be
    // unique in the account.
    long id(String name) {
        service.getAllItems(login, PASSWORD).find { it.name == name }.id
    }

    long rootId() {
        // The account root is the one folder whose parentId is -1.
        service.getAllFolders(login, PASSWORD).find { it.parentId == -1 }.id
    }

    @Test
    void accountKnowsItsPairAndRefusesOthers() {
        assertTrue(service.isExistsLoginPassword(login, PASSWORD))
        assertTrue(service.isAccountActive(login, PASSWORD))
        assertFalse(service.isAccountBanned(login, PASSWORD))
        assertFalse(service.isAccountPremium(login, PASSWORD))

        // A taken login and an empty login are both refused; only the fact that a message comes
        // back is checked.
        assertTrue(service.signup(login, 'other') != '')
        assertTrue(service.signup('', 'other') != '')
        assertTrue(service.login(login, 'wrong') != '')
        assertFalse(service.isExistsLoginPassword(login, 'wrong'))
        // With a wrong password, account queries throw RemoteException instead of answering false.
        assertThrows(RemoteException) { service.isAccountActive(login, 'wrong') }
    }

    @Test
    void freeSpaceIsTheLimitLessTheBytesStored() {
        // The seeded files hold 'alpha' and 'bravo!', which is 5 + 6 = 11 bytes.
        assertEquals(service.getSpaceLimit(login, PASSWORD) - 11, service.getFreeSpace(login, PASSWORD))
        assertTrue(service.hasRightUpload())
    }

    @Test
    void browseListsFoldersAndItems() {
        // getItems lists a folder's direct children sorted by name.
        assertEquals(['b.txt', 'docs'], service.getItems(login, PASSWORD, rootId())*.name)
        assertEquals(['a.txt'], service.getItems(login, PASSWORD, id('docs'))*.name)
        // These are compared as sets because getAllItems walks the disk in no fixed order; the
        // account root counts as an item named by the login.
        assertEquals([login, 'b.txt', 'docs', 'a.txt'] as Set, service.getAllItems(login, PASSWORD)*.name as Set)
        assertEquals([login, 'docs'] as Set, service.getAllFolders(login, PASSWORD)*.name as Set)
        assertEquals(id('docs'), service.getFileInfo(login, PASSWORD, id('a.txt')).parentId)
        assertEquals('docs', service.getDirInfo(login, PASSWORD, id('docs')).name)

        // Asking for a folder as a file throws, and so does an id that names no item.
        assertThrows(RemoteException) { service.getFileInfo(login, PASSWORD, id('docs')) }
        assertThrows(RemoteException) { service.getItems(login, PASSWORD, -5) }
    }

    @Test
    void changesShowOnDiskAndDeletedItemsComeBack() {
        def folder = service.createNewFolder(login, PASSWORD, rootId(), 'new')
        assertEquals(folder, id('new'))
        // A second folder of the same name gives -1 from createNewFolder and false from
        // creatNewFolder.
        assertEquals(-1, service.createNewFolder(login, PASSWORD, rootId(), 'new'))
        assertFalse(service.creatNewFolder(login, PASSWORD, rootId(), 'new'))
        assertTrue(service.creatNewFolder(login, PASSWORD, rootId(), 'other'))

        // Renames keep the item's id, so b still names the file, which is now called c.txt.
        assertEquals(folder, service.renameFolder(login, PASSWORD, folder, 'renamed'))
        long b = id('b.txt')
        long docs = id('docs')
        assertEquals(b, service.renameFile(login, PASSWORD, b, 'c.txt'))
        assertEquals('bravo!', new File(home, 'c.txt').text)

        // Copies file b (now c.txt) and folder docs into the renamed folder; the originals stay
        // where they were.
        assertEquals('', service.pasteFilesDirs(login, PASSWORD, folder, true, [b] as long[], docs))
        assertEquals('alpha', new File(home, 'renamed/docs/a.txt').text)
        assertTrue(new File(home, 'docs/a.txt').exists())
        // Moving b into that folder fails, because the copy already put a c.txt there.
        assertTrue(service.pasteFilesDirs(login, PASSWORD, folder, false, [b] as long[]) != '')
        // Moving b into 'other' works; the file leaves the account root and keeps its id.
        assertEquals('', service.pasteFilesDirs(login, PASSWORD, id('other'), false, [b] as long[]))
        assertEquals(id('other'), service.getFileInfo(login, PASSWORD, b).parentId)
        assertFalse(new File(home, 'c.txt').exists())

        service.deleteFile(login, PASSWORD, b)
        service.deleteFolder(login, PASSWORD, docs)
        assertFalse(new File(home, 'docs').exists())
        // The recycle bin reports each item by the name it had when it was deleted.
        assertEquals(['c.txt', 'docs'] as Set, service.getRecycleBinItems(login, PASSWORD)*.name as Set)
        service.restoreFile(login, PASSWORD, b)
        // Restoring puts each item back where it was deleted from, so c.txt returns to other.
        service.restoreFiles(login, PASSWORD, docs)
        assertEquals('bravo!', new File(home, 'other/c.txt').text)
        assertEquals('alpha', new File(home, 'docs/a.txt').text)
        // An item that is already restored is no longer in the bin, so restoring it again throws.
        assertThrows(RemoteException) { service.restoreFile(login, PASSWORD, b) }
    }

    @Test
    void linksReadTheStoredFile() {
        long b = id('b.txt')
        // The download link is a URL that reads the stored file's bytes; getDirectLink takes the
        // same id as a string.
        assertEquals('bravo!', service.getFileDownloadLink(login, PASSWORD, b).toURL().text)
        assertEquals('bravo!', service.getDirectLink(login, PASSWORD, "${b}").toURL().text)
        // downloadFinished records a history entry whose operation index maps to its description.
        service.downloadFinished(login, PASSWORD, b)
        def last = service.getHistory(login, PASSWORD, 0)[-1]
        assertEquals('download finished', service.getOperationDescriptions()[last.operation])
        assertEquals(b, last.itemId)
    }

    @Test
    void uploadLandsOnlyWhenItsHashMatches() {
        long docs = id('docs')
        // The session key ties an uploader to folder docs; later checkSubdomain accepts only the
        // key of the upload's folder.
        def key = service.createUploadSessionKey(login, PASSWORD, docs)
        assertTrue(service.uploaderLoggedIn(login, PASSWORD, key, "${docs}"))
        // Here the upload form URL names a local folder; an upload's bytes go into the file named
        // by its id in that folder.
        def form = new File(service.getUploadFormUrl(1, login).toURI())

        long upload = service.uploadStartFile(login, PASSWORD, docs, 'up.txt', 2)
        assertTrue(service.uploadStartedFileExists(login, PASSWORD, docs))
        assertEquals('', service.checkSubdomain(login, PASSWORD, upload, key))
        assertTrue(service.checkSubdomain(login, PASSWORD, upload, 'other') != '')
        new File(form, "${upload}").text = 'hi'
        // Finishing lands the bytes only when the hash equals the MD5 of what was written; a wrong
        // hash leaves the upload open, so the second call still succeeds.
        assertTrue(service.uploadFinishFile(login, PASSWORD, upload, 'hello'.md5()) != '')
        assertEquals('', service.uploadFinishFile(login, PASSWORD, upload, 'hi'.md5()))
        assertEquals('hi', new File(home, 'docs/up.txt').text)
        // Once finished, the upload no longer counts as started in docs.
        assertFalse(service.uploadStartedFileExists(login, PASSWORD, docs))

        // An update upload targets b.txt's folder under the given name; cancelling drops both the
        // session and the written bytes, so finishing throws and b.txt keeps its content.
        long update = service.uploadStartFileUpdate(login, PASSWORD, id('b.txt'), 'b.txt', 1)
        new File(form, "${update}").text = 'x'
        service.uploadCancelFile(login, PASSWORD, update)
        assertFalse(new File(form, "${update}").exists())
        assertThrows(RemoteException) { service.uploadFinishFile(login, PASSWORD, update, 'x'.md5()) }
        assertEquals('bravo!', new File(home, 'b.txt').text)
    }

    @Test
    void historyListsChangesAfterAnId() {
        long docs = id('docs')
        // Takes the highest change id so far so that only the changes made below are listed; ?:
        // gives 0 when there is no history, since max of an empty list is null.
        long before = service.getHistory(login, PASSWORD, 0).collect { it.id }.max() ?: 0
        service.createNewFolder(login, PASSWORD, rootId(), 'new')
        service.markSynchronized(login, PASSWORD, docs)
        service.syncFinished(login, PASSWORD, docs)
        def operations = service.getOperationDescriptions()
        assertEquals(['create folder', 'synchronized', 'sync finished'],
                service.getHistory(login, PASSWORD, before).collect { operations[it.operation] })
        // Only the two sync entries have docs as their folder; createNewFolder records the account
        // root as its folder.
        assertEquals([docs, docs], service.getHistoryFromId(login, PASSWORD, before, docs)*.dirId)
    }

    @Test
    void sharedFolderAnswersByItsPassword() {
        long docs = id('docs')
        // A folder that is not shared throws when listed, and checkSharedDirAccess answers 0 for
        // it.
        assertThrows(RemoteException) { service.getSharedDirItems(login, PASSWORD, docs, '', '') }
        assertEquals(0, service.checkSharedDirAccess(login, PASSWORD, docs, '/docs', 'p'))
        assertEquals('', service.setFolderSharingProperties(login, PASSWORD, docs, new SharedFolderProperties(password: 'p')))
        assertEquals(['p'], service.getFolderSharingProperties(login, PASSWORD, docs)*.password)
        // Access is 1 only with the share's password.
        assertEquals(1, service.checkSharedDirAccess(login, PASSWORD, docs, '/docs', 'p'))
        assertEquals(0, service.checkSharedDirAccess(login, PASSWORD, docs, '/docs', 'q'))
        // Once the folder is shared, its items can be listed.
        assertEquals(['a.txt'], service.getSharedDirItems(login, PASSWORD, docs, '', '')*.name)
    }

    @Test
    void mainPrintsItsArguments() {
        def out = System.out
        def printed = new ByteArrayOutputStream()
        // main prints to System.out, so the test swaps in a buffer and puts the original back in
        // finally.
        System.out = new PrintStream(printed, true)
        try {
            service.main('one', 'two')
        } finally {
            System.out = out
        }
        assertEquals('one two', printed.toString().trim())
    }

    @Test
    void foldersTreeHoldsFoldersInNameOrderUnderTheRootLabel() {
        // zed is made before alpha, which shows the tree sorts by name and not by creation order.
        long zed = service.createNewFolder(login, PASSWORD, rootId(), 'zed')
        service.createNewFolder(login, PASSWORD, zed, 'inner')
        service.createNewFolder(login, PASSWORD, rootId(), 'alpha')
        def root = service.getAllFoldersTree()
        assertEquals('Root folder', root.toString())
        assertEquals(['alpha', 'docs', 'zed'], root.children()*.toString())
        assertEquals(['inner'], root.getChildAt(2).children()*.toString())
        // The leaves are alpha, docs and inner; zed has a child, so it is not a leaf.
        assertEquals(3, root.leafCount)
    }
}
