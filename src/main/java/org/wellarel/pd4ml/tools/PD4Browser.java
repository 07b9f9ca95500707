/*
 * Previews an HTML address as a rendered image and converts it to PDF or RTF through PD4ML, then
 * opens the result in an external viewer. The PD4Browser frame owns a PD4Converter, which reads
 * its Properties from the static configFile when it is built and writes them back on exit, so main
 * assigns configFile before any converter exists. Loads, previews and conversions run on
 * ViewerWorker threads, which show a busy panel in the scroll pane until the work ends.
 * loadDocument and renderPreview both lock the frame and share the parser and the Document. The
 * options dialog edits the converter's fields in place and asks for a reload only when the
 * rendering patch or proxy settings change.
 */
package org.wellarel.pd4ml.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import org.wellarel.html.doc.Document;
import org.wellarel.html.doc.PD4MLHtmlParser;
import org.wellarel.pd4ml.PD4Constants;
import org.wellarel.pd4ml.PD4ML;
import org.wellarel.pd4ml.PD4PageMark;
import org.wellarel.pd4ml.PD4Util;
import org.wellarel.pd4ml.pdf.PD4Device;

/**
 * Main window: an editable address combo box with GO, PDF and RTF buttons, a scrollable image of
 * the laid-out page under a pixel ruler, and a status line with the layout width. It implements
 * HyperlinkListener so that an activated link is selected in the address box.
 */
public class PD4Browser extends JFrame implements HyperlinkListener {
	protected boolean loaded = false;

	/**
	 * Editable address list. Its items are also the browsing history saved as history.0 to
	 * history.9, and its selected item is the address that every load and conversion reads.
	 */
	private JComboBox addressBox;
	/**
	 * Settings holder and renderer. It is created in the constructor, so its properties are loaded
	 * from configFile before any Swing component exists.
	 */
	PD4Converter converter = null;
	/**
	 * Holds the preview image; ViewerWorker swaps it out of the viewport for busyPanel while an
	 * operation runs and puts it back afterwards.
	 */
	private JLabel pictureView;
	/**
	 * Last parsed page; null until the first load, and while it is null renderPreview only updates
	 * the width label.
	 */
	protected Document document;
	/**
	 * Parser that built document; renderPreview calls its profile method, so it must be set
	 * whenever document is.
	 */
	private PD4MLHtmlParser parser;
	/**
	 * Passed to each new parser through setProfile in loadDocument.
	 */
	private boolean profile = false;

	/**
	 * Folder for temporary PDF and RTF files, read from dir.tmp by loadProperties; null means
	 * createTempFile uses the system default folder.
	 */
	private static String tempDir;
	/**
	 * Properties file shared by every PD4Converter; main sets it from -config, or otherwise to
	 * pd4browser.properties in the working directory.
	 */
	private static File configFile = null;

	/**
	 * Absolute paths checked in array order for a PDF viewer when the file separator is a slash;
	 * the first existing regular file is kept.
	 */
	private String[] linuxViewers = {"/usr/bin/acroread",
									"/usr/local/bin/acroread",
									"/bin/acroread",
									"/sbin/acroread",
									"/usr/X11R6/bin/acroread"};

	/**
	 * Relative paths, newest release first, that the constructor appends to each root in
	 * programDirs when it looks for a PDF viewer on Windows.
	 */
	private String[] windowsViewers = {"/Adobe/Acrobat 13.0/Reader/AcroRd32.exe",
									"/Adobe/Acrobat 12.0/Reader/AcroRd32.exe",
									"/Adobe/Acrobat 11.0/Reader/AcroRd32.exe",
									"/Adobe/Acrobat 10.0/Reader/AcroRd32.exe",
									"/Adobe/Acrobat 9.0/Reader/AcroRd32.exe",
									"/Adobe/Acrobat 8.0/Reader/AcroRd32.exe",
									"/Adobe/Acrobat 7.0/Reader/AcroRd32.exe",
									"/Adobe/Acrobat 6.0/Reader/AcroRd32.exe",
									"/Adobe/Acrobat 5.0/Reader/AcroRd32.exe"
								};

	/**
	 * Roots combined with every entry of windowsViewers on Windows.
	 */
	private String[] programDirs = {"C:/Program Files", 
									"C:/Programme",
									"D:/Program Files", 
									"D:/Programme"
								};

	/**
	 * Paths checked for an RTF viewer when the file separator is a slash.
	 */
	private String[] openOfficePaths = {"/usr/local/bin/openoffice"};

	/**
	 * Relative paths that the constructor appends to each root in rtfProgramDirs when it looks for
	 * an RTF viewer on Windows; the last entry only matches under the Windows folder roots of that
	 * list.
	 */
	private String[] officeViewers = {"/Microsoft Office/OFFICE11/winword.exe",
									"/Microsoft Office/OFFICE12/winword.exe",
									"/Microsoft Office/OFFICE13/winword.exe",
									"/Microsoft Office/OFFICE14/winword.exe",
									"/Microsoft Office/OFFICE15/winword.exe",
									"/Microsoft Office/OFFICE16/winword.exe",
									"/system32/write.exe"
								};

	/**
	 * Roots combined with every entry of officeViewers; unlike programDirs it also holds Windows
	 * system folder roots.
	 */
	private String[] rtfProgramDirs = {"C:/Program Files", 
									"C:/Programme",
									"D:/Program Files", 
									"D:/Programme",
									"C:/windows", 
									"D:/windows"
								};

	/**
	 * Fills the address box from history.0 upward and stops at the first missing key, so a gap
	 * hides later entries: with history.0 and history.1 set and history.2 missing, two items load.
	 * Must run after initGUI has created addressBox.
	 */
	private void loadHistory() {
		for (int i = 0; i < 10; i++) {
			String item = converter.settings.getProperty("history."+i);
			if (item != null) {
				addressBox.insertItemAt(item, i);
			} else {
				// When even history.0 is missing, the box gets one default address so the list is
				// never empty on a first launch.
				if (i == 0) { // first launch
					String item1 = "http://converter.example/";
					addressBox.insertItemAt(item1, 0);
				}
				break;
			}
		}
	}

	/**
	 * Builds the converter, then chooses the PDF and RTF viewer executables. A non-empty
	 * viewer.executeble or viewer.rtf.executeble setting is used as is; otherwise a list of paths
	 * for the platform is checked on disk. Swing components are not created here: showGUI calls
	 * initGUI and loadHistory afterwards.
	 */
	public PD4Browser(){
		converter = new PD4Converter();

		String viewer = converter.settings.getProperty("viewer.executeble");

		if (viewer == null || viewer.length() == 0) {
			String fs = System.getProperty("file.separator");
			// A backslash separator is taken to mean Windows. Each root is joined with each
			// relative path. The break leaves only the inner loop, so a match under a later root
			// replaces one found under an earlier root. If nothing exists, pdfViewerExe keeps the
			// converter's field default, which generatePdf checks again before launching.
			if (fs.equals("\\")) { // Windows
				for(int i=0;i<programDirs.length;i++){
					String basePath = programDirs[i];
					for(int j=0;j<windowsViewers.length;j++){
						String fullPath = basePath+windowsViewers[j];
						File downloader = new File(fullPath);
						if((downloader.exists())&&(downloader.isFile())){
							converter.pdfViewerExe = fullPath;
							break;
						}
					}
				}
			} else if (fs.equals("/")) {
				// Absolute paths checked in order; the first existing file is kept and the rest
				// are skipped.
				for(int j=0;j<linuxViewers.length;j++){
					String fullPath = linuxViewers[j];
					File downloader = new File(fullPath);
					if((downloader.exists())&&(downloader.isFile())){
						converter.pdfViewerExe = fullPath;
						break;
					}
				}
			} else {
				// other platforms
				converter.pdfViewerExe = "open";
			}
		} else {
			// viewer already configured
			converter.pdfViewerExe = viewer;
		}

		// Same lookup as for the PDF viewer, this time for the RTF viewer, keyed by
		// viewer.rtf.executeble.
		viewer = converter.settings.getProperty("viewer.rtf.executeble");

		if (viewer == null || viewer.length() == 0) {
			String fs = System.getProperty("file.separator");
			if (fs.equals("\\")) { // Windows
				// As with the PDF viewer, the break only ends the inner loop, so the last root
				// that holds a match decides the path.
				for(int i=0;i<rtfProgramDirs.length;i++){
					String basePath = rtfProgramDirs[i];
					for(int j=0;j<officeViewers.length;j++){
						String fullPath = basePath+officeViewers[j];
						File downloader = new File(fullPath);
						if(downloader.exists()&&downloader.isFile()){
							converter.rtfViewerExe = fullPath;
							break;
						}
					}
				}
			} else if (fs.equals("/")) {
				// Paths checked when the separator is a slash; without a match rtfViewerExe keeps
				// the converter's default.
				for(int j=0;j<openOfficePaths.length;j++){
					String fullPath = openOfficePaths[j];
					File downloader = new File(fullPath);
					if(downloader.exists()&&downloader.isFile()){
						converter.rtfViewerExe = fullPath;
						break;
					}
				}
			} else {
				// other platforms
				converter.pdfViewerExe = "open";
			}
		} else {
			// viewer already configured
			converter.rtfViewerExe = viewer;
		}

	}

	/**
	 * Formats a colour as #rrggbb, padding each channel to two lowercase hex digits and dropping
	 * alpha. For example red 255, green 8 and blue 0 give ff, 08 and 00, so the result is #ff0800.
	 * Color.decode in loadProperties and applySettings reads this form back.
	 */
	private static String toHex(Color color) {
		String h = "#";
		String r = Integer.toHexString(color.getRed());
		if(r.length()<2) r = "0"+r;
		h = h +r;
		String g = Integer.toHexString(color.getGreen());
		if(g.length()<2) g = "0"+g;
		h = h +g;
		String b = Integer.toHexString(color.getBlue());
		if(b.length()<2) b = "0"+b;
		h = h +b; 
		return h;
	}

	/**
	 * Creates every frame component, menu and listener, and sets the window bounds from the
	 * converter. Must run before loadHistory and renderPreview, which use addressBox, scrollPane,
	 * pictureView and widthLabel. Any exception is printed, and the window stays partly built.
	 */
	public void initGUI() {
		try {
			// Closing the window goes through exitApp so that history and settings are saved
			// before the JVM ends.
			addWindowListener(new WindowAdapter() {
				@Override
						public void windowClosing(WindowEvent e) {
							exitApp();
						}				
					});
			this.setTitle("PD4ML Converter");

			this.addressBox = new JComboBox();
			addressBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					onComboAction(arg0);
				}
			});
			// Selecting all text when the editor gains focus lets a newly typed address replace
			// the old one instead of being appended to it.
			addressBox.getEditor().getEditorComponent().addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {
					JTextField field = (JTextField)addressBox.getEditor().getEditorComponent();
					field.selectAll();
				}
				public void focusLost(FocusEvent e) {
				}
			});
			JButton goBtn = new JButton();
			goBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					onGoAction(arg0);
				}
			});
			JButton pdfBtn = new JButton();
			pdfBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					onPdfAction(arg0);
				}
			});
			JButton rtfBtn = new JButton();
			rtfBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					onRtfAction(arg0);
				}
			});

			// ---------- Top toolbar panel
			JPanel panel = new JPanel(new GridBagLayout());
			this.getContentPane().setLayout(new BorderLayout());
			// ----- address field
			addressBox.setEditable(true);
			addressBox.setAutoscrolls(true);
			// The address field is the only cell with horizontal weight, so it takes all spare
			// toolbar width while the three buttons keep 60 by 22 pixels.
			panel.add(addressBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
							5, 0), 0, 0));
			// ------ buttons
			goBtn.setText("GO");
			goBtn.setPreferredSize(new java.awt.Dimension(60, 22));
			panel.add(goBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5,
							5, 0), 0, 0));
			pdfBtn.setText("PDF");
			pdfBtn.setPreferredSize(new java.awt.Dimension(60, 22));
			panel.add(pdfBtn, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5,
							5, 0), 0, 0));
			rtfBtn.setText("RTF");
			rtfBtn.setPreferredSize(new java.awt.Dimension(60, 22));
			panel.add(rtfBtn, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5,
							5, 5), 0, 0));

			
			this.getContentPane().add("North", panel);

			// --------- Menu for frame
			{
				JMenuBar menuBar = new JMenuBar();
				
				final JMenu fileMenu = new JMenu();
				JMenuItem openItem = new JMenuItem();
				JSeparator separator = new JSeparator();
				JMenuItem exitItem = new JMenuItem();
				JMenu editMenu = new JMenu();
				JMenuItem optionsItem = new JMenuItem();
				JMenu aboutMenu = new JMenu();
				JMenuItem aboutItem = new JMenuItem();
				
				setJMenuBar(menuBar);

				fileMenu.setText("File");
				fileMenu.setVisible(true);
				menuBar.add(fileMenu);

				openItem.setPreferredSize(new Dimension(150, 16));
				openItem.setText("Open local file...");
				openItem.setVisible(true);
				openItem.setBounds(new Rectangle(5, 5, 100, 30));
				openItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent arg0) {
						openLocalFile();					
					}
				});
				fileMenu.add(openItem);
				
				separator.setLayout(null);
				separator.setVisible(true);
				separator.setBounds(new Rectangle(5, 5, 100, 30));
				fileMenu.add(separator);

				exitItem.setText("Exit");
				exitItem.setVisible(true);
				exitItem.setBounds(new Rectangle(5, 5, 100, 30));
				exitItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent arg0) {
						exitApp();					
					}
				});
				fileMenu.add(exitItem);
				
				editMenu.setText("Edit");
				editMenu.setVisible(true);
				menuBar.add(editMenu);

				optionsItem.setText("Options...");
				optionsItem.setVisible(true);
				optionsItem.setPreferredSize(new Dimension(100, 16));
				optionsItem.setBounds(new Rectangle(5, 5, 100, 16));
				optionsItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent arg0) {
						// Cleared before the dialog opens; applySettings sets it again when a
						// change needs a fresh parse.
						settingsChanged = false;
						PD4BrowserOptions ps = new PD4BrowserOptions(PD4Browser.this);
						ps.setResizable(false);
						ps.setModal(true);
						// Older runtimes centre the dialog on the screen by hand. For example a
						// 1280 by 1024 screen and a 500 by 400 dialog give (390, 312). Newer
						// runtimes centre it on the first frame instead.
						if(PD4Device.isVersionOlder14()){
							Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
							Dimension sd = ps.getSize();
							ps.setLocation((ss.width-sd.width)/2, (ss.height-sd.height)/2);
						} else {
							ps.setLocationRelativeTo(JFrame.getFrames()[0]);
						}
						// The dialog is modal, so show() blocks until it is hidden, and only then
						// is settingsChanged read to decide on a reload.
						ps.show();
						if (settingsChanged) {
							loadDocumentAsync();
						}
					}
				});
				editMenu.add(optionsItem);

				
				aboutMenu.setText("About");
				aboutMenu.setVisible(true);
				menuBar.add(aboutMenu);

				aboutItem.setText("About...");
				aboutItem.setVisible(true);
				aboutItem.setPreferredSize(new Dimension(100, 16));
				aboutItem.setBounds(new Rectangle(5, 5, 100, 16));
				aboutItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent arg0) {
						PD4BrowserAbout aboutDlg = new PD4BrowserAbout(PD4Browser.this);
						aboutDlg.setResizable(false);
						aboutDlg.setModal(true);
						// Placed the same way as the options dialog, by hand on older runtimes and
						// relative to the first frame otherwise.
						if(PD4Device.isVersionOlder14()){
							Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
							Dimension sd = aboutDlg.getSize();
							aboutDlg.setLocation((ss.width-sd.width)/2, (ss.height-sd.height)/2);
						} else {
							aboutDlg.setLocationRelativeTo(JFrame.getFrames()[0]);
						}
						aboutDlg.show();
					}
				});
				aboutMenu.add(aboutItem);
			}
			
			// ----------- picture view panel
			pictureView = new ScrollablePicture(this);
			pictureView.setBackground(Color.white);
			// Only vertical scrolling is offered, because the page is laid out at the viewport
			// width and so needs no horizontal bar.
			scrollPane = new JScrollPane(pictureView,
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setOpaque(false);
			pictureView.setOpaque(true);

			// As the column header, the ruler scrolls sideways with the picture and stays fixed
			// when the view scrolls down.
			Rule box = new Rule();
			scrollPane.setColumnHeaderView(box);
	
			// Five empty pixels around the shadow border leave a margin between the preview and
			// the frame edges.
			scrollPane.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5), new ShadowBorder()));
			this.getContentPane().add("Center", scrollPane);

			// ----- Status field
			JPanel statusPnl = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
			widthLabel = new WidthLabel();
			statusPnl.add(widthLabel);
			
			this.getContentPane().add(statusPnl, BorderLayout.SOUTH);
			
			// White panel with the busy icon centred; ViewerWorker shows it in place of
			// pictureView while it works.
			busyPanel = new JPanel();
			busyPanel.setBackground(Color.white);
			busyPanel.setLayout(new BorderLayout()); 
			URL imageUrl = getClass().getResource("/resources/icons/busy.gif");
			// The icons are not shipped: a missing one gives an empty icon.
			ImageIcon busyIcon = imageUrl == null ? new ImageIcon() : new ImageIcon(imageUrl);		
			busyPanel.add(new JLabel(busyIcon), BorderLayout.CENTER);		
			
			// Saved window.width and window.height set the size; the defaults are 780 by 580.
			this.setSize(new Dimension(converter.windowWidth, converter.windowHeight));
			int x;
			int y;
			// The saved position is used only when neither window.x nor window.y is -1. Otherwise
			// the window is centred on the default screen: a screen 1920 pixels wide with width
			// 780 gives x = (1920 - 780) / 2 = 570.
			if((converter.windowX != -1) && (converter.windowY != -1)){
				x = converter.windowX;
				y = converter.windowY;
			} else {
				GraphicsDevice defaultScreenDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				GraphicsConfiguration defaultConfiguration = defaultScreenDevice.getDefaultConfiguration();
				Rectangle bounds = defaultConfiguration.getBounds();
				x = bounds.x + (bounds.width - converter.windowWidth)/2;
				y = bounds.y + (bounds.height - converter.windowHeight)/2;
			}
			this.setLocation(x, y);

			// Each resize lays the page out again at the new viewport width, on the event thread,
			// and waits for any load in progress because renderPreview locks the frame.
			this.addComponentListener(new ComponentAdapter() {
				@Override
						public void componentResized(ComponentEvent e) {
							renderPreview();
						}
					});
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Lets the user pick an HTML, HTM or SVG file, starting in the last folder used. That folder
	 * is kept for saveProperties.
	 */
	protected void openLocalFile() {
		JFileChooser chooser;
		if(converter.openFileDir != null){
			chooser = new JFileChooser(converter.openFileDir);
		} else {
			chooser = new JFileChooser();
		}
		chooser.setFileFilter(new HtmlFilter(this));
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
			converter.openFileDir = chooser.getCurrentDirectory();
			// A file: address built from the chosen path is selected with reload, and the combo
			// box action then starts the load.
			selectUrl("file:"+ chooser.getSelectedFile().getPath(), true);
		}

	}

	/**
	 * Writes at most the first ten address-box items as history.0 to history.9. It then saves all
	 * settings with the window bounds and the current viewport width as the user space width, and
	 * ends the JVM.
	 */
	protected void exitApp() {
		// save history
		for (int i = 0; i < 10 && i < addressBox.getItemCount(); i++) {
			String item = addressBox.getItemAt(i).toString();
			converter.settings.setProperty("history."+i, item);
		}
		
		converter.saveProperties(this.getBounds(), scrollPane.getViewport().getWidth());
		System.exit(0);
	}

	
	/**
	 * Handles two combo box commands. comboBoxChanged, fired when an item is selected, starts a
	 * background load. comboBoxEdited, fired when typed text is committed, completes the text and
	 * adds it to the list.
	 */
	protected void onComboAction(ActionEvent arg0) {
		if ("comboBoxChanged".equals(arg0.getActionCommand())) {
			loadDocumentAsync(); 
		} else if("comboBoxEdited".equals(arg0.getActionCommand())){
			String url2 = (String)addressBox.getSelectedItem();
			if (url2.length()>0) {
				if ( !(url2.startsWith("http://") || url2.startsWith("https://") || url2.startsWith("file:")) ) {
					url2 =  "http://" + url2;
					JTextField textField = (JTextField) addressBox.getEditor().getEditorComponent();
					textField.setText(url2); 
					addressBox.repaint();
				}

				try {
					// Building a URL only checks the text; a malformed address is dropped silently
					// and not added to the list.
					new URL(url2);
					// With reload false the address is only added to the list, not selected.
					selectUrl(url2, false);
				} catch (MalformedURLException exc) {
				}
			}
		}
	}

	private void navigateTo(String address) {
		selectUrl(address, true);
	}

	protected void onGoAction(ActionEvent arg0) {
		loadDocumentAsync(); 
	}

	/**
	 * Runs the conversion on a ViewerWorker thread so the window shows the busy panel until it
	 * ends.
	 */
	protected void onPdfAction(ActionEvent arg0) {
		new ViewerWorker(new IndeterminateOperation() {
			public void run() {
				generatePdf();
			}
		});
	}
	
	protected void onRtfAction(ActionEvent arg0) {
		new ViewerWorker(new IndeterminateOperation() {
			public void run() {
				generateRtf();
			}
		});
	}

	/**
	 * Completes the selected address as onComboAction does and renders it to a new temporary .pdf
	 * at the current viewport width. It then starts the viewer with that file. An empty address
	 * does nothing. The temporary file is deleted when the JVM ends. IO failures are printed to
	 * standard error, not shown in the window.
	 */
	protected void generatePdf() {
		String url2 = (String)addressBox.getSelectedItem();
		if (url2.length()>0) {
			if ( !(url2.startsWith("http://") || url2.startsWith("https://") || url2.startsWith("file:")) ) {
				url2 =  "http://" + url2;
				JTextField textField = (JTextField) addressBox.getEditor().getEditorComponent();
				textField.setText(url2); 
				addressBox.repaint();
			}

			// The temporary file goes into tempDir when dir.tmp was set, otherwise into the
			// system's temporary folder.
			try {
				File tmpFile; 
				if(tempDir == null){
					tmpFile = File.createTempFile("pd4ml", ".pdf");
				} else {
					tmpFile = File.createTempFile("pd4ml", ".pdf", new File(tempDir));
				}
				tmpFile.deleteOnExit();
				converter.renderToFile(url2, tmpFile, scrollPane.getViewport().getWidth(), false);
				String absPath = tmpFile.getAbsolutePath();
				// When the viewer path does not exist, the user is asked to browse for one. If it
				// still does not exist after that, the PDF is written but nothing is started.
				if(!new File(converter.pdfViewerExe).exists()) { 
					browseViewer(false); //ask user for default PDF viewer 
				}
				if(new File(converter.pdfViewerExe).exists()){
					// viewerParams is split on whitespace and goes between the executable and the
					// file path, which are each passed as a single argument.
					StringTokenizer params = new StringTokenizer(converter.viewerParams);
					// Two slots for the executable and the file, plus one per token: viewerParams
					// of -a -b gives the viewer, -a, -b, then the temporary file's absolute path.
					String[] command = new String[params.countTokens() + 2];
					command[0] = converter.pdfViewerExe;
					for (int k = 1; k < command.length - 1; k++) command[k] = params.nextToken();
					command[command.length - 1] = absPath;
					Runtime.getRuntime().exec(command);
				}
			} catch (IOException exc) {
				exc.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Same steps as generatePdf, but it renders in RTF mode to a .rtf file and starts
	 * rtfViewerExe. It uses the same viewerParams as the PDF viewer.
	 */
	protected void generateRtf() {
		String url2 = (String)addressBox.getSelectedItem();
		if (url2.length()>0) {
			if ( !(url2.startsWith("http://") || url2.startsWith("https://") || url2.startsWith("file:")) ) {
				url2 =  "http://" + url2;
				JTextField textField = (JTextField) addressBox.getEditor().getEditorComponent();
				textField.setText(url2); 
				addressBox.repaint();
			}

			try {
				File tmpFile; 
				if(tempDir == null){
					tmpFile = File.createTempFile("pd4ml", ".rtf");
				} else {
					tmpFile = File.createTempFile("pd4ml", ".rtf", new File(tempDir));
				}
				tmpFile.deleteOnExit();
				converter.renderToFile(url2, tmpFile, scrollPane.getViewport().getWidth(), true);
				String absPath = tmpFile.getAbsolutePath();
				if(!new File(converter.rtfViewerExe).exists()) { 
					browseViewer(true); //ask user for default RTF viewer 
				}
				if(new File(converter.rtfViewerExe).exists()){
					StringTokenizer params = new StringTokenizer(converter.viewerParams);
					String[] command = new String[params.countTokens() + 2];
					command[0] = converter.rtfViewerExe;
					for (int k = 1; k < command.length - 1; k++) command[k] = params.nextToken();
					command[command.length - 1] = absPath;
					Runtime.getRuntime().exec(command);
				}
			} catch (IOException exc) {
				exc.printStackTrace(System.err);
			}
		}
	}

	
	/**
	 * Starts loadDocument on a new worker thread on each call. Calls that overlap wait their turn
	 * on the frame's lock, because loadDocument is synchronized.
	 */
	protected void loadDocumentAsync() {
		new ViewerWorker(new IndeterminateOperation() {
			public void run() {
				loadDocument();
			}
		});
	}

	/**
	 * Parses the selected address into a Document and renders the preview. An empty or null
	 * address does nothing. Loads and preview renders run one at a time, as they share the parser
	 * and the document.
	 */
	protected synchronized void loadDocument() {
		// The proxy is set as JVM-wide system properties before the parser opens the address, but
		// only when the host is non-empty and the port is non-zero.
		if((converter.proxyHost!=null)&&(converter.proxyHost.length()!=0)&&(converter.proxyPort!=0)){
			System.getProperties().setProperty("proxySet", "true");
			System.getProperties().setProperty("proxyHost", converter.proxyHost);
			System.getProperties().setProperty("proxyPort", ""+converter.proxyPort);
		}

		String address = (String)addressBox.getSelectedItem();
		if ( address != null && address.length() > 0) {
			if ( !(address.startsWith("http://") || address.startsWith("https://") || address.startsWith("file:")) ) {
				address =  "http://" + address;
				selectUrl(address, true);
			}
			URL url = null;
			try {
				// A malformed address ends the whole process with status 1.
				url = new URL(address);
			} catch (MalformedURLException exc) {
				exc.printStackTrace(System.err);
				System.exit(1);
			}

			String ttf = null;
			// A blank fonts folder reaches the parser as null.
			if ((converter.ttfFontsDir!=null)&&(converter.ttfFontsDir.trim().length()>0)) {
				ttf = converter.ttfFontsDir;
			}
			parser = new PD4MLHtmlParser(url, ttf, converter.defaultSerifFont, converter.defaultSansFont, converter.defaultMonospaceFont, false, 
					null, null, converter.debugInfo, null, null, -1, converter.pdfa);
			parser.setProfile(profile);

            // An extra style from style.add is given to the parser as its only additional style.
            if (converter.additionalStyle != null) {
                PD4MLHtmlParser.AdditionalStyle[] additionalStyle = new PD4MLHtmlParser.AdditionalStyle[1];
                additionalStyle[0] = new PD4MLHtmlParser.AdditionalStyle(converter.additionalStyle, true);
                parser.setMoreStyles(additionalStyle);
            }

            // The new page replaces the old one before rendering, so a preview started by a resize
            // after this point draws the new page.
            document = parser.buildDocument();
			renderPreview();
		}
	}

	final void selectUrl(String url, boolean reload) {
		ComboBoxModel model = addressBox.getModel();
		int index = -1;
		for (int i = 0; i < model.getSize(); i++) {
			Object selectItem = model.getElementAt(i);
			if (url.equals((String)selectItem)) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			addressBox.insertItemAt(url, 0);
			index = 0;
		}

		if (reload && index != -1) {
			addressBox.setSelectedIndex(index);
		}
	}
	
	/**
	 * Lays the page out at the viewport width, paints it onto a white image and shows that image.
	 * It is synchronized with loadDocument, so a resize cannot lay out a page while another is
	 * being parsed.
	 */
	final synchronized void renderPreview() {
		long start = System.currentTimeMillis();
		// The viewport width is also the HTML layout width, so widening the window reflows the
		// page instead of scaling it, and the status line reports that width.
		int width = scrollPane.getViewport().getWidth();
		
		widthLabel.showWidth(width);
		if (document == null) return;

		// Splitting content by script groups is done before every layout, including repeat renders
		// of the same page after a resize.
		document.splitContentElementsByScriptGroups();
		
		document.layout(width);
		int height = document.getHeight();
		int ph = scrollPane.getViewport().getHeight();
		// The image is at least as tall as the viewport and at most 48000 pixels. A 300-pixel page
		// in a 500-pixel viewport gives 500; a 60000-pixel page is cut to 48000 and its lower part
		// is not drawn.
		height = height > ph? height : ph;
		if (height > 48000) height = 48000;

		// Four bytes per pixel: an 800 by 48000 image takes 153,600,000 bytes.
		BufferedImage i = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics g = i.getGraphics();
		g.setColor(Color.white);
	    g.fillRect(0,0, width, height);
		document.paint(0, 0, new Rectangle(0, 0, width, height), g);
		pictureView.setIcon(new ImageIcon(i));
		// The profile marks use the parser that built the current page, so parser must not be null
		// once document is set.
		parser.profile("layouted");
		repaint();
		parser.profile("painted");
		// Timing is printed only when the page has debugging on, from debug.info.enable.
		if (document.isDebugOn()) {
			long finish = System.currentTimeMillis();
			long processed = finish - start;
			System.out.println("done in " +processed+"ms.");
		}
	}
	
	/**
	 * 
	 * @param args:<br>
	 * [address/htmlFile full path][parameters]<br>
	 * If no parameters specified, GUI mode with empty URL will be started. If
	 * there is one parameter, GUI will be launched with pre-loaded URL. If there are
	 * two parameters -- they are considered to be URL to convert and PDF file name.<br>
	 * Rendering is done with parameters from ./pd4browser.properties or the file given with -config<br>
	 */
	public static void main(String[] args) {
		
		// Each value is filled from the command line; a null one means it was not given.
		String url1 = null, pdf = null, configUrl = null, fontsDir = null, fontTest = null;

		//single parameters processing
		{
			int i = 0;
			while(i < args.length){
				// -configure.fonts takes a fonts folder and an optional test argument and ends
				// option parsing, so any arguments after them are ignored.
				if("-configure.fonts".equals(args[i])){
					i++;
					if(i == args.length ){
						System.out.println("invalid parameters. using default properties file location");
						return;
					}
					fontsDir = args[i];
					i++;
					if(i < args.length ){
						fontTest  = args[i];
					}
					break;
				} else if("-config".equals(args[i])){
					i++;
					if(i == args.length ){
						System.out.println("invalid parameters. using default properties file location");
						return;
					}
					configUrl = args[i];
				} else if(url1 == null){
					url1 = args[i];
				} else if(pdf == null){
					pdf = args[i];
				}
				i++;
			}
		}

		// configFile is set here, before any PD4Converter exists, because the converter
		// constructor loads settings from it.
		if(configUrl!=null){
			configFile = new File(configUrl);
		} else {
			configFile = new File("pd4browser.properties");
		}
		if(fontsDir!=null){
			try {
				// Builds a font properties file from the folder. A failure prints the exception
				// and stops, without touching the settings file.
				PD4Util.generateFontPropertiesFile(fontsDir, fontTest);
			} catch (IOException exc) {
				exc.printStackTrace(System.err);
				return;
			}
			// A settings file is only created when none exists yet, and it then holds the fonts
			// folder plus every converter default.
			if(!configFile.exists()){
				PD4Converter converter = new PD4Converter();
				converter.ttfFontsDir = fontsDir;
				// The rectangle is saved as window.x 850, window.y 600, window.width 100 and
				// window.height 100, and 800 becomes userSpace.width.
				converter.saveProperties(new Rectangle(850, 600, 100, 100), 800);
			}
			System.out.println("done.");
		} else {
			if (url1 == null && pdf == null) {
				showGUI(null);
			} else if(url1 != null && pdf == null) {
				showGUI(url1);
			} else {
				// Batch mode: width -1 makes renderToFile use userSpace.width from the settings,
				// the output is always PDF, and the process exits whether or not rendering failed.
				final PD4Converter converter = new PD4Converter();
				try {
					converter.renderToFile(url1, new File(pdf), -1, false);
				} catch (IOException exc) {
					exc.printStackTrace(System.err);
				}
				System.exit(0);
			}
		}
	}

	/**
	 * Starts the GUI mode, optionally loading the given address.
	 */
	public static void showGUI(String url) {
		try {
			// Order matters. The constructor loads settings. initGUI builds the components that
			// loadHistory and renderPreview need. The look and feel is applied once the tree
			// exists, so updateComponentTreeUI restyles it. If that class cannot be loaded, the
			// default one stays.
			final PD4Browser thisClass = new PD4Browser();
			thisClass.initGUI();
			thisClass.loadHistory();
			// ------- set Look&Feel
			try {
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				SwingUtilities.updateComponentTreeUI(thisClass);
			} catch (Exception e) {
				System.err.println("Could not load LookAndFeel");
			}
			thisClass.renderPreview();
			thisClass.setVisible(true);
			// The url is selected only after the window is visible; selecting it starts a
			// background load.
			if (url != null) {
				thisClass.navigateTo(url);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public void hyperlinkUpdate(HyperlinkEvent evt) {
		// Only activated links are handled. The event source is cast to JEditorPane.
		if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED){  
			JEditorPane pane = (JEditorPane)evt.getSource();
			// Frame targets go to the pane's HTMLDocument, which changes the frame in place
			// without a new address.
			if (evt instanceof HTMLFrameHyperlinkEvent) {
				HTMLFrameHyperlinkEvent  htmlEvent = (HTMLFrameHyperlinkEvent)evt;
				HTMLDocument doc = (HTMLDocument)pane.getDocument();
				doc.processHTMLFrameHyperlinkEvent(htmlEvent);
			} else {
				try {
					// Other links are selected in the address box with reload, which starts a load
					// of the linked page.
					selectUrl(evt.getURL().toString(), true);
				} catch (Throwable t) {
					t.printStackTrace(System.err);
				}
			}
		}
	}
	

	/**
	 * Opens a file chooser in the last viewer folder. If the user approves, the chosen path
	 * becomes the RTF or PDF viewer and the folder is remembered. Cancelling leaves the viewer as
	 * it was, so callers check again that the path exists.
	 */
	protected void browseViewer(boolean rtf) {
		JFileChooser chooser;
		File file;
		if(rtf){
			chooser = new JFileChooser(converter.viewerDir);
			chooser.setDialogTitle("Browse for RTF Viewer");
			if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
				converter.viewerDir = chooser.getCurrentDirectory();
				file = chooser.getSelectedFile();
				converter.rtfViewerExe = file.getPath();
			}
		} else {
			chooser = new JFileChooser(converter.viewerDir);
			chooser.setDialogTitle("Browse for PDF Viewer");
			if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
				converter.viewerDir = chooser.getCurrentDirectory();
				file = chooser.getSelectedFile();
				converter.pdfViewerExe = file.getPath();
			}
		}
	}


	/**
	 * Set by applySettings when the rendering patch, proxy host or proxy port changes; the options
	 * menu action reads it after the modal dialog closes.
	 */
	protected boolean settingsChanged = false;

	/**
	 * Status label whose text renderPreview updates on each call.
	 */
	WidthLabel widthLabel;

	/**
	 * Holds pictureView or busyPanel. Its viewport width is the layout width for previews and for
	 * PDF and RTF output.
	 */
	JScrollPane scrollPane;

	/**
	 * Shown by ViewerWorker while an operation runs.
	 */
	private JPanel busyPanel;

	/**
	 * Modal dialog with six tabs whose controls sit at fixed pixel positions over background
	 * images. refreshFields copies the converter's values into the controls, and applySettings
	 * copies them back, checking numbers and flagging changes that need a reload. Apply keeps the
	 * dialog open, OK applies and hides it, and Cancel hides it without applying, though values
	 * applied earlier stay.
	 */
	public static class PD4BrowserOptions extends JDialog {
		protected JTextField pdfViewerField = null;
		protected JComboBox pageFormatBox = null;
		protected JCheckBox landscapeCheck = null;
		protected JTextField insetTopField = null;
		protected JTextField insetLeftField = null;
		protected JTextField insetRightField = null;
		protected JTextField insetBottomField = null;
		protected JComboBox insetUnitsBox = null;
		protected JCheckBox patchCheck = null;
		protected JCheckBox splitCheck = null;
		protected JTextField viewerParamsField = null;
		protected JTextField proxyHostField = null;
		protected JTextField proxyPortField = null;
		protected JTextField headerHeightField = null;
		protected JTextField headerSkipField = null;
		protected JTextField headerFontSizeField = null;
		protected JTextField headerColorField = null;
		protected JTextField headerTitleField = null;
		protected JComboBox headerTitleAlignBox = null;
		protected JTextField headerPageNumField = null;
		protected JComboBox headerPageNumAlignBox = null;
		protected JTextField headerInitPageField = null;
		protected JTextField footerHeightField = null;
		protected JTextField footerSkipField = null;
		protected JTextField footerFontSizeField = null;
		protected JTextField footerColorField = null;
		protected JTextField footerTitleField = null;
		protected JComboBox footerTitleAlignBox = null;
		protected JTextField footerPageNumField = null;
		protected JComboBox footerPageNumAlignBox = null;
		protected JTextField footerInitPageField = null;
		final PD4Browser browser;

		public PD4BrowserOptions(PD4Browser browser) {
			super(browser, "Options", true);
			this.browser = browser;
			initGUI();
		}

		/**
		 * Builds the tabs and buttons and ends with refreshFields, which needs every control to
		 * exist. Any exception is printed, and the dialog stays partly built.
		 */
		public void initGUI(){
			try {
				JTabbedPane tabbedPane = new JTabbedPane();

				// ------- pageFormatPanel
				PD4Panel pageFormatPanel = new PD4Panel(browser, "/resources/dialogs/options1.gif");
				// Each tab has no layout manager; the checkboxes have empty text and fixed bounds,
				// and the tab's background image is painted behind them.
				pageFormatPanel.setLayout(null);
				pageFormatBox = new JComboBox(); 
				pageFormatBox.setBounds(29, 32, 120, 21);
				// Each name must equal a field name in PD4Constants, because renderToFile looks
				// the page size up by that name through reflection.
				pageFormatBox.addItem("A10"); 
				pageFormatBox.addItem("A9"); 
				pageFormatBox.addItem("A8"); 
				pageFormatBox.addItem("A7"); 
				pageFormatBox.addItem("A6"); 
				pageFormatBox.addItem("A5"); 
				pageFormatBox.addItem("A4"); 
				pageFormatBox.addItem("A3"); 
				pageFormatBox.addItem("A2"); 
				pageFormatBox.addItem("A1"); 
				pageFormatBox.addItem("A0"); 
				pageFormatBox.addItem("ISOB5");
				pageFormatBox.addItem("ISOB4");
				pageFormatBox.addItem("ISOB3");
				pageFormatBox.addItem("ISOB2");
				pageFormatBox.addItem("ISOB1");
				pageFormatBox.addItem("ISOB0");
				pageFormatBox.addItem("HALFLETTER");
				pageFormatBox.addItem("LETTER"); 
				pageFormatBox.addItem("TABLOID"); 
				pageFormatBox.addItem("LEDGER"); 
				pageFormatBox.addItem("NOTE"); 
				pageFormatBox.addItem("LEGAL"); 
				pageFormatBox.addItem("ArchA"); 
				pageFormatBox.addItem("ArchB"); 
				pageFormatBox.addItem("ArchC"); 
				pageFormatBox.addItem("ArchD");
				pageFormatBox.addItem("ArchE");
				pageFormatBox.addItem("ArchE1");
				pageFormatBox.setSelectedItem("A4");
				pageFormatPanel.add(pageFormatBox);
				landscapeCheck = new JCheckBox("");
				landscapeCheck.setOpaque(false);
				landscapeCheck.setBounds(23, 93, 150, 20);
				pageFormatPanel.add(landscapeCheck);
				insetTopField = new JTextField();
				insetTopField.setBounds(282, 32, 30, 20);
				pageFormatPanel.add(insetTopField);
				insetLeftField = new JTextField();
				insetLeftField.setBounds(282, 57, 30, 20);
				pageFormatPanel.add(insetLeftField);
				insetRightField = new JTextField();
				insetRightField.setBounds(282, 81, 30, 20);
				pageFormatPanel.add(insetRightField);
				insetBottomField = new JTextField();
				insetBottomField.setBounds(282, 105, 30, 20);
				pageFormatPanel.add(insetBottomField);
				// mm makes renderToFile set the insets in millimetres; any other choice sets them
				// in points.
				insetUnitsBox = new JComboBox();  
				insetUnitsBox.setBounds(212, 137, 99, 21);
				insetUnitsBox.addItem("mm");
				insetUnitsBox.addItem("points");
				insetUnitsBox.setSelectedIndex(0);
				pageFormatPanel.add(insetUnitsBox);				
				
				// ------- renderingPanel
				PD4Panel renderingPanel = new PD4Panel(browser, "/resources/dialogs/options2.gif");
				renderingPanel.setLayout(null);
				patchCheck = new JCheckBox("");
				patchCheck.setOpaque(false);
				patchCheck.setBounds(21, 26, 150, 20);
				renderingPanel.add(patchCheck);
				splitCheck = new JCheckBox("");
				splitCheck.setOpaque(false);
				splitCheck.setBounds(21, 46, 150, 20);
				renderingPanel.add(splitCheck);

				// ------- viewerPanel
				PD4Panel viewerPanel = new PD4Panel(browser, "/resources/dialogs/options3.gif");
				viewerPanel.setLayout(null);
				pdfViewerField = new JTextField();
				pdfViewerField.setBounds(93, 30, 150, 20);
				viewerPanel.add(pdfViewerField);
				viewerParamsField = new JTextField();
				viewerParamsField.setBounds(93, 55, 150, 20);
				viewerPanel.add(viewerParamsField);
				
				JButton browseBtn = new JButton("Browse...");				
				browseBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// Browsing writes the viewer path straight into the converter.
						// refreshFields then reloads every control, so edits not yet applied in
						// other tabs are lost.
						browser.browseViewer(false);
						refreshFields();
					}
				});
				browseBtn.setBounds(252, 28, 80, 22);
				viewerPanel.add(browseBtn);

				// ------- connectionPanel
				PD4Panel connectionPanel = new PD4Panel(browser, "/resources/dialogs/options4.gif");
				connectionPanel.setLayout(null);
				proxyHostField= new JTextField();
				proxyHostField.setBounds(93, 30, 95, 20);
				connectionPanel.add(proxyHostField);
				proxyPortField= new JTextField();
				proxyPortField.setBounds(93, 55, 45, 20);
				connectionPanel.add(proxyPortField);

				// ------- headerPanel
				PD4Panel headerPanel = new PD4Panel(browser, "/resources/dialogs/options5.gif");
				headerPanel.setLayout(null);
				headerHeightField = new JTextField();
				headerHeightField.setBounds(153, 30, 30, 20);
				headerPanel.add(headerHeightField);
				headerSkipField = new JTextField();
				headerSkipField.setBounds(153, 55, 30, 20);
				headerPanel.add(headerSkipField);
				headerFontSizeField = new JTextField();
				headerFontSizeField.setBounds(292, 30, 30, 20);
				headerPanel.add(headerFontSizeField);
				headerColorField = new JTextField();
				headerColorField.setBounds(292, 55, 75, 20);
				headerPanel.add(headerColorField);
				
				headerTitleField = new JTextField();
				headerTitleField.setBounds(153, 115, 215, 20);
				headerPanel.add(headerTitleField);
				headerTitleAlignBox = new JComboBox();  
				headerTitleAlignBox.setBounds(153, 140, 55, 21);
				headerTitleAlignBox.addItem("left");
				headerTitleAlignBox.addItem("center");
				headerTitleAlignBox.addItem("right");
				headerTitleAlignBox.setSelectedIndex(0);
				headerPanel.add(headerTitleAlignBox);
				headerPageNumField = new JTextField();
				headerPageNumField.setBounds(153, 200, 215, 20);
				headerPanel.add(headerPageNumField);
				headerPageNumAlignBox = new JComboBox();  
				headerPageNumAlignBox.setBounds(153, 225, 55, 21);
				headerPageNumAlignBox.addItem("left");
				headerPageNumAlignBox.addItem("center");
				headerPageNumAlignBox.addItem("right");
				headerPageNumAlignBox.setSelectedIndex(0);
				headerPanel.add(headerPageNumAlignBox);
				headerInitPageField = new JTextField();
				headerInitPageField.setBounds(338, 225, 30, 20);
				headerPanel.add(headerInitPageField);

				// ------- footerPanel
				PD4Panel footerPanel = new PD4Panel(browser, "/resources/dialogs/options5.gif");
				footerPanel.setLayout(null);
				footerHeightField = new JTextField();
				footerHeightField.setBounds(153, 30, 30, 20);
				footerPanel.add(footerHeightField);
				footerSkipField = new JTextField();
				footerSkipField.setBounds(153, 55, 30, 20);
				footerPanel.add(footerSkipField);
				footerFontSizeField = new JTextField();
				footerFontSizeField.setBounds(292, 30, 30, 20);
				footerPanel.add(footerFontSizeField);
				footerColorField = new JTextField();
				footerColorField.setBounds(292, 55, 75, 20);
				footerPanel.add(footerColorField);
				
				footerTitleField = new JTextField();
				footerTitleField.setBounds(153, 115, 215, 20);
				footerPanel.add(footerTitleField);
				footerTitleAlignBox = new JComboBox();  
				footerTitleAlignBox.setBounds(153, 140, 55, 21);
				footerTitleAlignBox.addItem("left");
				footerTitleAlignBox.addItem("center");
				footerTitleAlignBox.addItem("right");
				footerTitleAlignBox.setSelectedIndex(0);
				footerPanel.add(footerTitleAlignBox);
				footerPageNumField = new JTextField();
				footerPageNumField.setBounds(153, 200, 215, 20);
				footerPanel.add(footerPageNumField);
				footerPageNumAlignBox = new JComboBox();  
				footerPageNumAlignBox.setBounds(153, 225, 55, 21);
				footerPageNumAlignBox.addItem("left");
				footerPageNumAlignBox.addItem("center");
				footerPageNumAlignBox.addItem("right");
				footerPageNumAlignBox.setSelectedIndex(0);
				footerPanel.add(footerPageNumAlignBox);
				footerInitPageField = new JTextField();
				footerInitPageField.setBounds(338, 225, 30, 20);
				footerPanel.add(footerInitPageField);
				
				// ----- tabbed pane content
				tabbedPane.addTab("Page Format", pageFormatPanel);
				tabbedPane.addTab("Rendering", renderingPanel);
				tabbedPane.addTab("PDF Viewer", viewerPanel);
				tabbedPane.addTab("Connection", connectionPanel);
				tabbedPane.addTab("Header", headerPanel);
				tabbedPane.addTab("Footer", footerPanel);

				BorderLayout dialogBorderLayout = new BorderLayout();
				this.getContentPane().setLayout(dialogBorderLayout);
				dialogBorderLayout.setHgap(0);
				dialogBorderLayout.setVgap(0);
				this.setSize(new java.awt.Dimension(500, 400));
				
				JPanel panelFlow = new JPanel();
				FlowLayout jPanelFlowLayot = new FlowLayout();
				jPanelFlowLayot.setAlignment(FlowLayout.RIGHT);
				panelFlow.setLayout(jPanelFlowLayot);
				JButton applyBtn = new JButton("Apply");
				applyBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						applySettings();
					}
				});
				panelFlow.add(applyBtn); 
				JButton okBtn = new JButton(" OK ");
				okBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						applySettings();
						setVisible(false);
					}
				});
				panelFlow.add(okBtn); 
				JButton cancelBtn = new JButton("Cancel");
				cancelBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						setVisible(false);
					}
				});
				panelFlow.add(cancelBtn); 

				getContentPane().add(tabbedPane);

				getContentPane().add("South", panelFlow);

				// Controls start from the converter's current values instead of their built-in
				// defaults.
				refreshFields();
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}			
		}

		/**
		 * Builds and shows a new, separate options dialog for the same browser instead of showing
		 * this one.
		 */
		public void showGUI() {
			try {
				PD4BrowserOptions o = new PD4BrowserOptions(browser);
				o.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}

		/**
		 * Writes every control back into browser.converter. Inset fields take absolute values, so
		 * -5 becomes 5, and text that is not a number resets to 10 and is written back into the
		 * field. Header and footer numbers that are out of range or not numeric are ignored, and
		 * the previous value stays.
		 */
		protected void applySettings() {
			if(pageFormatBox.getSelectedItem() != null ){
				browser.converter.pageFormat = pageFormatBox.getSelectedItem().toString();
			}
			browser.converter.landscape = landscapeCheck.isSelected();
			try {
				browser.converter.insetTop = Integer.parseInt(insetTopField.getText());
				if(browser.converter.insetTop < 0) browser.converter.insetTop = -browser.converter.insetTop;
			} catch (NumberFormatException exc) {
				browser.converter.insetTop = 10;
				insetTopField.setText("10");
			}
			try {
				browser.converter.insetLeft = Integer.parseInt(insetLeftField.getText());
				if(browser.converter.insetLeft < 0) browser.converter.insetLeft = -browser.converter.insetLeft;
			} catch (NumberFormatException exc) {
				browser.converter.insetLeft = 10;
				insetLeftField.setText("10");
			}
			try {
				browser.converter.insetRight = Integer.parseInt(insetRightField.getText());
				if(browser.converter.insetRight < 0) browser.converter.insetRight = -browser.converter.insetRight;
			} catch (NumberFormatException exc) {
				browser.converter.insetRight = 10;
				insetRightField.setText("10");
			}
			try {
				browser.converter.insetBottom = Integer.parseInt(insetBottomField.getText());
				if(browser.converter.insetBottom < 0) browser.converter.insetBottom = -browser.converter.insetBottom;
			} catch (NumberFormatException exc) {
				browser.converter.insetBottom = 10;
				insetBottomField.setText("10");
			}
			if(insetUnitsBox.getSelectedItem() != null){
				browser.converter.insetUnits = insetUnitsBox.getSelectedItem().toString();
			}

			// A change to the rendering patch affects parsing, so the browser is asked to reload.
			if(browser.converter.renderingPatch != patchCheck.isSelected()){
				browser.settingsChanged = true;
				browser.converter.renderingPatch = patchCheck.isSelected();
			}
			browser.converter.renderingSplit = splitCheck.isSelected();

			browser.converter.pdfViewerExe = pdfViewerField.getText();
			browser.converter.viewerParams = viewerParamsField.getText();
			
			// Any change in the host text asks for a reload, including clearing the host.
			if(!proxyHostField.getText().equals(browser.converter.proxyHost)){
				browser.settingsChanged = true;
				browser.converter.proxyHost = proxyHostField.getText();
			}
			// The port is compared before and after parsing. Text that is not a number becomes 0,
			// which turns the proxy off in loadDocument and renderToFile, since both need a
			// non-zero port.
			int oldPort = browser.converter.proxyPort;
			try {
				browser.converter.proxyPort = Integer.parseInt(proxyPortField.getText());
				if(browser.converter.proxyPort < 0) browser.converter.proxyPort = -browser.converter.proxyPort;
			} catch (NumberFormatException exc) {
				browser.converter.proxyPort = 0;
				proxyPortField.setText("0");
			}
			if(oldPort != browser.converter.proxyPort){
				browser.settingsChanged = true;
			}

			try {
				int h = 0;
				// Area height, pages to skip and initial page number accept zero; font size must
				// be above zero.
				h = Integer.parseInt(headerHeightField.getText());
				if(h >= 0)
					browser.converter.header.setAreaHeight(h);
			} catch (NumberFormatException exc) {
			}
			try {
				int sf = 0;
				sf = Integer.parseInt(headerSkipField.getText());
				if(sf >= 0)
					browser.converter.header.setPagesToSkip(sf);
			} catch (NumberFormatException exc) {
			}
			try {
				int pt = 0;
				pt = Integer.parseInt(headerFontSizeField.getText());
				if(pt > 0)
					browser.converter.header.setFontSize(pt);
			} catch (NumberFormatException exc) {
			}
			try {
				// Color.decode takes forms such as #ff0000 or 0xff0000. Anything it rejects, empty
				// text included, keeps the current colour.
				Color c = Color.decode(headerColorField.getText());
				browser.converter.header.setColor(c);
			} catch (Exception exc) {
			}
			// Blank text means no template. A backslash followed by n, as typed in the field,
			// becomes a line break, the reverse of what refreshFields shows.
			String t = headerTitleField.getText();
			if (t.length() == 0) {
				t = null;
			} else {
				t = replaceAll(t, "\\n", "\n");
			}
			browser.converter.header.setTitleTemplate(t);
			if(headerTitleAlignBox.getSelectedItem() != null){
				// The list index is stored as the alignment code: the box lists left, center and
				// right in the order of codes 0, 1 and 2.
				browser.converter.header.setTitleAlignment(headerTitleAlignBox.getSelectedIndex());
			}
			String pg = headerPageNumField.getText();
			if (pg.length() == 0) {
				pg = null;
			} else {
				pg = replaceAll(pg, "\\n", "\n");
			}
			browser.converter.header.setPageNumberTemplate(pg);
			if(headerPageNumAlignBox.getSelectedItem() != null){
				browser.converter.header.setPageNumberAlignment(headerPageNumAlignBox.getSelectedIndex());
			}
			try {
				int pn = 0;
				pn = Integer.parseInt(headerInitPageField.getText());
				if(pn >= 0)
					browser.converter.header.setInitialPageNumber(pn);
			} catch (NumberFormatException exc) {
			}

			
			try {
				int fh = 0;
				fh = Integer.parseInt(footerHeightField.getText());
				if(fh >= 0)
					browser.converter.footer.setAreaHeight(fh);
			} catch (NumberFormatException exc) {
			}
			try {
				int fs = 0;
				fs = Integer.parseInt(footerSkipField.getText());
				if(fs >= 0)
					browser.converter.footer.setPagesToSkip(fs);
			} catch (NumberFormatException exc) {
				
			}
			try {
				int fpt = 0;
				fpt = Integer.parseInt(footerFontSizeField.getText());
				if(fpt > 0)
					browser.converter.footer.setFontSize(fpt);
			} catch (NumberFormatException exc) {
			}
			try {
				Color c = Color.decode(footerColorField.getText());
				browser.converter.footer.setColor(c);
			} catch (Exception exc) {
			}
			String ft = footerTitleField.getText();
			if (ft.length() == 0) {
				ft = null;
			} else {
				ft = replaceAll(ft, "\\n", "\n");
			}
			browser.converter.footer.setTitleTemplate(ft);
			if(footerTitleAlignBox.getSelectedItem() != null){
				browser.converter.footer.setTitleAlignment(footerTitleAlignBox.getSelectedIndex());
			}
			String fpg = footerPageNumField.getText();
			if (fpg.length() == 0) {
				fpg = null;
			} else {
				fpg = replaceAll(fpg, "\\n", "\n");
			}
			browser.converter.footer.setPageNumberTemplate(fpg);
			if(footerPageNumAlignBox.getSelectedItem() != null){
				browser.converter.footer.setPageNumberAlignment(footerPageNumAlignBox.getSelectedIndex());
			}
			try {
				int fpn = 0;
				fpn = Integer.parseInt(footerInitPageField.getText());
				if(fpn >= 0)
					browser.converter.footer.setInitialPageNumber(fpn);
			} catch (NumberFormatException exc) {
			}

		}

		/**
		 * Copies converter values into the controls. Line breaks in templates are shown as
		 * backslash-n, and alignment codes 0, 1 and 2 become left, center and right.
		 */
		protected void refreshFields() {
			pageFormatBox.setSelectedItem(browser.converter.pageFormat);
			landscapeCheck.setSelected(browser.converter.landscape);
			insetTopField.setText(""+browser.converter.insetTop);
			insetLeftField.setText(""+browser.converter.insetLeft);
			insetRightField.setText(""+browser.converter.insetRight);
			insetBottomField.setText(""+browser.converter.insetBottom);
			insetUnitsBox.setSelectedItem(browser.converter.insetUnits);
			patchCheck.setSelected(browser.converter.renderingPatch);
			splitCheck.setSelected(browser.converter.renderingSplit);
			pdfViewerField.setText(browser.converter.pdfViewerExe);
			viewerParamsField.setText(browser.converter.viewerParams);
			proxyHostField.setText(browser.converter.proxyHost);
			proxyPortField.setText(browser.converter.proxyPort+"");

			headerHeightField.setText("" + browser.converter.header.getAreaHeight());
			headerSkipField.setText("" + browser.converter.header.getPagesToSkip());
			headerFontSizeField.setText("" + browser.converter.header.getFontSize());
			headerColorField.setText(toHex(browser.converter.header.getColor()));
			
			headerTitleField.setText(replaceAll(browser.converter.header.getTitleTemplate(), "\n", "\\n"));
			// Any other alignment code gives an empty name that matches no entry in the box.
			String ta = "";
			switch (browser.converter.header.getTitleAlignment()) {
				case 0:     ta = "left"; break;
				case 1:     ta = "center"; break;
				case 2:     ta = "right"; break;
				default: break;
			}

			headerTitleAlignBox.setSelectedItem(ta);

			headerPageNumField.setText(replaceAll(browser.converter.header.getPageNumberTemplate(), "\n", "\\n"));
			String pa = "";
			switch (browser.converter.header.getPageNumberAlignment()) {
				case 0:     pa = "left"; break;
				case 1:     pa = "center"; break;
				case 2:     pa = "right"; break;
				default: break;
			}

			headerPageNumAlignBox.setSelectedItem(pa);

			headerInitPageField.setText("" + browser.converter.header.getInitialPageNumber());

			footerHeightField.setText("" + browser.converter.footer.getAreaHeight());
			footerSkipField.setText("" + browser.converter.footer.getPagesToSkip());
			footerFontSizeField.setText("" + browser.converter.footer.getFontSize());
			footerColorField.setText(toHex(browser.converter.footer.getColor()));
			
			footerTitleField.setText(replaceAll(browser.converter.footer.getTitleTemplate(), "\n", "\\n"));
			String fta = "";
			switch (browser.converter.footer.getTitleAlignment()) {
				case 0:     fta = "left"; break;
				case 1:     fta = "center"; break;
				case 2:     fta = "right"; break;
				default: break;
			}

			footerTitleAlignBox.setSelectedItem(fta);

			footerPageNumField.setText(replaceAll(browser.converter.footer.getPageNumberTemplate(), "\n", "\\n"));
			String fpa = "";
			switch (browser.converter.footer.getPageNumberAlignment()) {
				case 0:     fpa = "left"; break;
				case 1:     fpa = "center"; break;
				case 2:     fpa = "right"; break;
				default: break;
			}

			footerPageNumAlignBox.setSelectedItem(fpa);

			footerInitPageField.setText("" + browser.converter.footer.getInitialPageNumber());
		}
	}

	/**
	 * Replaces each occurrence of key with replacement, from left to right. A null value or key
	 * returns value unchanged, and a null replacement deletes each key. For a backslash followed
	 * by n, replaced with a line break, the two characters become one.
	 */
	private static String replaceAll(String value, String key, String replacement) {

		if (value == null) return value;
		if (key == null) return value;
		if (replacement == null) replacement = "";

		// The search resumes right after the inserted text, so the replacement itself is never
		// searched again; a replacement that contains the key cannot loop.
		for(int i = value.indexOf(key); i != -1; i = value.indexOf(key, i + replacement.length())){
			value = value.substring(0,i) + replacement + value.substring(i + key.length());
		}
		return value;
	}

	public static class PD4BrowserAbout extends JDialog {
		final PD4Browser browser;

		public PD4BrowserAbout(PD4Browser browser) {
			super(browser, "About PD4ML Converter", true);
			this.browser = browser;
			initGUI();
		}

		public void initGUI(){
			try {
				PD4Panel aboutPanel = new PD4Panel(browser, "/resources/dialogs/about.gif");
				aboutPanel.setLayout(null);
				aboutPanel.addMouseListener(new MouseAdapter() {
				});

				BorderLayout dialogBorderLayout = new BorderLayout();
				this.getContentPane().setLayout(dialogBorderLayout);
				dialogBorderLayout.setHgap(0);
				dialogBorderLayout.setVgap(0);
				this.setSize(new java.awt.Dimension(400, 300));
				
				JPanel panelFlow = new JPanel();
				FlowLayout jPanelFlowLayot = new FlowLayout();
				jPanelFlowLayot.setAlignment(FlowLayout.RIGHT);
				panelFlow.setLayout(jPanelFlowLayot);
				JButton okBtn = new JButton(" OK ");
				okBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						setVisible(false);
					}
				});
				panelFlow.add(okBtn); 
				
				// the Pro edition keeps HTML templates, others drop them
				String sampleHtmlString = "test";
				boolean hasPro = false;
				PD4PageMark mark = new PD4PageMark();
				try {
					mark.setHtmlTemplate(sampleHtmlString);
					hasPro = sampleHtmlString.equals(mark.getHtmlTemplate());
				} catch (Throwable e) { 
					hasPro = false;
				}
				// Appends Pro when the template test kept its text, and (eval) when PD4ML reports
				// demo mode.
				String version = PD4ML.getVersion() + (hasPro?" Pro":"") + (PD4ML.isDemoMode()?" (eval)":"");
				Font headerFont = new Font("Tahoma", Font.BOLD, 15);
				JLabel versionText = new JLabel("version: " + version); 
				versionText.setFont(headerFont);  
				versionText.setBounds(180, 30, 200, 20);
				
				aboutPanel.add(versionText); 
				
				Font classicFont = new Font("Tahoma", Font.PLAIN, 12);
				JLabel mailText = new JLabel("web: http://converter.example"); 
				mailText.setFont(classicFont);  
				mailText.setBounds(180, 100, 200, 20);
				aboutPanel.add(mailText); 
				
				JLabel mailText1 = new JLabel("tech support: support@converter.example"); 
				mailText1.setFont(classicFont);  
				mailText1.setBounds(180, 120, 200, 20);
				aboutPanel.add(mailText1); 
				
				JLabel mailText2 = new JLabel("sales: sales@converter.example"); 
				mailText2.setFont(classicFont);  
				mailText2.setBounds(180, 140, 200, 20);
				aboutPanel.add(mailText2); 
				
				int stop = Math.max(4, new Date().getYear() - 100);
				String copyr = "Copyright \ufffd2004-" + (stop < 10 ? "0" : "") + stop + " Example Vendor"; 
				JLabel copyrightText = new JLabel(copyr); 
				copyrightText.setFont(classicFont);  
				copyrightText.setBounds(180, 180, 200, 20);
				aboutPanel.add(copyrightText); 

				getContentPane().add(aboutPanel);

				getContentPane().add("South", panelFlow);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}			
		}
	}

	/**
	 * Holds every conversion setting, loads them from configFile when it is built, and writes them
	 * back in saveProperties. It renders an address to a file with a new PD4ML object for each
	 * call. A key missing from the file leaves the field default shown here.
	 */
	public static class PD4Converter {
		/**
		 * Backing store for all keys, including history.N and the viewer paths that the PD4Browser
		 * constructor reads.
		 */
		Properties settings = PD4Device.isVersionOlder14()? new Properties() : new Properties() {
			@Override
					public Set<Object> keySet() {
							return super.keySet();
						}
					};
		protected File openFileDir = null;
		protected File viewerDir = null;
		protected int windowHeight = 580;
		protected int windowWidth = 780;
		/**
		 * -1 means no saved position; initGUI then centres the window on the default screen.
		 */
		protected int windowX = -1;
		protected int windowY = -1;
		
		protected String pageFormat = "A4";
		protected boolean landscape = false;
		protected int insetTop = 10;
		protected int insetLeft = 10;
		protected int insetRight = 10;
		protected int insetBottom = 10;
		protected String insetUnits = "mm";
		protected boolean renderingPatch = true;
		protected boolean renderingSplit = true; 
		protected boolean interpolateImages = false; 
		protected boolean adobeFontMetrics = true;
		protected String ttfFontsDir = "";
		protected String defaultSerifFont; 
		protected String defaultSansFont; 
		protected String defaultMonospaceFont; 
		/**
		 * Field defaults; the PD4Browser constructor replaces them with a configured path or one
		 * found on disk.
		 */
		protected String rtfViewerExe = "word.exe";
		protected String pdfViewerExe = "acroread.exe";
		protected String viewerParams = "";
		protected String proxyHost = "";
		protected int proxyPort = 0;
		protected String documentAuthor = "";
		protected String documentTitle = "";
		protected boolean bookmarkDestinations = false;
		protected boolean bookmarkHeadings = false;
		protected boolean hyperlinks = true;
		protected boolean debugInfo = false;
		protected boolean tableBreaks = false;
		protected boolean pdfForms = false;
		private boolean encryptionStrong = false;
		private int permissionsMask = 0; //no permissions by default
		private String permissionsPassword = null;
		/**
		 * Header and footer marks given to every render; the options dialog edits these same
		 * objects.
		 */
		protected PD4PageMark header = new PD4PageMark();
		protected PD4PageMark footer = new PD4PageMark();
		/**
		 * HTML layout width used when renderToFile gets a negative width, as in batch mode.
		 */
		protected int userSpaceWidth = 780;
		protected boolean adjustToContent = false;
		/**
		 * Read from pdf.multicolumn as a column count and a gap with an optional mm or pt suffix;
		 * no dialog control sets it.
		 */
		private String multicolumn;
		private String additionalStyle;
		private boolean pdfa;
		/**
		 * Area heights read at load; renderToFile applies them to the header and footer before
		 * each render.
		 */
		private int headerHeight;
		private int footerHeight;
		
		public PD4Converter(){
			loadProperties();
		}

		/**
		 * Copies every field into settings and stores them in configFile, ignoring write errors.
		 * bounds supplies the window keys and width becomes userSpace.width. Alignment codes other
		 * than 0, 1 and 2 are saved as empty text.
		 */
		public void saveProperties(Rectangle bounds, int width){
			if(multicolumn != null) settings.setProperty("pdf.multicolumn", multicolumn); //save to settings only if it was set somehow.
			settings.setProperty("insets.top", ""+insetTop);
			settings.setProperty("insets.left", ""+insetLeft);
			settings.setProperty("insets.right", ""+insetRight);
			settings.setProperty("insets.bottom", ""+insetBottom);
			settings.setProperty("insets.units", insetUnits);
			settings.setProperty("page.format", pageFormat);
			settings.setProperty("page.orientation", ""+landscape);
			settings.setProperty("rendering.patch", ""+renderingPatch);
			settings.setProperty("rendering.split", ""+renderingSplit);
			settings.setProperty("images.interpolate", ""+interpolateImages);
			settings.setProperty("adobe.font.metrics", ""+adobeFontMetrics);
			settings.setProperty("pdf.pdfa", ""+pdfa);
			settings.setProperty("userSpace.width", ""+width);
			settings.setProperty("ttf.fonts.dir", ttfFontsDir);
			settings.setProperty("ttf.fonts.default.serif", defaultSerifFont == null? "" : defaultSerifFont);
			settings.setProperty("ttf.fonts.default.sansserif", defaultSansFont == null? "" : defaultSansFont);
			settings.setProperty("ttf.fonts.default.monospace", defaultMonospaceFont == null? "" : defaultMonospaceFont);
			settings.setProperty("page.bookmarks.destinations", ""+bookmarkDestinations);
			settings.setProperty("page.bookmarks.headings", ""+bookmarkHeadings);
			settings.setProperty("page.hyperlinks", ""+hyperlinks);
			settings.setProperty("debug.info.enable", ""+debugInfo);
			settings.setProperty("table.breaks.enable", ""+tableBreaks);
			settings.setProperty("pdf.forms.enable", ""+pdfForms);
			settings.setProperty("viewer.rtf.executeble", rtfViewerExe);
			settings.setProperty("viewer.executeble", pdfViewerExe);
			settings.setProperty("viewer.params", viewerParams);
			settings.setProperty("proxy.host", proxyHost);
			settings.setProperty("proxy.port", proxyPort+"");
			// A null string joined with empty text is written as the word null; loadProperties
			// turns that back into null for the title, the style and the templates.
			settings.setProperty("style.add", additionalStyle+"");
			settings.setProperty("document.author", documentAuthor+"");
			settings.setProperty("document.title", documentTitle+"");
			settings.setProperty("header.font.style", header.getFont().getStyle()+"");
			settings.setProperty("header.font.face", header.getFont().getFontName()+"");
			settings.setProperty("header.font.size", header.getFontSize()+"");
			settings.setProperty("header.height", headerHeight+"");
			settings.setProperty("header.color", PD4Browser.toHex(header.getColor())+"");
			settings.setProperty("header.init.page.num", header.getInitialPageNumber()+"");
			String hNumAlign = "";
			switch(header.getPageNumberAlignment()) {
				case 0:
					hNumAlign = "left";
					break;
				case 1:
					hNumAlign = "center";
					break;
				case 2:
					hNumAlign = "right";
					break;
			}
			settings.setProperty("header.page.num.align", hNumAlign+"");
			settings.setProperty("header.page.num.template", header.getPageNumberTemplate()+"");
			settings.setProperty("header.pages.to.skip", header.getPagesToSkip()+"");
			String hTitleAlign = "";
			switch(header.getTitleAlignment()) {
			case 0:
				hTitleAlign = "left";
				break;
			case 1:
				hTitleAlign = "center";
				break;
			case 2:
				hTitleAlign = "right";
				break;
			}
			settings.setProperty("header.title.align", hTitleAlign+"");
			settings.setProperty("header.title.template", header.getTitleTemplate()+"");
			settings.setProperty("footer.font.style", footer.getFont().getStyle()+"");
			settings.setProperty("footer.font.face", footer.getFont().getFontName()+"");
			settings.setProperty("footer.font.size", footer.getFontSize()+"");
			settings.setProperty("footer.height", footerHeight+"");
			settings.setProperty("footer.color", PD4Browser.toHex(footer.getColor())+"");
			settings.setProperty("footer.init.page.num", footer.getInitialPageNumber()+"");
			String fNumAlign = "";
			switch(footer.getPageNumberAlignment()) {
				case 0:
					fNumAlign = "left";
					break;
				case 1:
					fNumAlign = "center";
					break;
				case 2:
					fNumAlign = "right";
					break;
			}
			// dir.tmp is written only when a temporary folder was set, so an unset one does not
			// appear in the file.
			if(tempDir!=null){
				settings.setProperty("dir.tmp", tempDir); // save current temp dir path
			}
			settings.setProperty("footer.page.num.align", fNumAlign+"");
			settings.setProperty("footer.page.num.template", footer.getPageNumberTemplate()+"");
			settings.setProperty("footer.pages.to.skip", footer.getPagesToSkip()+"");
			String fTitleAlign = "";
			switch(footer.getTitleAlignment()) {
			case 0:
				fTitleAlign = "left";
				break;
			case 1:
				fTitleAlign = "center";
				break;
			case 2:
				fTitleAlign = "right";
				break;
			}
			settings.setProperty("footer.title.align", fTitleAlign+"");
			settings.setProperty("footer.title.template", footer.getTitleTemplate()+"");
			Rectangle wBounds = header.getWatermarkBounds();
			String wUrl = header.getWatermarkUrl();
			// A watermark is saved only when it has both bounds and a non-blank image address,
			// with the bounds as four integers x,y,width,height.
			if ((wBounds!=null)&&(wUrl!=null)&&(wUrl.trim().length()>0)) {
				settings.setProperty("header.watermark.bounds", "" + (int)wBounds.getX()+","+(int)wBounds.getY()+","+(int)wBounds.getWidth()+","+(int)wBounds.getHeight());
				settings.setProperty("header.watermark.opacity", header.getWatermarkOpacity()+"");
				settings.setProperty("header.watermark.url", wUrl);
			}
			wBounds = footer.getWatermarkBounds();
			wUrl = footer.getWatermarkUrl();
			if ((wBounds!=null)&&(wUrl!=null)&&(wUrl.trim().length()>0)) {
				settings.setProperty("footer.watermark.bounds", "" + (int)wBounds.getX()+","+(int)wBounds.getY()+","+(int)wBounds.getWidth()+","+(int)wBounds.getHeight());
				settings.setProperty("footer.watermark.opacity", footer.getWatermarkOpacity()+"");
				settings.setProperty("footer.watermark.url", wUrl);
			}

			String hTemplate = header.getHtmlTemplate();
			// HTML templates are saved only when they are not blank.
			if ((hTemplate!=null)&&(hTemplate.trim().length()>0)) settings.setProperty("header.html.template", hTemplate);
			String fTemplate = footer.getHtmlTemplate();
			if ((fTemplate!=null)&&(fTemplate.trim().length()>0)) settings.setProperty("footer.html.template", fTemplate);
			
			settings.setProperty("window.width", bounds.width+"");
			settings.setProperty("window.height", bounds.height+"");
			settings.setProperty("window.x", bounds.x+"");
			settings.setProperty("window.y", bounds.y+"");
			settings.setProperty("userSpace.adjustToContent", adjustToContent+""); 

			if(openFileDir != null) settings.setProperty("dir.openlocalfile", openFileDir.getAbsolutePath()+"");
			if(viewerDir != null) settings.setProperty("dir.viewer", viewerDir.getAbsolutePath()+"");

			// storing properties
			try {
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(configFile));
				settings.store(out, "");
				out.close();
			} catch (IOException exc) {
			}
		}

		
		/**
		 * Reads configFile into settings and fills each field from its key, falling back to the
		 * field's current value. A missing or unreadable file leaves settings empty, so every
		 * default stays. A non-numeric value under any integer key throws NumberFormatException
		 * out of the constructor.
		 */
		private void loadProperties(){
			try {
				final BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(configFile));
				settings.load(in);
				in.close();
			} catch (FileNotFoundException exc) {
			} catch (IOException exc) {
			}
			
			// tempDir is static, so the last converter built decides it for generatePdf and
			// generateRtf.
			tempDir = settings.getProperty("dir.tmp");

			multicolumn = settings.getProperty("pdf.multicolumn", multicolumn);

			insetTop = Integer.parseInt(settings.getProperty("insets.top", ""+insetTop));
			insetLeft = Integer.parseInt(settings.getProperty("insets.left", ""+insetLeft));
			insetRight = Integer.parseInt(settings.getProperty("insets.right", ""+insetRight));
			insetBottom = Integer.parseInt(settings.getProperty("insets.bottom", ""+insetBottom));
			insetUnits = settings.getProperty("insets.units", insetUnits);
			pageFormat = settings.getProperty("page.format", pageFormat);
			// A flag is true only for the text true in any letter case; any other text is false.
			landscape = "true".equalsIgnoreCase(settings.getProperty("page.orientation", ""+landscape));
			renderingPatch = "true".equalsIgnoreCase(settings.getProperty("rendering.patch", ""+renderingPatch));
			renderingSplit = "true".equalsIgnoreCase(settings.getProperty("rendering.split", ""+renderingSplit));
			userSpaceWidth = Integer.parseInt(settings.getProperty("userSpace.width", ""+userSpaceWidth));
			interpolateImages = "true".equalsIgnoreCase(settings.getProperty("images.interpolate", ""+interpolateImages));
			adobeFontMetrics = "true".equalsIgnoreCase(settings.getProperty("adobe.font.metrics", ""+adobeFontMetrics));
			permissionsPassword = settings.getProperty("permissions.password");
			permissionsMask = Integer.parseInt(settings.getProperty("permissions.mask","0"));
			// Unlike the other flags, this one matches true only in lower case.
			encryptionStrong = "true".equals(settings.getProperty("permissions.encryption.strong","false"));
			ttfFontsDir = settings.getProperty("ttf.fonts.dir", ttfFontsDir);
			defaultSerifFont = settings.getProperty("ttf.fonts.default.serif", defaultSerifFont);
			defaultSansFont = settings.getProperty("ttf.fonts.default.sansserif", defaultSansFont);
			defaultMonospaceFont = settings.getProperty("ttf.fonts.default.monospace", defaultMonospaceFont);
			bookmarkDestinations = "true".equalsIgnoreCase(settings.getProperty("page.bookmarks.destinations", ""+bookmarkDestinations));
			bookmarkHeadings = "true".equalsIgnoreCase(settings.getProperty("page.bookmarks.headings", ""+bookmarkHeadings));
			hyperlinks = "true".equalsIgnoreCase(settings.getProperty("page.hyperlinks", ""+hyperlinks));
			debugInfo = "true".equalsIgnoreCase(settings.getProperty("debug.info.enable", ""+debugInfo));
			tableBreaks = "true".equalsIgnoreCase(settings.getProperty("table.breaks.enable", ""+tableBreaks));
			pdfForms = "true".equalsIgnoreCase(settings.getProperty("pdf.forms.enable", ""+pdfForms));
			pdfa = "true".equalsIgnoreCase(settings.getProperty("pdf.pdfa", ""+pdfa));
			documentAuthor = settings.getProperty("document.author", documentAuthor);
			documentTitle = settings.getProperty("document.title", documentTitle);
			// The word null, which saveProperties writes for a null string, is turned back into
			// null.
			if ("null".equals(documentTitle)) documentTitle = null;
			additionalStyle = settings.getProperty("style.add");
			if ("null".equals(additionalStyle)) additionalStyle = null;
			viewerParams = settings.getProperty("viewer.params", viewerParams);
			proxyHost = settings.getProperty("proxy.host", proxyHost);
			proxyPort = Integer.parseInt(settings.getProperty("proxy.port", ""+proxyPort));
			windowWidth = Integer.parseInt(settings.getProperty("window.width", ""+windowWidth));
			windowHeight = Integer.parseInt(settings.getProperty("window.height", ""+windowHeight));
			windowX = Integer.parseInt(settings.getProperty("window.x", ""+windowX));
			windowY = Integer.parseInt(settings.getProperty("window.y", ""+windowY));
			adjustToContent = "true".equalsIgnoreCase(settings.getProperty("userSpace.adjustToContent", ""+adjustToContent));
			
			String dir = settings.getProperty("dir.openlocalfile");
			if(dir != null) openFileDir = new File(dir);
			dir = settings.getProperty("dir.viewer");
			if(dir != null) viewerDir = new File(dir);
			
			// footer settings
			footer.setHtmlTemplate(settings.getProperty("footer.html.template", footer.getHtmlTemplate()));
			// The footer font is rebuilt from face, style and size, and each part falls back to
			// the mark's current font.
			int fontSize = Integer.parseInt(settings.getProperty("footer.font.size", ""+footer.getFontSize()));
			int fontStyle = Integer.parseInt(settings.getProperty("footer.font.style", footer.getFont().getStyle()+""));
			String fontFace = settings.getProperty("footer.font.face", footer.getFont().getFontName()+"");
			footer.setFont(new Font(fontFace, fontStyle, fontSize));
			footer.setAreaHeight(Integer.parseInt(settings.getProperty("footer.height", ""+footer.getAreaHeight())));
			footerHeight = footer.getAreaHeight();
			footer.setInitialPageNumber(Integer.parseInt(settings.getProperty("footer.init.page.num", ""+footer.getInitialPageNumber())));
			footer.setPagesToSkip(Integer.parseInt(settings.getProperty("footer.pages.to.skip", ""+footer.getPagesToSkip())));
			footer.setPageNumberTemplate(settings.getProperty("footer.page.num.template", footer.getPageNumberTemplate()));
			footer.setTitleTemplate(settings.getProperty("footer.title.template", footer.getTitleTemplate()));
			String pgTemplate = footer.getPageNumberTemplate();
			// An empty or null template means no footer text of that kind.
			if ("null".equals(pgTemplate) || "".equals(pgTemplate)) footer.setPageNumberTemplate(null);
			String tTemplate = footer.getTitleTemplate();
			if ("null".equals(tTemplate) || "".equals(tTemplate)) footer.setTitleTemplate(null);
			// A missing or malformed colour makes Color.decode throw. That is ignored, so the mark
			// keeps its colour.
			String c = settings.getProperty("footer.color");
			try {
				Color color = Color.decode(c);
				footer.setColor(color);
			} catch(Exception exc){
			}
			// Alignment names are matched after lower-casing and trimming; an unknown name leaves
			// the alignment unchanged.
			String align = settings.getProperty("footer.page.num.align");
			if(align != null){
				align = align.toLowerCase().trim();
				if(align.equals("left")){
					footer.setPageNumberAlignment(0);
				} else if(align.equals("center")){
					footer.setPageNumberAlignment(1);
				} else if(align.equals("right")){
					footer.setPageNumberAlignment(2);
				}
			}
			align = settings.getProperty("footer.title.align");
			if(align != null){
				align = align.toLowerCase().trim();
				if(align.equals("left")){
					footer.setTitleAlignment(0);
				} else if(align.equals("center")){
					footer.setTitleAlignment(1);
				} else if(align.equals("right")){
					footer.setTitleAlignment(2);
				}
			}

			
			// header settings
			header.setHtmlTemplate(settings.getProperty("header.html.template", header.getHtmlTemplate()));
			// The header is read exactly as the footer above, from the header.* keys.
			fontSize = Integer.parseInt(settings.getProperty("header.font.size", ""+header.getFontSize()));
			fontStyle = Integer.parseInt(settings.getProperty("header.font.style", header.getFont().getStyle()+""));
			fontFace = settings.getProperty("header.font.face", header.getFont().getFontName()+"");
			header.setFont(new Font(fontFace, fontStyle, fontSize));
			header.setAreaHeight(Integer.parseInt(settings.getProperty("header.height", ""+header.getAreaHeight())));
			headerHeight = header.getAreaHeight();
			header.setInitialPageNumber(Integer.parseInt(settings.getProperty("header.init.page.num", ""+header.getInitialPageNumber())));
			header.setPagesToSkip(Integer.parseInt(settings.getProperty("header.pages.to.skip", ""+header.getPagesToSkip())));
			header.setPageNumberTemplate(settings.getProperty("header.page.num.template", header.getPageNumberTemplate()));
			header.setTitleTemplate(settings.getProperty("header.title.template", header.getTitleTemplate()));
			String pgTemplateH = header.getPageNumberTemplate();
			if ("null".equals(pgTemplateH) || "".equals(pgTemplateH)) header.setPageNumberTemplate(null);
			String tTemplateH = header.getTitleTemplate();
			if ("null".equals(tTemplateH) || "".equals(tTemplateH)) header.setTitleTemplate(null);
			c = settings.getProperty("header.color");
			try {
				Color color = Color.decode(c);
				header.setColor(color);
			} catch(Exception exc){
			}
			align = settings.getProperty("header.page.num.align");
			if(align != null){
				align = align.toLowerCase().trim();
				if(align.equals("left")){
					header.setPageNumberAlignment(0);
				} else if(align.equals("center")){
					header.setPageNumberAlignment(1);
				} else if(align.equals("right")){
					header.setPageNumberAlignment(2);
				}
			}
			align = settings.getProperty("header.title.align");
			if(align != null){
				align = align.toLowerCase().trim();
				if(align.equals("left")){
					header.setTitleAlignment(0);
				} else if(align.equals("center")){
					header.setTitleAlignment(1);
				} else if(align.equals("right")){
					header.setTitleAlignment(2);
				}
			}
			
			// Watermark bounds are read as x,y,width,height. For example 10,20,100,50 gives a 100
			// by 50 rectangle at (10, 20). A missing key or fewer than four integers leaves bounds
			// null, and then no watermark is set.
			String wBounds = settings.getProperty("header.watermark.bounds");
			Rectangle bounds = null;
			try {
				StringTokenizer st = new StringTokenizer(wBounds, ",");
				int x = Integer.parseInt(st.nextToken());
				int y = Integer.parseInt(st.nextToken());
				int w = Integer.parseInt(st.nextToken());
				int h = Integer.parseInt(st.nextToken());
				bounds = new Rectangle(x, y, w, h); 
			} catch(Exception exc) {
			}
			// Opacity defaults to 100 when the key is missing.
			int opacity = Integer.parseInt(settings.getProperty("header.watermark.opacity", "100"));
			String url = settings.getProperty("header.watermark.url");
			if ((url!=null)&&(bounds!=null)) header.setWatermark(url, bounds, opacity);

			wBounds = settings.getProperty("footer.watermark.bounds");
			bounds = null;
			try {
				StringTokenizer st = new StringTokenizer(wBounds, ",");
				int x = Integer.parseInt(st.nextToken());
				int y = Integer.parseInt(st.nextToken());
				int w = Integer.parseInt(st.nextToken());
				int h = Integer.parseInt(st.nextToken());
				bounds = new Rectangle(x, y, w, h); 
			} catch(Exception exc) {
			}
			opacity = Integer.parseInt(settings.getProperty("footer.watermark.opacity", "100"));
			url = settings.getProperty("footer.watermark.url");
			if ((url!=null)&&(bounds!=null)) footer.setWatermark(url, bounds, opacity);

		}	
		
		/**
		 * Configures a new PD4ML from the fields and renders urlString into dest, in RTF when rtf
		 * is true and in PDF otherwise. A negative width selects userSpaceWidth.
		 */
		private void renderToFile(String urlString, File dest, int width, boolean rtf) throws IOException{
			if(width < 0){
				width = userSpaceWidth;
			}
			// An empty address returns without creating dest.
			if(urlString.length() != 0) {
				if ( !(urlString.startsWith("http://") || urlString.startsWith("https://") || urlString.startsWith("file:")) ) {
					urlString =  "http://" + urlString;
				}
				FileOutputStream result = new FileOutputStream(dest);
	
				// Older runtimes read proxySet, proxyHost and proxyPort; newer ones read the names
				// that start with http. These properties are JVM-wide and stay set after the
				// render.
				if(proxyHost!=null && proxyHost.length() != 0 && proxyPort!=0){
					if(PD4Device.isVersionOlder14()){
						System.getProperties().setProperty("proxySet", "true");
						System.getProperties().setProperty("proxyHost", proxyHost);
						System.getProperties().setProperty("proxyPort", ""+proxyPort);
					} else {
						System.getProperties().setProperty("http.proxySet", "true");
						System.getProperties().setProperty("http.proxyHost", proxyHost);
						System.getProperties().setProperty("http.proxyPort", ""+proxyPort);
					}
				}
				PD4ML pd4Converter = new PD4ML();
				try {
					// The page size is a static Dimension field of PD4Constants named by
					// pageFormat, for example A4. An unknown name prints the exception, and the
					// converter keeps its default size. Landscape turns the size found here.
					Dimension pSize = (Dimension)PD4Constants.class.getField(pageFormat).get(pd4Converter);
					if (landscape) pSize = pd4Converter.changePageOrientation(pSize);
					pd4Converter.setPageSize(pSize);
				} catch (SecurityException exc) {
					exc.printStackTrace(System.err);
				} catch (NoSuchFieldException exc) {
					exc.printStackTrace(System.err);
				} catch (IllegalArgumentException exc) {
					exc.printStackTrace(System.err);
				} catch (IllegalAccessException exc) {
					exc.printStackTrace(System.err);
				}
				// Insets takes top, left, bottom, right, so the fields are passed in that order.
				if (insetUnits.equals("mm")) {
					pd4Converter.setPageInsetsMM(new Insets(insetTop, insetLeft, insetBottom, insetRight));
				} else {
					pd4Converter.setPageInsets(new Insets(insetTop, insetLeft, insetBottom, insetRight));
				}
				if (width > 0) {
					pd4Converter.setHtmlWidth(width);
				} else {
					pd4Converter.setHtmlWidth(width);
				}
				if (adjustToContent) {
					pd4Converter.adjustHtmlWidth();
				}
				pd4Converter.enableImgSplit(renderingSplit);
				pd4Converter.interpolateImages(interpolateImages);
				pd4Converter.enableSmartTableBreaks(tableBreaks);
				pd4Converter.generatePdfForms(pdfForms, null);
				pd4Converter.generatePdfa(pdfa);

				pd4Converter.useTTF(ttfFontsDir, true);
				pd4Converter.setDefaultTTFs(defaultSerifFont, defaultSansFont, defaultMonospaceFont);

				// The header and footer area heights are reset to the values read at load before
				// every render.
				if(header != null){
					header.setAreaHeight(headerHeight);
				}
				if(footer != null){
					footer.setAreaHeight(footerHeight);
				}
				
				pd4Converter.setPageHeader(header);
				pd4Converter.setPageFooter(footer);
				if (additionalStyle !=null) pd4Converter.addStyle(additionalStyle, true);
				if (debugInfo) {
					pd4Converter.enableDebugInfo();
				}
				// When both flags are set, generateOutlines(false) runs first, then a warning is
				// printed and generateOutlines(true) follows.
				if (bookmarkDestinations) {
					pd4Converter.generateOutlines(false); // all destinations 
				}
				if (bookmarkHeadings) { // h1, h2, ..., h6 only
					if (bookmarkDestinations) {
						System.err.println("Warning: both page.bookmarks.destinations and page.bookmarks.headings are set to true. Ignoring page.bookmarks.destinations");
					} 
					pd4Converter.generateOutlines(true);
				}
				if (!hyperlinks) {
					pd4Converter.disableHyperlinks();
				}
				if(documentTitle != null && documentTitle.length() > 0) {
					pd4Converter.setDocumentTitle(documentTitle);
				}
				if (documentAuthor!=null && documentAuthor.length() > 0) {
					pd4Converter.setAuthorName(documentAuthor);
				}
				// Permissions are set when there is a non-blank password or a non-zero mask. With
				// no password, the word empty is used as the password.
				if (permissionsPassword!=null && permissionsPassword.trim().length()!=0 || permissionsMask!=0) {
					if (permissionsPassword==null || permissionsPassword.trim().length()==0) permissionsPassword = "empty";
					pd4Converter.setPermissions(permissionsPassword, permissionsMask, encryptionStrong);
				}
				// For 3,10mm the comma at index 1 gives 3 columns, and the last two characters mm
				// select millimetres and are cut, leaving a gap of 10. 2,25pt gives 25 in points,
				// and 3,5 with no suffix gives 5 in points. No comma or a bad number prints an
				// example, and the render has no columns.
				if (multicolumn!=null) {
					String definition = multicolumn.trim();
					int commaIndex = definition.indexOf(',');
					try {
						if (commaIndex<0) throw new Exception();
						int numberOfColumns = Integer.parseInt(definition.substring(0, commaIndex));
						String unit = definition.substring(definition.length()-2);
						boolean unitsInMm = false;
						if ("mm".equalsIgnoreCase(unit)) {
							unitsInMm = true;
							definition = definition.substring(0, definition.length()-2);
						}
						if ("pt".equalsIgnoreCase(unit)) {
							definition = definition.substring(0, definition.length()-2);
						}
						int gap = Integer.parseInt(definition.substring(commaIndex+1));
						pd4Converter.generateMulticolumn(numberOfColumns, gap, unitsInMm);
					} catch(Exception exc) {
						System.err.println("Invalid multicolumn definition: "+multicolumn+"\nExample: '3,10mm' or '2,25pt'");
					}
				}
				
				// rtfwmf is the output format used for RTF; without this call the output is PDF.
				if(rtf){
					pd4Converter.outputFormat("rtfwmf");
				}
				pd4Converter.render(urlString, result);
			}
		}

	}

	/**
	 * Non-opaque panel that paints an image from the classpath at its top-left corner, behind its
	 * child controls. A missing resource gives an empty icon, so only the children show.
	 */
	public static class PD4Panel extends JPanel {
		String imagePath = null;
		ImageIcon icon = null;
		Image image = null;
		private final PD4Browser browser;

		public PD4Panel(PD4Browser browser, String imagePath){
			this.browser = browser;
			this.setOpaque(false);
			// The concatenation turns a null path into the text null, which is then looked up like
			// any other path.
			this.imagePath = ""+imagePath;
			URL imageUrl = getClass().getResource(this.imagePath);
			icon = imageUrl == null ? new ImageIcon() : new ImageIcon(imageUrl);		
			image = icon.getImage();		
		}
		
		public void paintComponent(Graphics g) {
			// The image is drawn before super.paintComponent. Because the panel is not opaque,
			// super does not fill its background over the image.
			g.drawImage(image, 0, 0, this);
			super.paintComponent(g);
		}

	}
	
	/**
	 * Work run by ViewerWorker. Throwing InterruptedException ends it the same way as normal
	 * completion, by putting the preview back.
	 */
	public static interface IndeterminateOperation {
		void run() throws InterruptedException;
	}

	/**
	 * Each instance starts one named thread as soon as it is built. The thread puts busyPanel in
	 * the scroll pane, runs the operation, and puts pictureView back whether the operation
	 * finished, was interrupted or threw. Other throwables are printed after the view has been
	 * restored.
	 */
	private class ViewerWorker {
		private Thread worker;

		public ViewerWorker(final IndeterminateOperation oper) {
			worker =  new Thread(new Runnable() {
				public void run() {
					try {
						scrollPane.setViewportView(busyPanel);
						oper.run();
						finish(true);
					} catch (InterruptedException e) {
						finish(false);
					} catch (Throwable pb) {
						finish(false);
						pb.printStackTrace();
					}
				}
			}, "IndeterminateOperation");
			worker.start();
		}

		/**
		 * Clears the thread reference and shows the preview image again.
		 */
		private synchronized void finish(boolean successfull) {
			worker = null;
			scrollPane.setViewportView(pictureView);
		}
	}

	/**
	 * Label holding the preview image. It scrolls in 30-pixel steps and pages by the visible size
	 * less one step.
	 */
	public static class ScrollablePicture extends JLabel implements Scrollable
	{
		private int scrollStep;
		private final PD4Browser browser;

		public ScrollablePicture(PD4Browser browser) {
			this.browser = browser;
			scrollStep = 30;
		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		/**
		 * Moves to the next multiple of scrollStep. Down from 75 gives 90 - 75 = 15, and up from
		 * 75 gives 75 - 60 = 15. Up from 60, already on a step, gives a full 30.
		 */
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			int currentPosition;
			if (orientation == SwingConstants.HORIZONTAL) {
				currentPosition = visibleRect.x;
			} else {
				currentPosition = visibleRect.y;
			}
			if (direction < 0) {
				int newPosition = currentPosition - (currentPosition / scrollStep) * scrollStep;
				return (newPosition == 0)? scrollStep : newPosition;
			} else {
				return ((currentPosition / scrollStep) + 1) * scrollStep - currentPosition;
			}
		}

		/**
		 * A view 400 pixels high pages by 370, so 30 pixels of the previous view stay in sight.
		 */
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			if (orientation == SwingConstants.HORIZONTAL) {
				return visibleRect.width - scrollStep;
			} else {
				return visibleRect.height - scrollStep;
			}
		}

		/**
		 * Neither size follows the viewport, so the label keeps its image's size and the scroll
		 * pane scrolls when the image is taller than the view.
		 */
		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		public boolean getScrollableTracksViewportHeight() {
			return false;
		}
	}

	/**
	 * Status label that shows the HTML layout width in pixels.
	 */
	static class WidthLabel extends JLabel {
		private static final Font labelFont = new Font("Tahoma", Font.PLAIN, 11);
		
		public WidthLabel(){
			setPreferredSize(new Dimension(400, 16));
			setBorder(new EmptyBorder(0, 2, 8, 0)); 
			setFont(labelFont);
		}

		public void showWidth(int width) {
			setText("HTML WIDTH: "+width+"px");
		}
	}

	/**
	 * Horizontal pixel ruler over the preview: short ticks every 10 pixels and tall, numbered
	 * ticks every 50, painted only inside the clip.
	 */
	public static class Rule extends JComponent {
		private static final Font rulerFont = new Font("SansSerif", Font.PLAIN, 10);
		
		public Rule() {
			setPreferredSize(new Dimension(15, 15));
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			Rectangle clip = g.getClipBounds();
			g.setColor(Color.white);
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			g.setFont(rulerFont);
			g.setColor(Color.gray);
			g.drawLine(0, clip.height-1, clip.width-1, clip.height-1);
			
			// use some coordinate convertion
			int first = (clip.x / 10) * 10; // truncating division
			// For a clip x of 37 and width 100, first is 30 and last is (137 / 10 + 1) * 10 = 140.
			// Ticks then run from 30 to 130, and labels appear at 50 and 100.
			int last = ((clip.x+clip.width) / 10 + 1) * 10;
			for (int i = first; i < last; i+=10) {
				int size = 3;
				if (i % 50 == 0) {
					size = 15;
					g.drawString(Integer.toString(i), i+3, 10);
				}
				// The tick at first is skipped. Short ticks span y 11 to 14, and tall ones start
				// at y -1, so they cover the full height.
				if (i != first) g.drawLine(i, 14, i, 15-size-1);
			}
		}
	}

	/**
	 * One-pixel outline on every side, plus a two-pixel shadow on the right and bottom that fades
	 * from alpha 170 to 70. The base colour is the look and feel's controlShadow, or gray when it
	 * is not defined.
	 */
	public static class ShadowBorder extends AbstractBorder
	{
		/**
		 * One pixel on the top and left and three on the bottom and right: the outline plus the
		 * two shadow bands.
		 */
		private static final Insets shadowInsets = new Insets( 1, 1, 3, 3 );

		public Insets getBorderInsets(Component c) {
			return shadowInsets;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
		{
			Color shadow = UIManager.getColor ( "controlShadow" );
			if ( shadow == null ) shadow = Color.GRAY;

			Color light_shadow = new Color ( shadow.getRed (), shadow.getGreen (), shadow.getBlue (), 170 );
			Color faint_shadow = new Color ( shadow.getRed (), shadow.getGreen (), shadow.getBlue (), 70 );

			// Drawing is done relative to the border's origin, and the matching translate at the
			// end leaves the caller's Graphics as it was.
			g.translate ( x, y );

			g.setColor ( shadow );
			g.fillRect ( 0, 0, width - 3, 1 );
			g.fillRect ( 0, 0, 1, height - 3 );
			g.fillRect ( width - 3, 1, 1, height - 3 );
			g.fillRect ( 1, height - 3, width - 3, 1 );

			g.setColor ( light_shadow );
			g.fillRect ( width - 3, 0, 1, 1 );
			g.fillRect ( 0, height - 3, 1, 1 );
			g.fillRect ( width - 2, 1, 1, height - 3 );
			g.fillRect ( 1, height - 2, width - 3, 1 );

			g.setColor ( faint_shadow );
			g.fillRect ( width - 2, 0, 1, 1 );
			g.fillRect ( 0, height - 2, 1, 1 );
			g.fillRect ( width - 2, height - 2, 1, 1 );
			g.fillRect ( width - 1, 1, 1, height - 2 );
			g.fillRect ( 1, height - 1, width - 2, 1 );

			g.translate ( -x, -y );
		}
	}

	/**
	 * File chooser filter that shows folders and files whose extension, compared in lower case, is
	 * html, htm or svg.
	 */
	public static class HtmlFilter extends FileFilter{
		private final PD4Browser browser;

		public HtmlFilter(PD4Browser browser){
			this.browser = browser;
		}
		
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}

			String extension = getExtension(f);
			if (extension != null) {
				if (extension.equals("html")
						|| extension.equals("htm")
						|| extension.equals("svg")) {
					return true;
				} else {
					return false;
				}
			}

			return false;
		}
		
		//The description of this filter
		public String getDescription() {
			return "Just HTMLs";
		}

		/**
		 * page.HTML gives html. A name whose only dot is its first character, such as .profile, or
		 * a name ending in a dot has no extension and is rejected.
		 */
		private String getExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');

			if (i > 0 &&  i < s.length() - 1) {
				ext = s.substring(i+1).toLowerCase();
			}
			return ext;
		}
	}
}
