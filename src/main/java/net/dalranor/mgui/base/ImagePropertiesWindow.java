/*
 * Runs a modal SWT dialog that edits the images attached to the current project unit, in report
 * order: the file path, the caption, the width percentage and a rotation for each one. open builds
 * the widgets, then setUp loads rows from the unit variables IMAGE_PATH_n, IMAGE_CAP_n and
 * IMAGE_SZ_n into imageLst, then events are dispatched until the shell is disposed. imageLst is
 * the table's input and the state every handler shares. After a row is added, moved or removed,
 * updateImagesIndex renumbers the rows and tableValuesChanged refreshes the table and the total
 * size. Accept writes pending rotations back into the image files and returns the list; cancel
 * returns null.
 */
package net.dalranor.mgui.base;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.EUserException;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class ImagePropertiesWindow extends Dialog {

	/**
	 * These labels are matched by string equality in applyBtnClicked to choose the target pixel
	 * size, so a label changed here must be changed there as well.
	 */
	private final String size7 = "1200x900 (4:3)";
	private final String size6 = "1024x768 (4:3)";
	private final String size5 = "800x600 (4:3)";
	private final String size4 = "640x480 (4:3)";
	private final String size3 = "320x240 (4:3)";
	private final String size2 = "1280x720 (16:9)";
	private final String size1 = "640x360 (16:9)";
	private final String size0 = "320x180 (16:9)";

	/**
	 * Stays null unless accept runs, so closing the window from its title bar returns null just
	 * like cancel. After accept it is the same list object as imageLst.
	 */
	private List<ImagePropertiesWindowElm> result;
	private Shell shell;
	private Label lblLarguraem;
	private TableViewer table;

	/**
	 * One table row. elmIndex is the row's position in imageLst, shown 1-based in column 0. The
	 * move and delete handlers parse that number back to find the element. size is the file size
	 * in whole kB, and rotateTo is one of 0, -90, 90 or 180.
	 */
	public class ImagePropertiesWindowElm {

		private int elmIndex = 0;
		public String path = "";
		public String captation = "";
		public int perc = 50;

		// image information and editing state
		private boolean imageExists = true;
		/**
		 * Filled from AddonsKernel.getImageInfo. If that call reports a negative size, imageExists
		 * becomes false and width, height and size stay 0.
		 */
		private int width = 0;
		private int height = 0;
		private int rotateTo = 0;
		private int size = 0;
	}

	/**
	 * The list shown by the table, with its order being the report order. The table reads it live,
	 * so any change to it only appears after table.refresh().
	 */
	private List<ImagePropertiesWindowElm> imageLst = new ArrayList<ImagePropertiesWindowElm>();
	private Label imageLbl;
	private Combo imgSizeCombo;
	private Label sizeLbl;
	private Label totalSizeLbl;
	private Button legendEqualsNameCheck;

	public ImagePropertiesWindow(Shell parent) {
		super(parent);
		setText("Imagem do relatório de peritagem");
	}

	/**
	 * Blocks until the shell is disposed. A NullPointerException thrown while dispatching is
	 * reported through sendCrashError and the loop keeps running, so the dialog stays open.
	 */
	public List<ImagePropertiesWindowElm> open(int index) {

		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// setUp must follow createContents because it fills imgSizeCombo, the table and
		// legendEqualsNameCheck, which exist only after createContents.
		setUp();

		// main loop
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}

		return result;
	}

	private void createContents() {

		// The shell is a 3-column grid. The table takes column 1 across 4 rows, and the remaining
		// controls fill the other cells in the order they are created below, so reordering this
		// code moves the widgets. The empty Labels act only as cell fillers.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		Font smallItalic = Globals.coreWorker.smallItalicFont;
		shell.setFont(font);
		shell.setSize(805, 312);
		shell.setText("Imagens do relatório de peritagem");
		shell.setLayout(new GridLayout(3, false));

		table = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Table tab = table.getTable();
		tab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 4));
		tab.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				itemSelected();
			}
		});
		tab.setHeaderVisible(true);
		tab.setLinesVisible(true);
		table.getTable().setFont(font);

		TableViewerColumn tblclmnN = new TableViewerColumn(table, SWT.CENTER);
		tblclmnN.getColumn().setWidth(27);
		tblclmnN.getColumn().setText("Nº");

		TableViewerColumn tblclmnLocalizao = new TableViewerColumn(table, SWT.LEFT);
		tblclmnLocalizao.getColumn().setWidth(100);
		tblclmnLocalizao.getColumn().setText("Localização");

		TableViewerColumn tblclmnLegenda = new TableViewerColumn(table, SWT.CENTER);
		tblclmnLegenda.getColumn().setWidth(150);
		tblclmnLegenda.getColumn().setText("Legenda");

		TableViewerColumn tblclmnLargura = new TableViewerColumn(table, SWT.CENTER);
		tblclmnLargura.getColumn().setWidth(75);
		tblclmnLargura.getColumn().setText("Largura (%)");

		TableViewerColumn tblclmnRodar = new TableViewerColumn(table, SWT.CENTER);
		tblclmnRodar.getColumn().setWidth(75);
		tblclmnRodar.getColumn().setText("Rodar (º)");

		TableViewerColumn tblclmnNewColumn = new TableViewerColumn(table, SWT.CENTER);
		tblclmnNewColumn.getColumn().setText("Tamanho (kB)");
		tblclmnNewColumn.getColumn().setWidth(90);

		// The input must be a List of ImagePropertiesWindowElm; setUp passes imageLst itself.
		// Because of that, a refresh reflects any change made to the list in place.
		table.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((List<ImagePropertiesWindowElm>) input).toArray();
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});

		table.setLabelProvider(new ITableLabelProvider() {

			@Override
			public String getColumnText(Object element, int index) {
				ImagePropertiesWindowElm row = (ImagePropertiesWindowElm) element;

				// The column indexes match the headers created above. Column 0 adds 1 to elmIndex,
				// and the handlers that read this text subtract 1 again.
				switch (index) {
				case 0:
					return Integer.toString(row.elmIndex + 1);
				case 1:
					return row.path;
				case 2:
					return row.captation;
				case 3:
					return Integer.toString(row.perc);
				case 4:
					return Integer.toString(row.rotateTo);
				case 5:
					return Integer.toString(row.size);
				}

				return null;
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
		});

		// The column properties "0".."5" set here are the strings the cell modifier compares
		// against. The editor array below is indexed by column, so only the caption (2), width (3)
		// and rotation (4) columns can be edited, even though canModify always returns true.
		attachCellEditors(table, table.getTable());

		// The order of the combo items defines the index mapping used in getValue and modify: 0 is
		// 0º, 1 is -90º, 2 is 90º and 3 is 180º.
		table.setCellEditors(new CellEditor[] { null, null, new TextCellEditor(tab), new TextCellEditor(tab),
				new ComboBoxCellEditor(tab, new String[] { "0 º", "-90 º", "90 º", "180 º" }, SWT.READ_ONLY), null });

		// area used to draw the image preview
		imageLbl = new Label(shell, SWT.CENTER | SWT.HORIZONTAL);
		// The label grows with the window. Its bounds at selection time are the box that
		// itemSelected scales the preview into.
		GridData gd_imageLbl = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_imageLbl.heightHint = 105;
		gd_imageLbl.widthHint = 120;
		imageLbl.setLayoutData(gd_imageLbl);

		sizeLbl = new Label(shell, SWT.NONE);
		sizeLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		sizeLbl.setAlignment(SWT.RIGHT);
		sizeLbl.setText("LxH px");
		sizeLbl.setFont(font);

		new Label(shell, SWT.NONE);

		Label lblAlterarDimenses = new Label(shell, SWT.NONE);
		lblAlterarDimenses.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblAlterarDimenses.setText("Alterar dimensões");
		lblAlterarDimenses.setFont(font);

		imgSizeCombo = new Combo(shell, SWT.NONE);
		imgSizeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		imgSizeCombo.setFont(font);

		// A plain Label with an icon acts as the button here, so it reacts to mouseDown rather
		// than to selection events.
		Label applyBtn = new Label(shell, SWT.NONE);
		applyBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				applyBtnClicked();
			}
		});
		applyBtn.setImage(SWTResourceManager.getImage(ImagePropertiesWindow.class, "/apply.png"));
		applyBtn.setFont(font);
		applyBtn.setAlignment(SWT.CENTER);

		legendEqualsNameCheck = new Button(shell, SWT.CHECK);
		legendEqualsNameCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendEqualsNameChecked();
			}
		});

		legendEqualsNameCheck.setText("Por defeito a legenda da imagem é igual ao nome do ficheiro");
		legendEqualsNameCheck.setFont(font);

		Button deleteSubtitleBtn = new Button(shell, SWT.NONE);
		deleteSubtitleBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteSubtitleBtnClicked();
			}
		});
		deleteSubtitleBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		deleteSubtitleBtn.setText("Eliminar legendas");
		deleteSubtitleBtn.setFont(font);

		new Label(shell, SWT.NONE);

		// buttons panel
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		GridLayout gl_composite = new GridLayout(6, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);

		Label moveUpBtn = new Label(composite, SWT.NONE);
		moveUpBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				moveUpBtnClicked();
			}
		});
		moveUpBtn.setImage(SWTResourceManager.getImage(ImagePropertiesWindow.class, "/navigate_up_icon_24.png"));
		moveUpBtn.setFont(font);

		Label moveDwnBtn = new Label(composite, SWT.NONE);
		moveDwnBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				moveDwnBtnClicked();
			}
		});
		moveDwnBtn.setImage(SWTResourceManager.getImage(ImagePropertiesWindow.class, "/navigate_down_icon_24.png"));
		moveDwnBtn.setFont(font);

		Label openBtn = new Label(composite, SWT.NONE);
		openBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				openBtnClicked();
			}
		});

		openBtn.setImage(SWTResourceManager.getImage(ImagePropertiesWindow.class, "/open_16.png"));
		openBtn.setFont(font);
		openBtn.setAlignment(SWT.CENTER);

		Label delBtn = new Label(composite, SWT.NONE);
		delBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				delBtnClicked();
			}
		});
		delBtn.setAlignment(SWT.CENTER);
		delBtn.setImage(SWTResourceManager.getImage(ImagePropertiesWindow.class, "/delete_16.png"));
		delBtn.setFont(font);

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		GridData gd_lblNewLabel_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1.widthHint = 80;
		lblNewLabel_1.setLayoutData(gd_lblNewLabel_1);

		lblLarguraem = new Label(composite, SWT.NONE);
		lblLarguraem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLarguraem.setText("Nota: Utilize uma largura de 50% ou menos para duas imagens por linha");
		lblLarguraem.setFont(smallItalic);

		// bottom panel
		Composite composite_1 = new Composite(shell, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(4, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));

		Label lblDimensoTotal = new Label(composite_1, SWT.NONE);
		lblDimensoTotal.setText("Tamanho total dos ficheiros : ");
		lblDimensoTotal.setAlignment(SWT.RIGHT);
		lblDimensoTotal.setFont(font);

		totalSizeLbl = new Label(composite_1, SWT.NONE);
		GridData gd_totalSizeLbl = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_totalSizeLbl.widthHint = 180;
		totalSizeLbl.setLayoutData(gd_totalSizeLbl);
		totalSizeLbl.setFont(fontBold);
		totalSizeLbl.setText("0 kB");

		Button cancelBtn = new Button(composite_1, SWT.NONE);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				cancelBtnClicked();
			}
		});
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);

		Button acceptBtn = new Button(composite_1, SWT.NONE);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				acceptBtnClicked();
			}
		});
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);

		GUIAux.packWindow(shell);
	}

	/**
	 * The modifier saves the element passed to getValue in inEditing, and modify writes to that
	 * element instead of using its tableItem argument. This depends on JFace calling getValue when
	 * an edit starts and before modify is called.
	 */
	private void attachCellEditors(TableViewer table, Table tab) {

		table.setColumnProperties(new String[] { "0", "1", "2", "3", "4", "5" });
		table.setCellModifier(new ICellModifier() {

			private ImagePropertiesWindowElm inEditing = null;

			@Override
			public boolean canModify(Object element, String property) {
				return true;
			}

			@Override
			public Object getValue(Object element, String property) {
				ImagePropertiesWindowElm iit = (ImagePropertiesWindowElm) element;
				inEditing = iit;

				if (property.equals("2")) {
					return iit.captation;
				}

				if (property.equals("3")) {
					return Integer.toString(iit.perc);
				}

				// Only column 4 reaches this point, because it is the only other column with an
				// editor. It returns the combo index for rotateTo, and any value other than 0, -90
				// or 90 maps to index 3 (180º).
				if (iit.rotateTo == 0)
					return 0;

				if (iit.rotateTo == -90)
					return 1;

				if (iit.rotateTo == 90)
					return 2;

				return 3;
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {

				if (property.equals("2")) {
					inEditing.captation = (String) nText;
				} else if (property.equals("3")) {
					try {
						int perc = Integer.parseInt((String) nText);

						// A rejected value leaves perc unchanged. For example, "15" or "abc" shows
						// a warning and the previous percentage stays.
						if (perc < 20 || perc > 100) {
							GUIAux.showWarningMessage(shell, "Erro", "O valor deve estar entre 20% e 100%");
						} else {
							inEditing.perc = perc;
						}
					} catch (NumberFormatException ex) {
						GUIAux.showWarningMessage(shell, "Erro", "O valor introduzido não é válido");
					}
				} else if (property.equals("4")) {
					// The combo editor's value is the selected item index, boxed as an Integer.
					// Any index other than 0, 1 or 2 falls through to 180º.
					switch ((int) nText) {
					case 0:
						inEditing.rotateTo = 0;
						break;

					case 1:
						inEditing.rotateTo = -90;
						break;

					case 2:
						inEditing.rotateTo = 90;
						break;

					default:
					case 3:
						inEditing.rotateTo = 180;
						break;
					}
				}

				// Runs after every edit, including rejected ones, so the table always shows the
				// element's current state.
				tableValuesChanged();

			}
		});
	}

	/**
	 * Adds up the kB of every row and shows the total in green, or in red once it passes 1800 kB.
	 * For example, three 700 kB photos give 2100 kB, which turns the total red. It uses
	 * Display.getCurrent, so it has to run on the UI thread.
	 */
	private void tableValuesChanged() {
		table.refresh();

		// check if the total size of files is too big
		int tsize = 0;
		for (ImagePropertiesWindowElm ielm : imageLst) {
			tsize += ielm.size;
		}

		int gColor = SWT.COLOR_DARK_GREEN;
		int rColor = SWT.COLOR_DARK_RED;
		int color = gColor;
		Display display = Display.getCurrent();

		if (tsize > 1800) {
			color = rColor;
		}

		totalSizeLbl.setText(Integer.toString(tsize) + " kB");
		totalSizeLbl.setForeground(display.getSystemColor(color));
	}

	private void cancelBtnClicked() {
		result = null;
		shell.close();
	}

	/**
	 * Moving focus to the shell ends any cell edit still open, so its value is in the list before
	 * the list is read.
	 */
	private void acceptBtnClicked() {
		shell.forceFocus();
		updateImagesIndex();

		for (ImagePropertiesWindowElm ielm : imageLst) {

			// Only rotated rows are touched, and each is overwritten in place as a JPEG. An
			// exception is printed and skipped, so the other images are still processed and the
			// list is still returned.
			if (ielm.rotateTo != 0) {
				try {
					FileInputStream input = new FileInputStream(ielm.path);
					BufferedImage oldImage = ImageIO.read(input);
					input.close();

					int width = oldImage.getWidth();
					int height = oldImage.getHeight();

					// dimensions are only kept when rotating by 180; otherwise swap them
					if (ielm.rotateTo != 180) {
						height = oldImage.getWidth();
						width = oldImage.getHeight();
					}

					BufferedImage newImage = new BufferedImage(width, height, oldImage.getType());

					// draw the original image rotated around the center of the new image
					Graphics2D graphics = (Graphics2D) newImage.getGraphics();
					// The rotation is about the centre of the new canvas. The translate then
					// centres the old image on that point: for 4000x3000 into 3000x4000 it shifts
					// by (-500, 500), which puts the image centre at (1500, 2000), the canvas
					// centre.
					graphics.rotate(Math.toRadians(ielm.rotateTo), newImage.getWidth() / 2, newImage.getHeight() / 2);
					graphics.translate((newImage.getWidth() - oldImage.getWidth()) / 2,
							(newImage.getHeight() - oldImage.getHeight()) / 2);
					graphics.drawImage(oldImage, 0, 0, oldImage.getWidth(), oldImage.getHeight(), null);

					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					// The encoded bytes are buffered in memory first, so the original file is
					// opened for writing only once ImageIO has reported that a JPG writer produced
					// output. A failed encode leaves the file untouched.
					if (ImageIO.write(newImage, "JPG", buffer)) {
						FileOutputStream output = new FileOutputStream(ielm.path);
						buffer.writeTo(output);
						output.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		result = imageLst;
		shell.close();
	}

	/**
	 * Reads IMAGE_PATH_0, IMAGE_PATH_1 and so on, stopping at the first missing index, so an image
	 * stored after a gap is not loaded. The stored width is a double cast to int, so 49.9 becomes
	 * 49.
	 */
	private void setUp() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit != null) {
			int ind = 0;
			String path = unit.getPathVar("IMAGE_PATH_" + ind, null);
			while (path != null) {

				// create the image element to the window
				ImagePropertiesWindowElm winElm = getImageInfo(path);
				winElm.captation = unit.getStringVar("IMAGE_CAP_" + ind);
				winElm.perc = (int) unit.getDoubleVar("IMAGE_SZ_" + ind);

				// add the image to the table
				imageLst.add(winElm);

				// look for the next image
				ind++;
				path = unit.getPathVar("IMAGE_PATH_" + ind, null);
			}
		}

		// Entry 0, "---", is a placeholder. applyBtnClicked refuses to resize while it is the
		// selected text.
		imgSizeCombo.add("---");
		imgSizeCombo.add(size0);
		imgSizeCombo.add(size1);
		imgSizeCombo.add(size2);
		imgSizeCombo.add(size3);
		imgSizeCombo.add(size4);
		imgSizeCombo.add(size5);
		imgSizeCombo.add(size6);
		imgSizeCombo.add(size7);
		imgSizeCombo.select(0);

		updateImagesIndex();
		table.setInput(imageLst);
		tableValuesChanged();

		// The checkbox defaults to checked when there is no unit or the unit has no stored value.
		boolean defaultSubtitle = unit != null ? unit.getBoolVar("SUBTITLE_EQUAL_IMAGE_NAME", true) : true;
		legendEqualsNameCheck.setSelection(defaultSubtitle);
	}

	// reads the file size and dimensions of a given image
	private ImagePropertiesWindowElm getImageInfo(String path) {
		// A fresh element with default caption, width 50 and rotation 0. Callers copy the caption
		// and width over it, or only copy the measured fields.
		ImagePropertiesWindowElm winElm = new ImagePropertiesWindowElm();
		winElm.path = path;

		AddonsKernel.ImagesResponse info = AddonsKernel.getImageInfo(path);

		if (info.size < 0) {
			winElm.imageExists = false;
		} else {
			// The byte count is divided by 1024 and truncated; for example, 1,500,000 bytes is
			// shown as 1464 kB.
			winElm.size = (int) (info.size / 1024);
			winElm.width = info.width;
			winElm.height = info.height;
		}

		return winElm;
	}

	/**
	 * Must run after every change to the order of imageLst, because the move and delete handlers
	 * find elements by the row numbers derived from elmIndex.
	 */
	private void updateImagesIndex() {
		int ind = 0;
		for (ImagePropertiesWindowElm image : imageLst) {
			image.elmIndex = ind;
			ind++;
		}
	}

	private void openBtnClicked() {
		try {
			// The start folder is chosen in this order of priority: the first listed image, then
			// the last used folder if it exists, then the user's home. An existing file path is
			// reduced to its parent folder.
			String base_dir = System.getProperty("user.home");

			// usar o caminho do último ficheiro aberto
			String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED");
			if (lused_path != null) {
				File nfile = new File(lused_path);
				if (nfile.exists()) {
					base_dir = lused_path;
				}
			}

			// prioridade para o caminho das imagens
			// existe uma ou mais imagens na lista
			if (imageLst.size() > 0) {
				ImagePropertiesWindowElm elm = imageLst.get(0);
				base_dir = elm.path;
			}

			// se for ficheiro usar caminho do ficheiro
			try {
				File bdir = new File(base_dir);
				if (bdir.isFile()) {
					base_dir = bdir.getParentFile().getCanonicalPath();
				}
			} catch (IOException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}

			FileDialog fileDialog = new FileDialog(shell, SWT.MULTI);

			fileDialog.setText("Abrir imagem");
			fileDialog.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.JPG;*.JPEG", "*.*" });
			fileDialog.setFilterNames(new String[] { "Ficheiros Jpeg (*.jpg; *.jpeg)", "Todos os ficheiros (*.*)" });
			fileDialog.setFilterPath(base_dir);

			boolean nameEqualsFile = legendEqualsNameCheck.getSelection();

			// open returns null on cancel. With SWT.MULTI, getFileNames returns bare names
			// relative to getFilterPath, which is why each full path is rebuilt below.
			String fileName = fileDialog.open();
			if (fileName != null) {
				boolean big_images = false;

				for (String fname : fileDialog.getFileNames()) {
					File cFile = new File(fileDialog.getFilterPath() + CoreWorker.pathSeparator + fname);

					if (!cFile.isFile()) {
						GUIAux.showWarningMessage(shell, "Erro", "O ficheiro " + fname + " escolhido não é válido");
					} else {

						// check the file size
						long fsize = cFile.length();
						int kb_size = (int) (fsize / 1024);
						// Any file over 280 kB sets the warning flag, which is shown once after
						// all files are added. For example, 300,000 bytes is 292 kB.
						if (kb_size > 280) {
							big_images = true;
						}

						// add the image to a list
						ImagePropertiesWindowElm winelm = getImageInfo(
								fileDialog.getFilterPath() + CoreWorker.pathSeparator + fname);

						// if user option legend as file name
						// remove extension from legend
						if (nameEqualsFile) {
							// Only the last extension is removed, so "a.b.jpg" becomes the caption
							// "a.b". A file with no dot keeps its whole name.
							String name = fname;
							int lind = name.lastIndexOf(".");
							if (lind != -1) {
								name = name.substring(0, lind);
							}

							winelm.captation = name;
						}

						// No duplicate check is made, so choosing a file that is already listed
						// adds a second row for it.
						imageLst.add(winelm);
					}
				}

				// warn the user about big images
				if (big_images) {
					String str_msg = "Existem fotografias com um tamanho superior a 250kB.\n"
							+ "É aconselhável redimensionar estas fotografias.";
					GUIAux.showWarningMessage(shell, "Tamanho da imagem", str_msg);
				}
			}

		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}

		// Runs even after a cancelled dialog or an error, so the numbering and the total are
		// always brought up to date.
		updateImagesIndex();
		tableValuesChanged();
	}

	/**
	 * Moves each selected row down one place. Both lists are reversed so that moving down becomes
	 * the same move-up step used in moveUpBtnClicked. Example: in A,B,C,D with B and C selected,
	 * reversing gives D,C,B,A; C is handled first and then B, giving C,B,D,A; reversing back gives
	 * A,D,B,C, so both rows moved down together.
	 */
	private void moveDwnBtnClicked() {
		TableItem[] selection = table.getTable().getSelection();
		List<TableItem> slist = Arrays.asList(selection);
		Collections.reverse(slist);

		if (selection.length > 0) {

			Collections.reverse(imageLst);

			// move images
			for (TableItem ti : slist) {

				try {
					// elmIndex is left unchanged inside the loop, so the row numbers read from the
					// table still identify the right elements after earlier moves.
					int tin = Integer.parseInt(ti.getText(0));
					tin -= 1;

					ImagePropertiesWindowElm togoup = null;
					for (ImagePropertiesWindowElm ielm : imageLst) {
						if (ielm.elmIndex == tin) {
							togoup = ielm;
							break;
						}
					}

					// nao e o ultimo elemento
					int index = imageLst.indexOf(togoup);
					// In the reversed list, index 0 is the original last row, so the last row
					// never moves down. An element that is not found has index -1 and is skipped.
					if (index > 0) {
						imageLst.remove(togoup);
						imageLst.add(index - 1, togoup);
					}

				} catch (NumberFormatException e) {
				}
			}

			Collections.reverse(imageLst);
			updateImagesIndex();
			tableValuesChanged();
		} else {
			GUIAux.showWarningMessage(shell, "Erro", "Não possui nenhuma fotografia seleccionada");
		}
	}

	/**
	 * Moves each selected row up one place by removing it and reinserting it one index earlier.
	 * The row at index 0 stays where it is.
	 */
	private void moveUpBtnClicked() {
		TableItem[] selection = table.getTable().getSelection();

		if (selection.length > 0) {

			// move the selected images up
			for (TableItem ti : selection) {
				try {

					int tin = Integer.parseInt(ti.getText(0));
					tin -= 1;

					ImagePropertiesWindowElm togoup = null;
					for (ImagePropertiesWindowElm ielm : imageLst) {
						if (ielm.elmIndex == tin) {
							togoup = ielm;
							break;
						}
					}

					// can go up
					int index = imageLst.indexOf(togoup);
					// A row number that matches no element gives index -1 and does nothing. Column
					// text that is not a number is ignored by the empty catch.
					if (index > 0) {
						imageLst.remove(togoup);
						imageLst.add(index - 1, togoup);
					}
				} catch (NumberFormatException e) {
				}
			}

			updateImagesIndex();
			tableValuesChanged();
		} else {
			GUIAux.showWarningMessage(shell, "Erro", "Não possui nenhuma fotografia seleccionada");
		}
	}

	/**
	 * Elements are matched through elmIndex, which is not renumbered until the loop ends. Row
	 * numbers read from the table therefore still point to the right elements while earlier ones
	 * are removed.
	 */
	private void delBtnClicked() {
		TableItem[] selection = table.getTable().getSelection();
		if (selection.length > 0) {
			String mesg = "Tem a certeza que quer eliminar as fotografias seleccionadas da lista ?";
			int res = GUIAux.showQuestionMessage(shell, "Eliminar fotografias", mesg, SWT.YES | SWT.NO);
			if (res != SWT.YES) {
				return;
			}

			for (TableItem ti : selection) {
				try {
					int tin = Integer.parseInt(ti.getText(0));
					tin -= 1;

					ImagePropertiesWindowElm toremove = null;
					for (ImagePropertiesWindowElm ielm : imageLst) {
						if (ielm.elmIndex == tin) {
							toremove = ielm;
							break;
						}
					}

					if (toremove != null)
						imageLst.remove(toremove);

				} catch (NumberFormatException e) {
				}
			}

			updateImagesIndex();
			tableValuesChanged();
		} else {
			GUIAux.showWarningMessage(shell, "Erro", "Não possui nenhuma fotografia seleccionada");
		}
	}

	/**
	 * Resizes the selected image files on disk to the size picked in the combo. Each file goes to
	 * AddonsKernel.resizeImages in its own call, and the found and resized flags from every call
	 * are folded into one result for the final message.
	 */
	private void applyBtnClicked() {

		String mesg = "O tamanho das fotografias vai ser alterado permanentemente.\n"
				+ "Tem a certeza que quer continuar ?\n\nNota: Apenas as fotografias de dimensão superior à seleccionada serão alteradas.";

		int res = GUIAux.showQuestionMessage(shell, "Aviso", mesg, SWT.YES | SWT.NO);
		if (res != SWT.YES) {
			return;
		}

		boolean some_not_changed = false;
		boolean some_not_found = false;

		// parâmetros
		int width = 1600;
		int height = 1200;

		String sel = imgSizeCombo.getText();
		if (sel.equals("---")) {
			GUIAux.showWarningMessage(shell, "Erro", "Não possui uma dimensão seleccionada.");
			return;
		} else if (sel.equals(size0)) {
			width = 320;
			height = 180;
		} else if (sel.equals(size1)) {
			width = 640;
			height = 360;
		} else if (sel.equals(size2)) {
			width = 1280;
			height = 720;
		} else if (sel.equals(size3)) {
			width = 320;
			height = 240;
		} else if (sel.equals(size4)) {
			width = 640;
			height = 480;
		} else if (sel.equals(size5)) {
			width = 800;
			height = 600;
		} else if (sel.equals(size6)) {
			width = 1024;
			height = 768;
		} else if (sel.equals(size7)) {
			width = 1200;
			height = 900;
		}

		TableItem[] selection = table.getTable().getSelection();
		List<String> files = new ArrayList<String>();

		if (selection.length > 0) {
			// collect the selected file paths
			for (TableItem ti : selection) {
				// Column 1 holds the full path, so the table text itself is the file name given to
				// the resize call.
				files.add(ti.getText(1));
			}
		} else {
			GUIAux.showWarningMessage(shell, "Erro", "Não possui fotografias seleccionadas.");
		}

		// verificar
		AddonsKernel.ImagesResponse result = new AddonsKernel.ImagesResponse();
		if (files.size() > 0) {

			// resize one at a time
			List<String> oneFile = new ArrayList<String>();
			for (String file : files) {
				oneFile.add(file);
				AddonsKernel.ImagesResponse tempResult = null;
				tempResult = AddonsKernel.resizeImages(oneFile, width, height);

				// Each call's failure clears the matching overall flag. One missing file out of
				// five is therefore enough to report that some images were not found.
				if (!tempResult.allFound)
					result.allFound = false;
				if (!tempResult.allResized)
					result.allResized = false;
				oneFile.clear();
			}

		}

		String mes = null;
		if (result != null) {
			if (!result.allResized) {
				mes = "Nem todas as imagens foram redimensionadas";
			}

			if (!result.allFound) {
				if (mes != null)
					mes = mes + "\n";
				else
					mes = "";
				mes = mes + "Existem imagens que não foram encontradas";
			}
		}

		if (mes != null) {
			GUIAux.showWarningMessage(shell, "Aviso", mes);
		} else {
			GUIAux.showWarningMessage(shell, "Redimensionamento", "As imagens foram redimensionadas");
		}

		updateImageLst();
		tableValuesChanged();
	}

	/**
	 * Reads the size, width and height back from disk after resizing so the table and the total
	 * show the new files. Caption, width percentage and rotation are kept.
	 */
	private void updateImageLst() {
		for (ImagePropertiesWindowElm element : imageLst) {
			ImagePropertiesWindowElm winElm = getImageInfo(element.path);
			element.height = winElm.height;
			element.width = winElm.width;
			element.size = winElm.size;
		}
	}

	/**
	 * Draws a preview of the last selected row, fitted into imageLbl. The previous preview is
	 * disposed first, because SWT images hold native resources that are not freed otherwise.
	 */
	private void itemSelected() {
		Image current = imageLbl.getImage();
		if (current != null) {
			if (!current.isDisposed()) {
				current.dispose();
			}
		}
		imageLbl.setImage(null);
		sizeLbl.setText("");

		TableItem[] selection = table.getTable().getSelection();

		if (selection.length > 0) {
			TableItem selected = selection[selection.length - 1];

			if (selected != null) {

				// set size text
				String path = selected.getText(1);
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					Display display = Display.getDefault();
					Image img = new Image(display, path);

					// get original size
					int imgwidth = img.getBounds().width;
					int imgheight = img.getBounds().height;

					// write size of the image
					String sz = imgwidth + "x" + imgheight + " px";
					sizeLbl.setText(sz);

					// get scale y - x
					double scalex = 1.;
					double scaley = 1.;
					double fscale = 1.;

					int cellWidth = imageLbl.getBounds().width;
					int cellHeight = imageLbl.getBounds().height;

					// The larger of the two ratios is used so that the whole image fits while
					// keeping its aspect. Example: 1000x2000 into a 200x100 label gives ratios 5
					// and 20, so it is drawn 50x100 at x 75, y 0.
					scalex = (double) imgwidth / cellWidth;
					scaley = (double) imgheight / cellHeight;
					fscale = scalex;

					if (scaley > fscale)
						fscale = scaley;

					int wsize = (int) (imgwidth / fscale);
					int hsize = (int) (imgheight / fscale);

					int xpos = (cellWidth - wsize) / 2;
					int ypos = (cellHeight - hsize) / 2;

					// draw image
					Image scaled = new Image(Display.getDefault(), imageLbl.getBounds().width,
							imageLbl.getBounds().height);
					GC gc = new GC(scaled);
					gc.setAntialias(SWT.ON);
					gc.setInterpolation(SWT.HIGH);
					// The original is scaled into a canvas the size of the label. The full-size
					// image is then disposed, and only the scaled copy is kept on the label.
					gc.drawImage(img, 0, 0, img.getBounds().width, img.getBounds().height, xpos, ypos, wsize, hsize);
					gc.dispose();
					img.dispose();

					// show the scaled preview
					imageLbl.setImage(scaled);
				}
			}
		} else {
			imageLbl.setImage(null);
			sizeLbl.setText("");
		}
	}

	/**
	 * The checkbox value is stored in the unit as soon as it is clicked, so cancelling the dialog
	 * does not undo it. Unchecking it leaves existing captions unchanged.
	 */
	private void legendEqualsNameChecked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit != null)
			unit.setVar("SUBTITLE_EQUAL_IMAGE_NAME", legendEqualsNameCheck.getSelection());

		if (legendEqualsNameCheck.getSelection()) {

			// check if exists an image without a subtitle
			boolean exists_without_captation = false;

			for (ImagePropertiesWindowElm image : imageLst) {
				if (image.captation.trim().isEmpty()) {
					exists_without_captation = true;
					break;
				}
			}

			if (exists_without_captation) {
				String mesg = "A opção vai aplicar-se a todas as imagens a carregar.\n"
						+ "Deseja aplicar igualmente às imagens já carregadas que ainda não possuem legenda?";

				// ask for permission
				int res = GUIAux.showQuestionMessage(shell, "Aviso", mesg, SWT.YES | SWT.NO);
				if (res != SWT.YES) {
					return;
				}

				// apply to other images
				for (ImagePropertiesWindowElm image : imageLst) {
					if (image.captation.trim().isEmpty()) {

						// apply name of the file to the image legend
						File fpath = new File(image.path);
						String name = fpath.getName();
						int lind = name.lastIndexOf(".");
						if (lind != -1) {
							name = name.substring(0, lind);
						}

						image.captation = name;
					}
				}

				tableValuesChanged();
				return;
			}

		}
	}

	/**
	 * Clears the captions of the selected rows. It uses the table's selection indices directly as
	 * positions in imageLst, which is valid because the table shows the list in its own order
	 * without sorting.
	 */
	private void deleteSubtitleBtnClicked() {
		int[] selection = table.getTable().getSelectionIndices();
		if (selection.length == 0) {
			String mesg = "Não possui fotografias seleccionadas.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}

		String mesg = "Tem a certeza que quer eliminar as legendas das fotografias seleccionadas?";
		int res = GUIAux.showQuestionMessage(shell, "Aviso", mesg, SWT.YES | SWT.NO);
		if (res != SWT.YES) {
			return;
		}

		// delete captations
		for (int index : selection) {
			ImagePropertiesWindowElm elm = imageLst.get(index);
			elm.captation = "";
		}
		tableValuesChanged();
	}
}
