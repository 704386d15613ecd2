/*
 * One file or folder of the account in the download tree: the node JTreeTable shows, with a
 * property for each of its columns, and the task QueueManager runs. Run, it copies its item into
 * the download folder under its path in the tree, below the tree's root.
 */
package app.ui.treemodel

import com._4shared.api.AccountItem

import common.util.Credentionals

import javax.swing.tree.DefaultMutableTreeNode

import shared.SharedService

class Download extends DefaultMutableTreeNode implements Runnable, Comparable<Download> {
	String downloadFolder
	long completed
	long percent
	String elapsed = ''
	String left = ''
	String speed = ''
	String state = 'waiting'

	Download(AccountItem item, String downloadFolder) {
		super(item)
		this.downloadFolder = downloadFolder
	}

	String getName() {
		userObject.name
	}

	long getSize() {
		userObject.size
	}

	File getTarget() {
		new File(downloadFolder, path.drop(1)*.userObject*.name.join(File.separator))
	}

	void run() {
		def target = getTarget()
		try {
			if (userObject.directory) {
				target.mkdirs()
			} else {
				state = 'downloading'
				target.parentFile.mkdirs()
				def link = SharedService.instance.getFileDownloadLink(Credentionals.username, Credentionals.password, userObject.id)
				long start = System.currentTimeMillis()
				target.withOutputStream { out ->
					link.toURL().withInputStream { input ->
						byte[] buffer = new byte[8192]
						int n
						while ((n = input.read(buffer)) != -1) {
							out.write(buffer, 0, n)
							completed += n
							update(start)
						}
					}
				}
				update(start)
				SharedService.instance.downloadFinished(Credentionals.username, Credentionals.password, userObject.id)
			}
			state = 'done'
		} catch (Exception e) {
			state = "failed: ${e.message}"
		}
	}

	private void update(long start) {
		long millis = Math.max(1, System.currentTimeMillis() - start)
		long bytesPerSecond = completed * 1000 / millis
		percent = size ? completed * 100 / size : 100
		elapsed = "${millis.intdiv(1000)} s"
		left = bytesPerSecond ? "${(size - completed).intdiv(bytesPerSecond)} s" : ''
		speed = "${bytesPerSecond.intdiv(1024)} KB/s"
	}

	int compareTo(Download other) {
		userObject.id <=> other.userObject.id
	}
}
