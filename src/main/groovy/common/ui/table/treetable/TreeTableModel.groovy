/*
 * The model behind JTreeTable: a DefaultTreeModel for the tree drawn in column 0 and the TableModel
 * of the table. Rows are the rows the tree shows, so the table is told the rows changed whenever
 * the tree expands or collapses. Columns are JTreeTable.columns, read as properties of each node.
 */
package common.ui.table.treetable

import javax.swing.JTree
import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.table.TableModel
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode

class TreeTableModel extends DefaultTreeModel implements TableModel {
	JTree tree
	List<TableModelListener> tableModelListeners = []

	TreeTableModel(TreeNode root) {
		super(root)
	}

	void setTree(JTree tree) {
		this.tree = tree
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			void treeExpanded(TreeExpansionEvent event) { fireTableChanged() }
			void treeCollapsed(TreeExpansionEvent event) { fireTableChanged() }
		})
	}

	void reload() {
		super.reload()
		fireTableChanged()
	}

	void fireTableChanged() {
		def event = new TableModelEvent(this)
		tableModelListeners.each { it.tableChanged(event) }
	}

	def nodeForRow(int row) {
		tree.getPathForRow(row).lastPathComponent
	}

	int getRowCount() {
		tree.rowCount
	}

	int getColumnCount() {
		JTreeTable.columns.size()
	}

	String getColumnName(int column) {
		JTreeTable.columns[column]
	}

	Class<?> getColumnClass(int column) {
		column == 0 ? TreeTableModel : Object
	}

	Object getValueAt(int row, int column) {
		nodeForRow(row)."${JTreeTable.columns[column]}"
	}

	// Column 0 is editable so that clicks on it reach the tree.
	boolean isCellEditable(int row, int column) {
		getColumnClass(column) == TreeTableModel
	}

	void setValueAt(Object value, int row, int column) {
	}

	void addTableModelListener(TableModelListener listener) {
		tableModelListeners << listener
	}

	void removeTableModelListener(TableModelListener listener) {
		tableModelListeners.remove(listener)
	}
}
