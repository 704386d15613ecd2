/*
 * Base of JTreeTable's tree cell editor: javax.swing.AbstractCellEditor with the editor value its
 * subclass does not need, since the tree edits nothing.
 */
package common.ui.table.treetable

abstract class AbstractCellEditor extends javax.swing.AbstractCellEditor {
	Object getCellEditorValue() {
		null
	}
}
