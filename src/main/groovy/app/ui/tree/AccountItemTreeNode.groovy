/*
 * A folder of the account in the tree that SharedService.getAllFoldersTree builds; shows the
 * item's name.
 */
package app.ui.tree

import javax.swing.tree.DefaultMutableTreeNode

class AccountItemTreeNode extends DefaultMutableTreeNode {
	AccountItemTreeNode(item) {
		super(item)
	}

	String toString() {
		userObject.name
	}
}
