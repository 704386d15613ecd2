/*
 * Example host of the library: the stand-in serves STORAGE, LOGIN signs up and logs in, the
 * account's folder tree is printed, and every file is downloaded into DOWNLOADS while a tree table
 * shows the progress. Usage: Example.groovy STORAGE LOGIN PASSWORD DOWNLOADS
 */
import app.ui.treemodel.Download

import common.ui.table.treetable.JTreeTable
import common.ui.table.treetable.TreeTableModel
import common.util.Credentionals

import javax.swing.JFrame
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import javax.swing.Timer

import shared.QueueManager
import shared.SharedService

def (storage, login, password, downloads) = args
// read when SharedService is first used
System.setProperty('desktopapp.dir', storage)
def service = SharedService.instance

println service.signup(login, password) ?: "signed up ${login}"
def error = service.login(login, password)
if (error) {
    System.err.println(error)
    System.exit(1)
}
Credentionals.username = login
Credentionals.password = password

def printTree
printTree = { node, indent ->
    println indent + node
    node.children().each { printTree(it, indent + '    ') }
}
printTree(service.getAllFoldersTree(), '')

def root = new Download(service.getAllFolders(login, password).find { it.parentId == -1 }, downloads)
service.getFullFileTree(root, downloads)

def table = new JTreeTable(new TreeTableModel(root))
SwingUtilities.invokeAndWait {
    def frame = new JFrame('Downloads')
    frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    frame.add(new JScrollPane(table))
    frame.setSize(800, 400)
    frame.visible = true
    table.refresh()
    new Timer(200, { table.repaint() }).start()
}

def files = root.depthFirstEnumeration().findAll { !it.userObject.directory }
files.each { QueueManager.instance.download(it) }
while (files.any { it.state in ['waiting', 'downloading'] })
    sleep(200)
files.each { println "${it.path.drop(1)*.name.join('/')}: ${it.state}" }
println 'Close the window to quit.'
