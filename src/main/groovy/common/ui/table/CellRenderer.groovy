/*
 * Cell renderers of JTreeTable: icons, plain cells without the focus border, and the tree cells
 * that show an item's name with a folder or file icon.
 */
package common.ui.table

import java.awt.Component

import javax.swing.JTable
import javax.swing.JTree
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.tree.DefaultTreeCellRenderer

class CellRenderer {
	static class IconRenderer extends DefaultTableCellRenderer {
		void setValue(Object value) {
			setIcon(value)
		}
	}

	static class TableCellRendererWithoutHighlight extends DefaultTableCellRenderer {
		Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, false, row, column)
		}
	}

	static DefaultTreeCellRenderer fileTreeRenderer() {
		new DefaultTreeCellRenderer() {
			Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				def item = value.userObject
				super.getTreeCellRendererComponent(tree, item?.name, selected, expanded, !item?.directory, row, hasFocus)
			}
		}
	}
}
