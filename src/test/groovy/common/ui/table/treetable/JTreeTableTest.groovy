/*
 * Checks that JTreeTable's rows follow the rows its tree shows. A small Download tree is built, a
 * click on a tree handle collapses a folder, and row selection is checked to pass between the
 * table and the tree in both directions.
 */
package common.ui.table.treetable

import app.ui.treemodel.Download

import com._4shared.api.AccountItem

import java.awt.HeadlessException
import java.awt.event.MouseEvent

import org.junit.Test

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertTrue

class JTreeTableTest {

	/**
	 * Files get size 3 and folders size 0; the download folder is never used because nothing runs.
	 */
	static Download node(long id, String name, boolean directory) {
		new Download(new AccountItem(id: id, name: name, size: directory ? 0 : 3, directory: directory), 'unused')
	}

	@Test
	void rowsFollowTheTreeAndShareItsSelection() {
		def root = node(1, 'root', true)
		def a = node(2, 'A', true)
		def b = node(3, 'B', true)
		root.add(a)
		a.add(b)
		b.add(node(4, 'a.txt', false))
		root.add(node(5, 'c.txt', false))
		def table = new JTreeTable(new TreeTableModel(root))
		table.setSize(400, 200)

		table.refresh()
		// As the asserts expect, the rows are A, B, a.txt and c.txt, so the root is not a row;
		// column 1 reads the size and column 7 the state.
		assertEquals(4, table.rowCount)
		assertEquals('a.txt', table.getValueAt(2, 0))
		assertEquals(3L, table.getValueAt(2, 1))
		assertEquals('waiting', table.getValueAt(3, 7))

		// a click on B's handle in column 0 collapses B
		def bounds = table.tree.getRowBounds(1)
		// x lies one child indent to the left of B's row bounds, where the tree UI draws B's
		// expand handle.
		int x = bounds.x - table.tree.UI.rightChildIndent
		int y = bounds.y + bounds.height / 2
		try {
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1))
		} catch (HeadlessException e) {
			// headless, the table's selection step after the tree has taken the click needs a toolkit
		}
		// Collapsing B hides a.txt, so four rows become three and c.txt moves up to row 2.
		assertEquals(3, table.rowCount)
		assertEquals('c.txt', table.getValueAt(2, 0))

		table.setRowSelectionInterval(2, 2)
		assertEquals('c.txt', table.tree.selectionPath.lastPathComponent.name)
		table.tree.collapseRow(0)
		// Collapsing A, at row 0, leaves the rows A and c.txt, so c.txt's selection moves to row
		// 1.
		assertTrue(table.isRowSelected(1))
		table.tree.setSelectionRow(0)
		assertTrue(table.isRowSelected(0))
	}
}
