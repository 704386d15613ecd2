/*
 * Tests Download against the folder-backed storage service. Each test signs up a fresh account
 * holding b.txt and docs/a.txt, builds the download tree from its root folder into a temporary
 * folder, and then checks one of three things: the tree's shape, a queued download that succeeds,
 * or one whose stored file is gone. Downloads run on QueueManager's threads, so the tests poll
 * each node's state rather than wait on a result.
 */
package app.ui.treemodel

import common.util.Credentionals

import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import shared.QueueManager
import shared.SharedService
import shared.SharedServiceTest

import static org.junit.Assert.*

class DownloadTest {

    @Rule
    public TemporaryFolder downloads = new TemporaryFolder()

    def service = SharedService.instance
    File home
    Download root

    @Before
    void setUp() {
        home = SharedServiceTest.newAccount()
        // The root folder is the only item whose parentId is -1, because the service gives -1 to
        // items directly under its base folder.
        def item = service.getAllFolders(Credentionals.username, Credentionals.password).find { it.parentId == -1 }
        root = new Download(item, downloads.root.path)
        service.getFullFileTree(root, downloads.root.path)
    }

    void runQueued(List<Download> nodes) {
        nodes.each { QueueManager.instance.download(it) }
        // Polls until no node is waiting or downloading, and gives up after ten seconds so that a
        // stuck queue fails the asserts instead of hanging the test.
        def deadline = System.currentTimeMillis() + 10000
        while (nodes.any { it.state in ['waiting', 'downloading'] } && System.currentTimeMillis() < deadline)
            Thread.sleep(50)
    }

    @Test
    void fullFileTreeHoldsEveryFileAndFolder() {
        assertEquals(['b.txt', 'docs'], root.children()*.name)
        assertEquals(['a.txt'], root.getChildAt(1).children()*.name)
        // 5 is the length of the text 'alpha' that newAccount wrote to a.txt.
        assertEquals(5L, root.getChildAt(1).getChildAt(0).size)
    }

    @Test
    void queuedDownloadCopiesItsFileAndReportsIt() {
        def a = root.getChildAt(1).getChildAt(0)
        runQueued([a])
        assertEquals('done', a.state)
        assertEquals('alpha', new File(downloads.root, 'docs/a.txt').text)
        // a.txt holds 5 bytes, so completed ends at 5 and update gives 5 * 100 / 5 = 100 percent.
        assertEquals([5L, 100L], [a.completed, a.percent])
        def last = service.getHistory(Credentionals.username, Credentionals.password, 0)[-1]
        assertEquals(a.userObject.id, last.itemId)
    }

    @Test
    void failedDownloadShowsInItsState() {
        def b = root.getChildAt(0)
        // Deleting the stored file after the tree was built makes getFileDownloadLink throw; run
        // turns that into a failed state before it opens the target, so no file is left behind.
        assertTrue(new File(home, 'b.txt').delete())
        runQueued([b])
        assertTrue(b.state.startsWith('failed'))
        assertFalse(new File(downloads.root, 'b.txt').exists())
    }
}
