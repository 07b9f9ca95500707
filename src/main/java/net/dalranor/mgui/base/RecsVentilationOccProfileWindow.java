/*
 * Shows a modal SWT dialog listing each area element of the current unit as a table row: name,
 * occupants, an occupant count derived for one day and hour, and 24 hourly usage values for one
 * day. open() builds the widgets with createContents, shows the shell, then calls setUp, which
 * installs the providers, reads the day and hour indices from the unit's RECS data into fields and
 * sets the table input. The label provider reads those fields, together with recsdata, each time a
 * cell is drawn, so they must be set before the input is. Cells are chosen by column header text,
 * so each header string has to match a case label in the provider's switch.
 */
package net.dalranor.mgui.base;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.utils.DMath;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Builds its own Shell in open() and runs a local event loop, so open() returns only once that
 * shell is disposed.
 */
public class RecsVentilationOccProfileWindow extends Dialog {

	/**
	 * Stays null until setUp runs; the label provider dereferences it for every principal-space
	 * row, so rows must not be drawn before setUp assigns it.
	 */
	private UnitRecsData recsdata = null;
	
	/**
	 * Day and hour used for the "Ocp. M.P." column; these defaults of 1 are replaced in setUp by
	 * the two entries of getMaxDayHourPrescriptiveFlow.
	 */
	private int pm_day = 1;
	private int pm_hour = 1;
	/**
	 * Day whose usage values fill the 24 hourly columns; replaced in setUp by
	 * getDayWithMaxAccmOccupation.
	 */
	private int am_day = 1;
	
	/**
	 * Value handed back by open() after the shell is disposed.
	 */
	private Object result;
	private Shell shell;
	/**
	 * Viewer whose column header texts double as the keys the label provider switches on.
	 */
	private TableViewer table;
	
	/**
	 * Only sets the dialog title; no widgets exist until open() calls createContents.
	 */
	public RecsVentilationOccProfileWindow(Shell parent) {
		super(parent);
		setText("Perfis de ocupação para a ventilação");
	}
	
	/**
	 * Order matters: createContents must run before setUp, because setUp uses the table and shell
	 * it creates. Any exception thrown while dispatching an event is passed to sendCrashError and
	 * the loop keeps running, so one failing event does not close the dialog.
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open; the minimum size stops it being shrunk below 480 by 480 pixels.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setMinimumSize(new Point(480, 480));
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setText(getText());
		// Initial size only; setUp later calls GUIAux.packWindow on this shell after the columns
		// are sized.
		shell.setSize(1194, 480);
		shell.setLayout(new GridLayout(1, false));
		// The explanation is split across two labels because labels created with SWT.NONE do not
		// wrap text.
		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setText("O quadro seguinte mostra o perfil de ocupação para o método analítico e o número de ocupantes para o método prescritivo que est\u00e3o a ser utilizados para a");
		lblNewLabel.setFont(font);
		Label lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setText("obtenção dos valores máximos dos caudais para o conjunto de todos os espaços. Os valores correspondem à combinação de perfis que provocam o maior caudal.");
		lblNewLabel_1.setFont(font);
		
		// FULL_SELECTION highlights the whole row rather than only the first cell.
		table = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.getTable().setLinesVisible(true);
		table.getTable().setHeaderVisible(true);
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.getTable().setFont(font);
		
		// Header "Espaço" is matched literally in the label provider; renaming it without changing
		// the case there leaves the column empty.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setToolTipText("Designação do espaço");
		tblclmnNewColumn.setWidth(100);
		tblclmnNewColumn.setText("Espaço");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setToolTipText("Número máximo de ocupantes definido");
		tblclmnNewColumn_1.setAlignment(SWT.CENTER);
		tblclmnNewColumn_1.setWidth(100);
		tblclmnNewColumn_1.setText("Ocup.");
		
		// Header "Ocp. M.P." selects the branch that computes occupants for pm_day and pm_hour and
		// tints the cell.
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_2 = tableViewerColumn_2.getColumn();
		tblclmnNewColumn_2.setToolTipText("Número de ocupantes para o método prescritivo (situação da pior hora de utilização para o conjunto dos espa\u00e7os)");
		tblclmnNewColumn_2.setAlignment(SWT.CENTER);
		tblclmnNewColumn_2.setWidth(100);
		tblclmnNewColumn_2.setText("Ocp. M.P.");
		
		// The 24 hourly columns are headed "1" to "24"; the label provider maps header n to
		// hourUsage[n - 1], so header "13" shows hourUsage[12], the 12-13 hour slot of am_day.
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_3 = tableViewerColumn_3.getColumn();
		tblclmnNewColumn_3.setToolTipText("Utilização das 0-1 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_3.setAlignment(SWT.CENTER);
		// The width of 30 is only a starting value; updateTableColumnsSize packs every column to
		// its content once the input is set.
		tblclmnNewColumn_3.setWidth(30);
		tblclmnNewColumn_3.setText("1");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn_4.getColumn();
		tableColumn.setToolTipText("Utilização das 1-2 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tableColumn.setAlignment(SWT.CENTER);
		tableColumn.setWidth(30);
		tableColumn.setText("2");
		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_4 = tableViewerColumn_5.getColumn();
		tblclmnNewColumn_4.setToolTipText("Utilização das 2-3 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_4.setAlignment(SWT.CENTER);
		tblclmnNewColumn_4.setWidth(30);
		tblclmnNewColumn_4.setText("3");
		
		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_5 = tableViewerColumn_6.getColumn();
		tblclmnNewColumn_5.setToolTipText("Utilização das 3-4 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_5.setAlignment(SWT.CENTER);
		tblclmnNewColumn_5.setWidth(30);
		tblclmnNewColumn_5.setText("4");
		
		TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_6 = tableViewerColumn_7.getColumn();
		tblclmnNewColumn_6.setToolTipText("Utilização das 4-5 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_6.setAlignment(SWT.CENTER);
		tblclmnNewColumn_6.setWidth(30);
		tblclmnNewColumn_6.setText("5");
		
		TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_7 = tableViewerColumn_8.getColumn();
		tblclmnNewColumn_7.setToolTipText("Utilização das 5-6 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_7.setAlignment(SWT.CENTER);
		tblclmnNewColumn_7.setWidth(30);
		tblclmnNewColumn_7.setText("6");
		
		TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_8 = tableViewerColumn_9.getColumn();
		tblclmnNewColumn_8.setToolTipText("Utilização das 6-7 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_8.setAlignment(SWT.CENTER);
		tblclmnNewColumn_8.setWidth(30);
		tblclmnNewColumn_8.setText("7");
		
		TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_9 = tableViewerColumn_10.getColumn();
		tblclmnNewColumn_9.setToolTipText("Utilização das 7-8 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_9.setAlignment(SWT.CENTER);
		tblclmnNewColumn_9.setWidth(30);
		tblclmnNewColumn_9.setText("8");
		
		TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_10 = tableViewerColumn_11.getColumn();
		tblclmnNewColumn_10.setToolTipText("Utilização das 8-9 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_10.setAlignment(SWT.CENTER);
		tblclmnNewColumn_10.setWidth(30);
		tblclmnNewColumn_10.setText("9");
		
		TableViewerColumn tableViewerColumn_12 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_11 = tableViewerColumn_12.getColumn();
		tblclmnNewColumn_11.setToolTipText("Utilização das 9-10 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_11.setAlignment(SWT.CENTER);
		tblclmnNewColumn_11.setWidth(30);
		tblclmnNewColumn_11.setText("10");
		
		TableViewerColumn tableViewerColumn_13 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_12 = tableViewerColumn_13.getColumn();
		tblclmnNewColumn_12.setToolTipText("Utilização das 10-11 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_12.setAlignment(SWT.CENTER);
		tblclmnNewColumn_12.setWidth(30);
		tblclmnNewColumn_12.setText("11");
		
		TableViewerColumn tableViewerColumn_14 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_13 = tableViewerColumn_14.getColumn();
		tblclmnNewColumn_13.setToolTipText("Utilização das 11-12 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_13.setAlignment(SWT.CENTER);
		tblclmnNewColumn_13.setWidth(30);
		tblclmnNewColumn_13.setText("12");
		
		TableViewerColumn tableViewerColumn_15 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_14 = tableViewerColumn_15.getColumn();
		tblclmnNewColumn_14.setToolTipText("Utilização das 12-13 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_14.setAlignment(SWT.CENTER);
		tblclmnNewColumn_14.setWidth(30);
		tblclmnNewColumn_14.setText("13");
		
		TableViewerColumn tableViewerColumn_16 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_15 = tableViewerColumn_16.getColumn();
		tblclmnNewColumn_15.setToolTipText("Utilização das 13-14 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_15.setAlignment(SWT.CENTER);
		tblclmnNewColumn_15.setWidth(30);
		tblclmnNewColumn_15.setText("14");
		
		TableViewerColumn tableViewerColumn_17 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_16 = tableViewerColumn_17.getColumn();
		tblclmnNewColumn_16.setToolTipText("Utilização das 14-15 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_16.setAlignment(SWT.CENTER);
		tblclmnNewColumn_16.setWidth(30);
		tblclmnNewColumn_16.setText("15");
		
		TableViewerColumn tableViewerColumn_18 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_17 = tableViewerColumn_18.getColumn();
		tblclmnNewColumn_17.setToolTipText("Utilização das 15-16 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_17.setAlignment(SWT.CENTER);
		tblclmnNewColumn_17.setWidth(30);
		tblclmnNewColumn_17.setText("16");
		
		TableViewerColumn tableViewerColumn_19 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_18 = tableViewerColumn_19.getColumn();
		tblclmnNewColumn_18.setToolTipText("Utilização das 16-17 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_18.setAlignment(SWT.CENTER);
		tblclmnNewColumn_18.setWidth(30);
		tblclmnNewColumn_18.setText("17");
		
		TableViewerColumn tableViewerColumn_20 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_19 = tableViewerColumn_20.getColumn();
		tblclmnNewColumn_19.setToolTipText("Utilização das 17-18 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_19.setAlignment(SWT.CENTER);
		tblclmnNewColumn_19.setWidth(30);
		tblclmnNewColumn_19.setText("18");
		
		TableViewerColumn tableViewerColumn_21 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_20 = tableViewerColumn_21.getColumn();
		tblclmnNewColumn_20.setToolTipText("Utilização das 18-19 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_20.setAlignment(SWT.CENTER);
		tblclmnNewColumn_20.setWidth(30);
		tblclmnNewColumn_20.setText("19");
		
		TableViewerColumn tableViewerColumn_22 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_21 = tableViewerColumn_22.getColumn();
		tblclmnNewColumn_21.setToolTipText("Utilização das 19-20 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_21.setAlignment(SWT.CENTER);
		tblclmnNewColumn_21.setWidth(30);
		tblclmnNewColumn_21.setText("20");
		
		TableViewerColumn tableViewerColumn_23 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_22 = tableViewerColumn_23.getColumn();
		tblclmnNewColumn_22.setToolTipText("Utilização das 20-21 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_22.setAlignment(SWT.CENTER);
		tblclmnNewColumn_22.setWidth(30);
		tblclmnNewColumn_22.setText("21");
		
		TableViewerColumn tableViewerColumn_24 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_23 = tableViewerColumn_24.getColumn();
		tblclmnNewColumn_23.setToolTipText("Utilização das 21-22 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_23.setAlignment(SWT.CENTER);
		tblclmnNewColumn_23.setWidth(30);
		tblclmnNewColumn_23.setText("22");
		
		TableViewerColumn tableViewerColumn_25 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_24 = tableViewerColumn_25.getColumn();
		tblclmnNewColumn_24.setToolTipText("Utilização das 22-23 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_24.setAlignment(SWT.CENTER);
		tblclmnNewColumn_24.setWidth(30);
		tblclmnNewColumn_24.setText("23");
		
		TableViewerColumn tableViewerColumn_26 = new TableViewerColumn(table, SWT.NONE);
		TableColumn tblclmnNewColumn_25 = tableViewerColumn_26.getColumn();
		tblclmnNewColumn_25.setToolTipText("Utilização das 23-24 horas para o método analítico (situação para o pior dia de utilização do conjunto dos espaços)");
		tblclmnNewColumn_25.setAlignment(SWT.CENTER);
		tblclmnNewColumn_25.setWidth(30);
		tblclmnNewColumn_25.setText("24");
		
		// Right-aligned container with zero margins, so the close button sits flush with the
		// table's right edge.
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		Button closeBtn = new Button(composite, SWT.NONE);
		// Selecting the button closes the shell, which disposes it and ends the loop in open().
		closeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				closeBtnClicked();
			}
		});
		GridData gd_closeBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_closeBtn.widthHint = 100;
		closeBtn.setLayoutData(gd_closeBtn);
		closeBtn.setText("Fechar");
		closeBtn.setFont(font);
	}
	
	/**
	 * Providers are installed first, then recsdata, pm_day, pm_hour and am_day are filled, and
	 * only then is the input set, because setInput makes the viewer call the label provider, which
	 * reads all four. getCurrentUnit's result is dereferenced without a check, and element 0 of
	 * the returned array is taken as the day and element 1 as the hour.
	 */
	private void setUp() {
		setLabelProvider();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		recsdata = unit.getRecsData();
		int[] dayHour = recsdata.getMaxDayHourPrescriptiveFlow();
		pm_day = dayHour[0];
		pm_hour = dayHour[1];
		am_day = recsdata.getDayWithMaxAccmOccupation();
		// The content provider casts its input to List, so the area elements must be passed as a
		// List.
		table.setInput(unit.getUnitSize().getAreaElements());
		// Columns are sized after setInput so that pack() measures the cell text now present, not
		// only the headers.
		updateTableColumnsSize();
		GUIAux.packWindow(shell);
	}
	
	/**
	 * Turning redraw off while packing avoids repainting the table once per column. Each pack()
	 * has its own try so a failure on one column is reported and the remaining columns are still
	 * sized; any column narrower than 20 pixels after packing is widened to 20 so it stays
	 * visible.
	 */
	private void updateTableColumnsSize() {
		try {
			table.getTable().setRedraw(false);
			for (TableColumn tc : table.getTable().getColumns()) {
				try {
					tc.pack();
				} catch (Exception e) {
					Globals.coreWorker.sendCrashError(e, true);
				}
				if (tc.getWidth() < 20) {
					tc.setWidth(20);
				}
			}
			table.getTable().setRedraw(true);
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	/**
	 * shell.close() disposes the shell, which makes the isDisposed check in open() end its loop.
	 */
	private void closeBtnClicked() {
		shell.close();
	}
	
	/**
	 * Rounds the usage value to zero decimals with DMath.roundf, casts it to int and shows it with
	 * a percent sign. Only a positive result is printed: a value that rounds to 50 gives "50%",
	 * while one that rounds to 0 or below gives "-".
	 */
	private String getStringFromVal(double val) {
		int ival = (int)DMath.roundf(val, 0);
		String str = "-";
		if (ival > 0) {
			str = Integer.toString(ival) + "%";
		}
		return str;
	}
	
	/**
	 * Both providers are anonymous classes that read the dialog's fields directly, so they see
	 * whatever values setUp has stored at drawing time.
	 */
	private void setLabelProvider() {
		table.setLabelProvider(new StyledCellLabelProvider() {
			// Created lazily on the first principal-space cell and released in dispose(); an SWT
			// Color holds a system resource, so it must be disposed explicitly.
			private Color back_nch = null;

			@Override
			public void update(ViewerCell cell) {
				// Each element is cast to AreaElement; the content provider supplies the items of
				// the input list unchanged, so any other type in that list would fail here.
				AreaElement element = (AreaElement)cell.getElement();
				int index = cell.getColumnIndex();
				// Rows for elements that are not principal spaces receive no text or colour at all
				// and stay blank.
				if (!element.isPrincipalSpace()) {
					return;
				}
				if (back_nch == null) {
					back_nch = new Color(shell.getDisplay(), 255, 248, 220);
				}
				// The column is identified by its header text, not by index, so columns may be
				// reordered freely as long as each header still matches a case below.
				TableColumn tcol = table.getTable().getColumn(index);
				String header = tcol.getText();
				// The profile and its day data for am_day are looked up for every cell of the row,
				// including the name and occupant columns that do not use them.
				UsageProfile profile = recsdata.getProfile(element.getOccProfile());
				UsageProfile.DayUsage ddata = RECSAuxCalc.getDayData(am_day, profile);
				// Cleared first so that a header with no matching case leaves the cell empty.
				cell.setText("");
				switch (header) {
				case "Espaço":
					cell.setText(element.getName());
					break;
				case "Ocup.":
					cell.setText(Integer.toString(element.getOccupants()));
					break;
				case "Ocp. M.P.":
					// The hour usage is treated as a percentage of the element's occupants, hence
					// the division by 100.0.
					double husage = RECSAuxCalc.getHourUsage(pm_day, pm_hour, profile);
					double occ = husage / 100.0 * element.getOccupants();
					// round the occupant count up, ignoring fractions below 0.01
					int occ_i = (int)occ;
					// Example: usage 75 with 10 occupants gives occ 7.5, occ_i starts at 7,
					// roundf(7.5, 2) is 7.5 > 7, so 8 is shown; usage 70.04 gives occ 7.004, which
					// rounds to 7.00, so 7 is shown.
					if (DMath.roundf(occ, 2) > occ_i) {
						occ_i++;
					}
					cell.setText(Integer.toString(occ_i));
					// Tints only this column, marking the one figure computed for a single day and
					// hour.
					cell.setBackground(back_nch);
					break;
				// Each hourly case reads index header minus one from the am_day data; hourUsage
				// must therefore hold at least 24 entries.
				case "1":
					cell.setText(getStringFromVal(ddata.hourUsage[0]));
					break;
				case "2":
					cell.setText(getStringFromVal(ddata.hourUsage[1]));
					break;
				case "3":
					cell.setText(getStringFromVal(ddata.hourUsage[2]));
					break;
				case "4":
					cell.setText(getStringFromVal(ddata.hourUsage[3]));
					break;
				case "5":
					cell.setText(getStringFromVal(ddata.hourUsage[4]));
					break;
				case "6":
					cell.setText(getStringFromVal(ddata.hourUsage[5]));
					break;
				case "7":
					cell.setText(getStringFromVal(ddata.hourUsage[6]));
					break;
				case "8":
					cell.setText(getStringFromVal(ddata.hourUsage[7]));
					break;
				case "9":
					cell.setText(getStringFromVal(ddata.hourUsage[8]));
					break;
				case "10":
					cell.setText(getStringFromVal(ddata.hourUsage[9]));
					break;
				case "11":
					cell.setText(getStringFromVal(ddata.hourUsage[10]));
					break;
				case "12":
					cell.setText(getStringFromVal(ddata.hourUsage[11]));
					break;
				case "13":
					cell.setText(getStringFromVal(ddata.hourUsage[12]));
					break;
				case "14":
					cell.setText(getStringFromVal(ddata.hourUsage[13]));
					break;
				case "15":
					cell.setText(getStringFromVal(ddata.hourUsage[14]));
					break;
				case "16":
					cell.setText(getStringFromVal(ddata.hourUsage[15]));
					break;
				case "17":
					cell.setText(getStringFromVal(ddata.hourUsage[16]));
					break;
				case "18":
					cell.setText(getStringFromVal(ddata.hourUsage[17]));
					break;
				case "19":
					cell.setText(getStringFromVal(ddata.hourUsage[18]));
					break;
				case "20":
					cell.setText(getStringFromVal(ddata.hourUsage[19]));
					break;
				case "21":
					cell.setText(getStringFromVal(ddata.hourUsage[20]));
					break;
				case "22":
					cell.setText(getStringFromVal(ddata.hourUsage[21]));
					break;
				case "23":
					cell.setText(getStringFromVal(ddata.hourUsage[22]));
					break;
				case "24":
					cell.setText(getStringFromVal(ddata.hourUsage[23]));
					break;
				// Reached only by a header not listed above, leaving the cell empty from the
				// earlier setText("").
				default:
					break;
				}
			}

			// Registration is ignored here, so nothing is notified through this provider when
			// labels change.
			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			// Called by the viewer when the provider is replaced or the table is disposed; the
			// field is nulled so that a later update would create a fresh colour instead of using
			// a disposed one.
			@Override
			public void dispose() {
				if (back_nch != null) {
					back_nch.dispose();
					back_nch = null;
				}
			}

			// Returning false means no element property change is treated as affecting a label, so
			// a row is redrawn only on refresh or a new input.
			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}});
		
		// Turns the List given to setInput into an array; each item becomes one row in list order,
		// and a non-List input would throw ClassCastException.
		table.setContentProvider(new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object input) {
				return ((List<?>)input).toArray();
			}

			// Holds no resources of its own, so there is nothing to release.
			@Override
			public void dispose() {
			}

			// No reaction is needed, because getElements reads the new input again on each
			// setInput.
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}});
	}
	
	
}
