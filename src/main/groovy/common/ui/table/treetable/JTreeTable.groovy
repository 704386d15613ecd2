/*
 * Shows a tree and a table as one component: column 0 draws a JTree that holds every row, and the
 * other columns come from the same TreeTableModel. The tree and the table share one selection
 * model, so selecting a row selects the matching tree node. For each cell, the renderer records
 * the row and shifts the tree's painting so only that row shows. The editor hands back the tree
 * itself. refresh reloads the model, then expands every node below the root.
 */
package common.ui.table.treetable

import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics

import javax.swing.ImageIcon
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.event.TableModelEvent
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer
import javax.swing.tree.DefaultTreeSelectionModel
import javax.swing.tree.TreeModel
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

import common.ui.table.CellRenderer

public class JTreeTable extends JTable {	
	static columns = ['name', 'size', 'completed', 'percent', 'elapsed', 'left', 'speed', 'state']
	static widths = [200, 50, 50, 50, 50, 50, 50, 50, 20]

	JTree tree
	TreeTableModel treeTableModel

	JTreeTable(TreeTableModel treeTableModel) {
		super()
		this.treeTableModel = treeTableModel

		tree = new TreeTableCellRenderer(treeTableModel)
		tree.rootVisible = false
		treeTableModel.tree = tree

		setModel(treeTableModel)

		// listSelectionModel is a protected field, so only a subclass can hand it out; it also
		// tells when the tree itself is writing the selected rows.
		def treeSelectionModel = new DefaultTreeSelectionModel() {
			boolean updatingRows
			def getListSelectionModel() { this.@listSelectionModel }
			void resetRowSelection() {
				updatingRows = true
				try { super.resetRowSelection() } finally { updatingRows = false }
			}
		}
		tree.setSelectionModel(treeSelectionModel)
		// Rows selected in the table select their tree nodes.
		treeSelectionModel.listSelectionModel.addListSelectionListener {
			if (!treeSelectionModel.updatingRows && !it.valueIsAdjusting)
				tree.selectionRows = selectedRows
		}
		// The table uses the list selection model that the tree's selection model already keeps,
		// so both always report the same selected rows.
		setSelectionModel(treeSelectionModel.listSelectionModel)

		setDefaultRenderer(ImageIcon.class, new CellRenderer.IconRenderer())
		setDefaultRenderer(Object.class, new CellRenderer.TableCellRendererWithoutHighlight())

		def column = columnModel.getColumn(0)
		column.setCellRenderer(tree)
		column.setCellEditor(new TreeTableCellEditor())

		setShowGrid(false)
		setIntercellSpacing(new Dimension(0, 0))

		// The paint offset is a multiple of the tree's row height, so it must equal the table's
		// row height or rows drift apart.
		tree.setRowHeight(getRowHeight())
	}

	// A whole-table change, as on expand or collapse, clears the table's selection, so the tree's
	// paths select their rows again.
	void tableChanged(TableModelEvent e) {
		def paths = tree?.selectionPaths
		super.tableChanged(e)
		tree?.selectionPaths = paths
	}

	// The tree column is never reported as being edited
	int getEditingRow() {
		getColumnClass(editingColumn) == TreeTableModel.class ? -1 : editingRow
	}

	void expandAll() {
		// A path holding just the root.
		expandAll(tree, new TreePath(treeTableModel.root), true)
	}

	void refresh() {
		treeTableModel.reload()

		expandAll()

		invalidate()
	}

	void expandAll(JTree tree, TreePath parent, boolean expand) {
		// Traverse children
		TreeNode node = parent.lastPathComponent
		if (node.getChildCount() >= 0) {
			for (Enumeration e=node.children(); e.hasMoreElements(); ) {
				TreeNode n = e.nextElement()
				TreePath path = parent.pathByAddingChild(n)
				expandAll(tree, path, expand)
			}
		}

		// Expansion or collapse must be done bottom-up
		if (expand) {
			tree.expandPath(parent)
		} else {
			tree.collapsePath(parent)
		}
	}
	
	class TreeTableCellRenderer extends JTree implements TableCellRenderer {
		protected int visibleRow

		TreeTableCellRenderer(TreeModel model) {
			super(model)
			setRootVisible(false)
			setCellRenderer(CellRenderer.fileTreeRenderer())
		}

		void setBounds(int x, int y, int w, int h) {
			// The tree is always placed at y 0 and made as tall as the table, so it lays out all
			// rows at once.
			super.setBounds(x, 0, w, JTreeTable.this.getHeight())
		}
		
		void paint(Graphics g) {
			// Moves the drawing up by the rows above; with 16-pixel rows, row 3 shifts by -48.
			g.translate(0, -visibleRow * getRowHeight())
			super.paint(g)
		}

		Component getTableCellRendererComponent(
				JTable table, 
				def value,
				boolean isSelected, 
				boolean hasFocus, 
				int row, 
				int column
				) {
			if (isSelected)
				setBackground(table.getSelectionBackground())
			else
				setBackground(table.getBackground())

			// Stored here for paint, which runs after this returns.
			visibleRow = row
			return this
		}	
	}

	class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
		Component getTableCellEditorComponent(
				JTable table, 
				def value, 
				boolean isSelected, 
				int r, 
				int c
				) {
			// Returning the tree as the editor lets clicks in column 0 reach the tree.
			tree
		}	
	}
}
