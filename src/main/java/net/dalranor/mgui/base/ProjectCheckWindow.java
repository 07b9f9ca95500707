/*
 * Builds a modal SWT dialog that runs the verification checks on the active project and lists
 * their messages in a tree. open() creates the widgets, shows the shell, fills the tree through
 * setUp() and then runs the event loop until the shell is disposed. setUp() gives each unit a
 * top-level node with three group nodes. It passes each check's result list to checkResult(),
 * which adds one coloured child item per message and returns error and warning counts that are
 * summed into group and unit totals. A custom paint listener measures and draws item text itself
 * so that messages wrapped by breakLongString() show as multi-line rows.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.ProjectVerificator;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A project verification window.
 */
class ProjectCheckWindow extends Dialog {
	//result
	private Object mResult;
	private Shell mShell;
	
	//System colour for warnings (dark yellow)
	private final int mYb = 8;
	//System colour for errors (red)
	private final int mRrb = 3;
	//System colour for other results (dark blue)
	private final int mBl = 10;

	private Label str1;
	private Button cancelBtn;
	private Tree resultList;
	private TreeColumn trclmnResultado;

	/**
	 * Create the dialog.
	 * @param aParent the parent shell
	 */
	ProjectCheckWindow(Shell aParent) {
		// The title set here is stored on the Dialog and copied into the shell title in
		// createContents.
		super(aParent);
		setText("Verificação do projeto");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	Object open() {
		// createContents must run first because it creates mShell. setUp runs after the shell is
		// opened, so the tree is filled while the window is already visible.
		createContents();
		mShell.open();
		mShell.layout();
		Display display = getParent().getDisplay();
		
		setUp();

		// Standard SWT modal loop: it keeps dispatching events until the shell is closed through
		// the exit button or the title bar. An exception thrown while dispatching is reported as a
		// crash and the loop goes on instead of leaving the dialog.
		while (!mShell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return mResult;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the verification
		// results are shown.
		mShell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		
		mShell.setFont(font);
		mShell.setSize(592, 472);
		mShell.setText(getText());
		mShell.setLayout(new GridLayout(1, false));
		
		str1 = new Label(mShell, SWT.NONE);
		str1.setFont(fontBold);
		str1.setText("Resultado da verificação");
		
		resultList = new Tree(mShell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd_resultList = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_resultList.heightHint = 490;
		gd_resultList.widthHint = 580;
		resultList.setLayoutData(gd_resultList);
		resultList.setFont(font);
		
		trclmnResultado = new TreeColumn(resultList, SWT.NONE);
		trclmnResultado.setWidth(581);
		trclmnResultado.setText("Resultado");
		
		cancelBtn = new Button(mShell, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClick();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");
		
		// One listener handles three owner-draw events. MeasureItem sizes each row to its full
		// text extent, so text with embedded newlines gets a taller row, while Math.max keeps the
		// default height as a minimum. PaintItem draws the text itself. EraseItem clears the
		// FOREGROUND detail so the native text is not also drawn underneath.
		Listener paintListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MeasureItem: {
					TreeItem item = (TreeItem) event.item;
					String text = getText(item, event.index);
					Point size = event.gc.textExtent(text);
					event.width = size.x;
					event.height = Math.max(event.height, size.y);
					break;
				}
				case SWT.PaintItem: {
					TreeItem item = (TreeItem) event.item;
					String text = getText(item, event.index);
					Point size = event.gc.textExtent(text);
					int offset = 0;
					// In the first column the text is centred vertically. For example, a 40 px row
					// with 30 px of text gets an offset of 5 px, and text taller than the row gets
					// 0.
					if (event.index == 0) {
						offset = Math.max(0, (event.height - size.y)/2);
					}
					// The last argument, true, draws the text transparently, so the background
					// left by the erase step shows through.
					event.gc.drawText(text, event.x, event.y + offset, true);
					break;
				}
				case SWT.EraseItem:
					event.detail &= ~SWT.FOREGROUND;
					break;
				}
			}
				
			// For column 0, the only column this tree creates, the item text is returned
			// unchanged.
			String getText(TreeItem item, int column) {
				String text = item.getText(column);
				if (column != 0) {
					TreeItem parentItem = item.getParentItem();
					int index = 0;
					if (parentItem == null)
						index = resultList.indexOf(item);
					else
						index = parentItem.indexOf(item);
					if ((index + column) % 3 == 1)
						text += "\nnew line";
					if ((index + column) % 3 == 2)
						text += "\nnew line\nnew line";
				}
				return text;
			}
		};
		resultList.addListener(SWT.MeasureItem, paintListener);
		resultList.addListener(SWT.PaintItem, paintListener);
		resultList.addListener(SWT.EraseItem, paintListener);
		
		GUIAux.packWindow(mShell);
	}
	
	/**
	 * Closing the shell disposes it, which ends the event loop in open().
	 */
	private void cancelBtnClick() {
		mShell.close();
	}
	
	private void setUp() {
		// When there is no active project, nothing is added and the tree stays empty.
		final Project project = Globals.coreWorker.getActiveProject();
		Font fontBold = Globals.coreWorker.boldFont;
		
		if (project != null) {
			// The unit list is copied so that adding the current unit below does not change the
			// list returned by the project.
			List<Unit> unit_lst = new ArrayList<Unit>(project.getUnitLst(false));
			Display d = Display.getDefault();
			//add the improvement measure unit if exists
			Unit factive = Globals.coreWorker.getCurrentUnit();
			if (factive.isImprovementMeasure())
				unit_lst.add(factive);
			//create the verification
			for (Unit frac : unit_lst) {
				int total_errors=0;
				int total_warnings=0;
				//create the calculation sheets
				ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
				// ESSC units get RECS calculation sheets and all other unit types get REH sheets.
				// This runs before any check on the unit.
				if (frac.getUnitType() != UnitTypeEn.ESSC)
					calculator.createREHSheets(frac);
				else
					calculator.createRECSSheets(frac);
				//start the verification analysis
				String fnode_name = frac.getName();
				if (frac.isImprovementMeasure())
					fnode_name += " - medida de melhoria -";
				// Each unit gets one top-level node. An improvement-measure unit is marked by a
				// name suffix and dark yellow text.
				TreeItem m_node = new TreeItem(resultList, SWT.NONE);
				m_node.setText(fnode_name);
				if (frac.isImprovementMeasure())
					m_node.setForeground(d.getSystemColor(SWT.COLOR_DARK_YELLOW));
				
				//add the regulamentar lims node
				int[] res = null;
				TreeItem sm_node = new TreeItem(m_node, SWT.NONE);
				sm_node.setText("Limites regulamentares");
				//errors and warnings found
				int par_error = 0;
				int par_warning = 0;
				boolean checkLimits = false;
				// The regulatory limit checks run only when the process type is not EXISTENT. The
				// three RECS checks that follow run for every unit either way.
				if (project.getProcessType() != ProcessTypeEn.EXISTENT)
					checkLimits = true;
					
				if (checkLimits) {
					res = checkResult(ProjectVerificator.checkThermalBridge(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkMaxUSurrounding(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkMaxUWindow(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkMaxGWindow(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkNICLimit(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkNVCLimit(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkNtcLimit(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkClasseLimit(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkVentilationResult(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkErenMinimalValue(frac), sm_node);
					par_error += res[0];
					par_warning += res[1];
				}
				//Check a fração for RECS
				res = checkResult(ProjectVerificator.isRECSEnergyNeedsNull(frac), sm_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.isRECSVentilationNull(frac), sm_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkRECSIEEsLimit(frac), sm_node);
				par_error += res[0];
				par_warning += res[1];

				// The count suffix can only be added after all checks in the group have run. For
				// example, 2 errors and 1 warning give "Limites regulamentares - Foram encontrados
				// 2 erros e 1 avisos".
				String str_base = " - Foram encontrados " + par_error + " erros e " +
						par_warning + " avisos";
				
				//Add the string
				sm_node.setText(sm_node.getText(0) + str_base);
				
				//add the values to the total 
				total_errors += par_error;
				total_warnings += par_warning;
				//clean for further verifications
				par_error = 0;
				par_warning = 0;
				
				//add the geometric lims node
				TreeItem gd_node = new TreeItem(m_node, SWT.NONE);
				gd_node.setText("Dados geométricos");
				//verify discounts
				res = checkResult(ProjectVerificator.checkDiscountWindowNumber(frac), gd_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkDiscountSurroundingNumber(frac), gd_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkWindowDiscount(frac), gd_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkSurroundingDiscount(frac), gd_node);
				par_error += res[0];
				par_warning += res[1];
				//verify others
				res = checkResult(ProjectVerificator.checkWindowsExists(frac), gd_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkVerticalSurroundingsExists(frac), gd_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkLinearThermalBridgeExists(frac), gd_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkThermalBridgeExists(frac), gd_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkNHPlaceExists(frac), gd_node);
				par_error += res[0];
				par_warning += res[1];
				
				str_base = " - Foram encontrados " + par_error + " erros e " +
						par_warning + " avisos";
				
				//Add the string
				gd_node.setText(gd_node.getText(0) + str_base);
				
				//add the values to the total 
				total_errors += par_error;
				total_warnings += par_warning;
				//clean for further verifications
				par_error = 0;
				par_warning = 0;

				//add the description node
				TreeItem des_node = new TreeItem(m_node, SWT.NONE);
				des_node.setText("Descrições e dados técnicos");
				res = checkResult(ProjectVerificator.checkTechnicSystemsDescriptionExists(frac), des_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkPhotovoltaicSystemsSupplyLimit(frac), des_node);
				par_error += res[0];
				par_warning += res[1];

				// Checks on the unit's own descriptions, improvements and identifier are skipped
				// for an improvement-measure unit.
				if (!frac.isImprovementMeasure()) {
					res = checkResult(ProjectVerificator.checkImprovementsExists(frac), des_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkFinalImprovementExists(frac), des_node);
					par_error += res[0];
					par_warning += res[1];

					res = checkResult(ProjectVerificator.checkFractionDescriptionExists(frac), des_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkFractionConclusionExists(frac), des_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkFractionNotesExists(frac), des_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkFractionSolutionResumeExists(frac), des_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.checkVentilationDescriptionExists(frac), des_node);
					par_error += res[0];
					par_warning += res[1];
					res = checkResult(ProjectVerificator.isIdDpceValid(frac), des_node);
					par_error += res[0];
					par_warning += res[1];
				}
				//owner and technician data
				res = checkResult(ProjectVerificator.checkOwnerData(project), des_node);
				par_error += res[0];
				par_warning += res[1];
				res = checkResult(ProjectVerificator.checkTechnicianData(project), des_node);
				par_error += res[0];
				par_warning += res[1];
				//check the building description
				res = checkResult(ProjectVerificator.checkBuildingDescriptionExists(project), des_node);
				par_error += res[0];
				par_warning += res[1];
				//set the node string
				str_base = " - Foram encontrados " + par_error + " erros e " +
						par_warning + " avisos";
				//Add the string
				des_node.setText(des_node.getText(0) + str_base);
				
				//add the values to the total 
				total_errors += par_error;
				total_warnings += par_warning;
				
				//set the total node string
				str_base = " - Foram encontrados " + total_errors + " erros e " +
						total_warnings + " avisos";
				// The unit node is made bold and gets the sum of its three groups' counts, so the
				// top level shows each unit's overall result.
				m_node.setFont(fontBold);
				m_node.setText(m_node.getText(0) + str_base);
			}
		}
	}
	
	/**
	 * Adds one child item under the given node for each entry in result. ERROR entries are red and
	 * counted as errors, WARNING entries are dark yellow and counted as warnings, and any other
	 * type is dark blue and not counted. It returns {errors, warnings}. An empty list adds no
	 * items and returns {0, 0}.
	 */
	private int[] checkResult(List<ProjectVerificator.PVerificationResult> result, TreeItem des_node) {
		int nerrors=0;
		int nwarnings=0;
		Display d = Display.getDefault();

		for (ProjectVerificator.PVerificationResult error : result) {
			String str = error.mMesssage;
			int typ = error.mResult;
			// Long messages are wrapped at 80 characters. The MeasureItem handler then gives the
			// row enough height for every wrapped line.
			str = breakLongString(str, 80);
			
			TreeItem item = new TreeItem(des_node, SWT.NONE);
			item.setText(0, str);
			//result type: 1 = error, 2 = warning
			if (typ == ProjectVerificator.ERROR) {
				item.setForeground(d.getSystemColor(mRrb));
				nerrors++;
			}
			else if (typ == ProjectVerificator.WARNING) {
				item.setForeground(d.getSystemColor(mYb));
				nwarnings++;
			}
			else {
				item.setForeground(d.getSystemColor(mBl));
			}
			
		}
		
		return new int[] {nerrors, nwarnings};
	}
	
	/**
	 * Splits str into lines of at most number characters and joins them with "\n". A string
	 * shorter than number, or exactly that long, comes back unchanged, because the loop needs a
	 * length greater than number.
	 */
	private String breakLongString(String str, int number) {
		List<String> lines = new ArrayList<String>();
		if (str.length() < number)
			return str;
		String temp_line = new String(str);
		//Break the string in lines
		while (temp_line.length() > number) {
			// Each pass looks only at the first number characters of what remains, to find a break
			// point within that window.
			String tline = temp_line.substring(0, number);
			//find last space
			int index = tline.lastIndexOf(" ");
			// A break at a space is used only when the space is at position 60 or later. Otherwise
			// the line is cut hard at number, which keeps lines from becoming very short. For
			// example, with number 80, a space at 30 gives a hard cut at 80, but a space at 70
			// gives a 70-character line.
			if (index == -1 || index < 60)
				index = number;
			lines.add(temp_line.substring(0, index));
			//skip the space only when breaking at one
			temp_line = temp_line.substring(index == number ? index : index + 1);
		}
		// Whatever remains after the loop, at most number characters long, becomes the last line.
		lines.add(temp_line);
		
		//Create the output string
		String out_str = "";
		boolean first = true;
		// The join puts "\n" only between lines, so the result has no leading or trailing newline.
		for (String line : lines) {
			if (!first)
				out_str += "\n";
			else
				first = false;
			out_str += line;
		}
		
		return out_str;
	}
}
