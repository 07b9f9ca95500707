package net.dalranor.mgui.base;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.List;

import net.dalranor.mbdata.Globals;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class GUIAux {

	/**
	 * Python like setDataInTree
	 * @param tree Tree widget
	 * @param grouped_list list of names of groups
	 * @param name Name of item
	 * @return TreeItem of the added element
	 */
	public static TreeItem setDataInTree(Tree tree, List<String> grouped_list,
			String name) {
		return GUIAux.setDataInTree(tree, grouped_list, name, false);
	}

	/**
	 * Python like setDataInTree
	 * @param tree Tree widget
	 * @param grouped_list list of names of groups
	 * @param name Name of item
	 * @param expand Select the added item
	 * @return TreeItem of the added element
	 */
	public static TreeItem setDataInTree(Tree tree, List<String> grouped_list,
			String name, boolean expand) {
		TreeItem last_level = null;

		// Walks the group path one level at a time, reusing an item whose text matches exactly and
		// creating it otherwise, so repeated calls with the same path share their parent items.
		for (String group_name : grouped_list) {
			if (last_level == null) {
				// The first group is looked up only among the root items of the tree; deeper
				// groups are looked up among the children of the previous level.
				for (TreeItem item : tree.getItems()) {
					if (item.getText().equals(group_name)) {
						last_level = item;
						break;
					}
				}
				if (last_level == null) {
					TreeItem ti = new TreeItem(tree, SWT.BORDER);
					ti.setText(group_name);
					last_level = ti;
				}
			} else {
				boolean found = false;
				for (TreeItem item : last_level.getItems()) {
					if (item.getText().equals(group_name)) {
						last_level = item;
						found = true;
						break;
					}
				}

				if (!found) {
					TreeItem ti = new TreeItem(last_level, SWT.BORDER);
					ti.setText(group_name);
					last_level = ti;
				}
			}
		}
		// With an empty group list last_level stays null and the item is added at the root.
		TreeItem ti = null;
		if (last_level != null) {
			// A leaf item is always created, even if a sibling with the same name exists, so
			// calling twice with the same name adds two items.
			ti = new TreeItem(last_level, SWT.BORDER);
		} else {
			ti = new TreeItem(tree, SWT.BORDER);
		}
		ti.setText(name);

		if (expand) {
			tree.select(ti);
		}
		return ti;
	}

	/**
	 * For creating parents when for example importing building. Returns item selected
	 * @param tree Tree
	 * @param grouped_list List of groups
	 * @param expand Expand elements selected
	 * @return the element in the list
	 */
	public static TreeItem setGroupsInTree(Tree tree, List<String> grouped_list,
			boolean expand) {
		TreeItem last_level = null;

		// Same path walk as setDataInTree but adds no leaf; it returns the deepest group item, or
		// null when the list is empty.
		for (String group_name : grouped_list) {
			if (last_level == null) {
				for (TreeItem item : tree.getItems()) {
					if (item.getText().equals(group_name)) {
						last_level = item;
						// A matched root group is expanded whether or not expand is set, but only
						// when it already has children.
						if (item.getItems().length > 0) {
							item.setExpanded(true);
						}
						break;
					}
				}
				if (last_level == null) {
					TreeItem ti = new TreeItem(tree, SWT.BORDER);
					ti.setText(group_name);
					last_level = ti;
					// A newly created root group is always expanded, whatever the expand flag
					// says.
					last_level.setExpanded(true);
				}
			} else {
				boolean found = false;
				for (TreeItem item : last_level.getItems()) {
					if (item.getText().equals(group_name)) {
						last_level = item;
						found = true;
						if (expand && last_level.getItems().length > 0) {
							last_level.setExpanded(true);
						}
						break;
					}
				}

				if (!found) {
					TreeItem ti = new TreeItem(last_level, SWT.BORDER);
					ti.setText(group_name);
					if (expand) {
						// This expands the parent of the new item, which now has at least that
						// child.
						last_level.setExpanded(true);
					}
					last_level = ti;
				}
			}
		}

		if (expand && last_level != null) {
			tree.select(last_level);
		}
		return last_level;
	}

	public static void showWarningMessage(Shell shell, String title, String message) {
		if (shell.isDisposed())
			return;
		int style = SWT.OK;

		MessageBox mbox = new MessageBox(shell, style);

		mbox.setText(title);

		mbox.setMessage(message);

		mbox.open();

	}

	public static int showQuestionMessage(Shell shell, String title, String message, int style) {
		if (shell.isDisposed()) {
			// A disposed shell yields SWT.CANCEL, so callers that test for SWT.YES treat it as a
			// refusal.
			return SWT.CANCEL;
		}
		MessageBox mbox = new MessageBox(shell, style);

		mbox.setText(title);

		mbox.setMessage(message);

		int reply = mbox.open();
		
		return reply;
	}
	
	
	public static void createToolTip(Control control, String helpMssg) {
	
		// A new Font is created on every call and is not disposed here.
		Font fontItalic = new Font (control.getDisplay(), "Arial", 9, SWT.ITALIC);
		DefaultToolTip toolTip = new DefaultToolTip(control);
		toolTip.setShift(new Point(5, 5));
		toolTip.setFont(fontItalic);
		toolTip.setText(helpMssg);
		
	}
	
	
	static BaseDialogInterface getNotHeatedDivDialog(Shell parent) {
    	return new NotHeatedDivREHWindow(parent);
    }
	
	static BaseDialogInterface getLinearThermalBridgeDialog(Shell parent) {
	
		return  new LinearBridgeREHWindow(parent); 
	}
	
	/**
	 * Packs the Shell according to its contents
	 * @param shell
	 */
	static void packWindow(Shell shell, int minWidth, int minHeigth) {
		try {
    		// The -1 arguments equal SWT.DEFAULT, so this asks for the preferred size of the
    		// contents; 10 pixels are then added on each axis.
    		Point psize = shell.computeSize(-1, -1);
			int newX = psize.x + 10;
			// Passing -1 as a minimum leaves the computed size unchanged.
			if (newX < minWidth)
				newX = minWidth;
			int newY = psize.y + 10;
			if (newY < minHeigth)
				newY = minHeigth;
			shell.setSize(newX, newY);
			Composite comp = shell.getParent();
				
			if ( comp != null) {
				Point parentPos = comp.getLocation();

				Point pSize = comp.getSize();
				Point cSize = shell.getSize();
				// Centers on the parent's location and size; for example a 800x600 parent at
				// (100,100) and a 400x300 shell gives (300,250).
				int xf = parentPos.x + (pSize.x - cSize.x) / 2;
				int yf = parentPos.y + (pSize.y - cSize.y) / 2;
				shell.setLocation(xf, yf);
				} 
			else {
				// Without a parent the AWT toolkit supplies the screen size used for centering.
				Dimension dim =   Toolkit.getDefaultToolkit().getScreenSize();
				Point cSize = shell.getSize();
				shell.setLocation( (dim.width - cSize.x) /2 , (dim.height - cSize.y) /2);
				}
		}
		catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	public static void packWindow(Shell shell) {
		packWindow(shell, -1, -1);
	}
	
	/**
	 * Verify text against maxLength; allows the edit when under the limit,
	 * on backspace or when text is selected
	 * @param event Verify event of a Text control
	 * @param maxLength Maximum number of characters
	 */
	static void verifyText(VerifyEvent event, int maxLength) {
		
		// The edit is refused by default and only accepted under the conditions below.
		event.doit = false;
		Text wid = (Text) event.widget;
	
		String text = wid.getText();
		char cchar = event.character;
		// Length is measured before the edit, so one typed character may push text one past
		// maxLength, and a paste over a selection is accepted whatever its length.
		if ( (text.length() < maxLength) || cchar == SWT.BS || (wid.getSelectionCount() > 0))
			event.doit = true;
	}
	
	/**
	 * Verify if text converted to integer is between min and max
	 * @param text Text to convert
	 * @param min Minimum
	 * @param max Maximum
	 * @return True if number is between min and max
	 */
	static boolean verifyInteger(String text, int min, int max) {
		try {
			// Text that is not a plain integer, including empty text, returns false.
			int val = Integer.parseInt(text);
			if ( (val >= min) && (val <= max))
				return true;
		}
		catch(NumberFormatException e) {
			return false;
		}
		
		return false;
	}
}
