package net.dalranor.mcore;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mfile.AutoSave;
import net.dalranor.mgui.base.OnHoldWindow;
import net.dalranor.mgui.base.ThermMainWindow;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.den.RegulationEn;
import net.dalranor.utils.EUserException;
import net.dalranor.utils.WebUtils;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's core, one instance (Globals.coreWorker): fonts, the open projects with the active
 * project and unit, the licence state, the recurrent backup, crash reports and the text templates.
 */
public class CoreWorker {

	// Running system
	public static final String OS = findOS();
	public static final String SUB_OS = System.getProperty("os.arch");
	public static final String OS_VERSION = System.getProperty("os.version");
	public static final String pathSeparator = File.separator;

	// Size limits of the certificate files (kb) and texts (characters)
	public static final int IMG_MAX_SIZE = 250;
	public static final int NOTES_MAX_SIZE = 2048;
	public static final int VISIT_MAX_SIZE = 5120;
	public static final int VENT_MAX_SIZE = 5120;
	public static final int SOLAR_MAX_SIZE = 5120;
	public static final int RP_MAX_SIZE = 5120;
	public static final int RESPONS_MAX_SIZE = 5120;
	public static final int LEV_MAX_SIZE = 5120;
	public static final int FC_MAX_SIZE = 5120;
	public static final int OTHER_DOCS_MAX_SIZE = 5120;
	public static final int DESCRIPTION_MAX_SIZE = 2048;
	public static final int VENTILATION_MAX_SIZE = 1024;
	public static final int TECHNIC_SYSTEM_MAX_SIZE = 1024;
	public static final int ENVELOPE_MAX_SIZE = 1024;
	public static final int OWNER_NAME_MSIZE = 100;

	/** Without a valid licence, export is allowed only this long after the start (ms). */
	static final long DEMO_EXPORT_TIME = 15 * 60 * 1000;

	public Font normalFont;
	public Font boldFont;
	public Font italicFont;
	public Font smallFont;
	public Font smallItalicFont;
	public Font medBoldFont;
	public Font bigBoldFont;
	public Font italicBoldFont;

	public Shell mainWindow = null;
	/** Input events since the last report to the licence server. */
	public int nevents = 0;
	public OnHoldWindow onHoldWin = null;
	public PdfExporter pdfExporter = new PdfExporter();
	public ProjectCalculator projectCalculator = new ProjectCalculator();

	public List<Project> projectLst = new ArrayList<Project>();
	private Project mActiveProject = null;
	private Unit mActiveUnit = null;
	private int mLastProjectId = 0;

	public boolean useDefaultDatabase = true;
	public String databasePath = "";

	public boolean m_useFastDescriptions = false;
	/**
	 * Keyed by identity, not equals: two equal objects keep separate cached texts, and changing an
	 * object's fields does not lose its entry.
	 */
	private final Map<DescriptionObject, Map<String, String>> mFastDescriptions = new IdentityHashMap<>();
	private boolean mEditHtmlPage = false;
	private boolean mExportHtmlPage = false;

	// Licence state, as the licence server's answers set it
	public volatile boolean maySave = false;
	/**
	 * These flags are also written from the core Timer thread (demo timer, keep-alive) and read on
	 * the UI thread, hence volatile.
	 */
	public volatile boolean mayExport = true;
	public String licenseError = "";
	private String mLicenceCode = "";
	private String mLicensePassword = "";
	private String mSessionCode = "";
	private int mLastCode = 0;
	private volatile boolean mOnHold = false;
	private volatile boolean mToExit = false;
	private volatile boolean mExpired = false;
	long mStartTime = System.currentTimeMillis();
	/**
	 * A daemon, so pending demo and keep-alive tasks never keep the program from exiting.
	 */
	private final Timer mTimer = new Timer("core", true);
	private TimerTask mKeepAlive = null;

	private AutoSave mAutoSave = null;

	public CoreWorker() {
		Display display = Display.getDefault();
		// Every font derives from the first entry of the system font: small is one point less,
		// medium bold one more, big bold four more.
		FontData fd = display.getSystemFont().getFontData()[0];
		String name = fd.getName();
		int height = fd.getHeight();
		normalFont = new Font(display, name, height, SWT.NORMAL);
		boldFont = new Font(display, name, height, SWT.BOLD);
		italicFont = new Font(display, name, height, SWT.ITALIC);
		smallFont = new Font(display, name, height - 1, SWT.NORMAL);
		smallItalicFont = new Font(display, name, height - 1, SWT.ITALIC);
		medBoldFont = new Font(display, name, height + 1, SWT.BOLD);
		bigBoldFont = new Font(display, name, height + 4, SWT.BOLD);
		italicBoldFont = new Font(display, name, height, SWT.BOLD | SWT.ITALIC);

		// demo mode: export ends 15 minutes after the start unless a licence was accepted
		mTimer.schedule(new TimerTask() {
			public void run() {
				// A licence accepted before the 15 minutes (900000 ms) keeps export on; checkStart
				// sets mayExport again on each answer.
				if (!maySave)
					mayExport = false;
			}
		}, DEMO_EXPORT_TIME);
	}

	private static String findOS() {
		String name = System.getProperty("os.name").toLowerCase();
		if (name.startsWith("mac"))
			return "macos";
		if (name.startsWith("windows"))
			return "windows";
		return "linux";
	}

	public void setMainWindow(ThermMainWindow aWindow) {
		mainWindow = aWindow;
	}

	// ------------------------------------------------------------------------------------------
	// Open projects
	// ------------------------------------------------------------------------------------------

	public List<Project> getProjectLst() {
		return projectLst;
	}

	/**
	 * A new empty project, added to the open ones and made active. Until the user picks one, it
	 * takes the first concelho of the database (not marked as defined) and the database fuels.
	 */
	public Project newProject(RegulationEn aRegulation) {
		Project project = new Project();
		// Ids start at 1 and are never reused, even after removeProject.
		project.setProjectId(getNewProjectId());
		try {
			// On failure the project is still added and made active, with whatever was set before
			// the error.
			List<Concelho> concelhos = ClimaDBase.getConcelhoLst(null);
			if (!concelhos.isEmpty()) {
				Concelho concelho = concelhos.get(0);
				project.setConcelho(concelho);
				if (!concelho.getFreguesiasLst().isEmpty())
					project.setFreguesia(concelho.getFreguesiasLst().get(0));
			}
			project.setFuelLst(DataTypesDBase.getFuelDataLst(null));
		} catch (EUserException e) {
			sendCrashError(e, true);
		}
		projectLst.add(project);
		setProjectActive(project.getProjectId());
		return project;
	}

	/** Adds a loaded project to the open ones; returns its id. */
	public int addProject(Project aProject) {
		// A negative id means none yet; any other id is kept. The added project is not made
		// active.
		if (aProject.getProjectId() < 0)
			aProject.setProjectId(getNewProjectId());
		projectLst.add(aProject);
		return aProject.getProjectId();
	}

	public int getNewProjectId() {
		return ++mLastProjectId;
	}

	/** Makes the open project of that id active, with no active unit. */
	public void setProjectActive(int aId) {
		// An id with no open project leaves the active project and unit as they were.
		for (Project project : projectLst) {
			if (project.getProjectId() == aId) {
				mActiveProject = project;
				mActiveUnit = null;
			}
		}
	}

	public void setProjectActiveByIndex(int aIndex) {
		if (aIndex >= 0 && aIndex < projectLst.size())
			setProjectActive(projectLst.get(aIndex).getProjectId());
	}

	/** Closes the project; the last open one, if any, becomes active. */
	public void removeProject(Project aProject) {
		projectLst.remove(aProject);
		if (mActiveProject == aProject) {
			mActiveProject = null;
			mActiveUnit = null;
			// The last project in the list becomes active.
			if (!projectLst.isEmpty())
				setProjectActive(projectLst.get(projectLst.size() - 1).getProjectId());
		}
	}

	public Project getActiveProject() {
		return mActiveProject;
	}

	/** The unit shown, which may be the virtual unit of an improvement measure. */
	public Unit getCurrentUnit() {
		return mActiveUnit;
	}

	/** The real unit: for an improvement-measure unit, the unit it belongs to. */
	public Unit getRealUnit() {
		// An active unit always has an active project: setActiveUnit sets a unit only then, and
		// every change of project clears the unit.
		if (mActiveUnit != null && mActiveUnit.isImprovementMeasure())
			return mActiveProject.getFraction(mActiveUnit.getImprovementAssociatedToFId());
		return mActiveUnit;
	}

	/** Makes the unit of that name of the active project the current one (null: none). */
	public void setActiveUnit(String aName) {
		mActiveUnit = null;
		if (mActiveProject != null && aName != null)
			mActiveUnit = mActiveProject.getFractionByName(aName);
	}

	public void setProjectChanged() {
		setProjectChanged(true);
	}

	/** Marks the active project changed (for saving and for the next backup) or saved. */
	public void setProjectChanged(boolean aChanged) {
		if (mActiveProject != null) {
			mActiveProject.setChanged(aChanged);
			// Saving (false) leaves the backup flag as it is.
			if (aChanged)
				mActiveProject.setChangedFromBackup(true);
		}
	}

	/**
	 * Moves the units of every other open project into the active one and closes the others.
	 * Units get new ids after the active project's ones (names made unique), improvement measures
	 * follow their units, and the solutions they use are added when missing.
	 */
	public void uniteAllOpenProcesses() {
		Project base = mActiveProject;
		if (base == null)
			return;
		// Iterates a copy because each merged project is removed from projectLst inside the loop.
		for (Project project : new ArrayList<Project>(projectLst)) {
			if (project == base)
				continue;
			ProjectSolutions solutions = base.getSolutions();
			for (WindowSolution solution : project.getWindowSolutions()) {
				// A solution whose m_Id the active project already has is taken to be the same
				// one; the other project's copy is dropped.
				if (!solutions.hasWindowSolution(solution.m_Id))
					solutions.addWindowSolution(solution);
			}
			for (SurroundingSolution solution : project.getSolutions().getSurroundingSolutions()) {
				if (!solutions.hasSurroundingSolution(solution.m_Id))
					solutions.addSurroundingSolution(solution);
			}
			// Every new id is mapped before any unit moves, so links to units later in the list
			// translate too. For example, next free id 5 and units 1, 2, 3 give 5, 6, 7.
			Map<Integer, Integer> newIds = new HashMap<>();
			int id = base.getNewFractionId();
			for (Unit unit : project.getUnitLst(true))
				newIds.put(unit.getUnitId(), id++);
			for (Unit unit : project.getUnitLst(true)) {
				unit.setProject(base);
				unit.setUnitID(newIds.get(unit.getUnitId()));
				// A link to a unit outside this project becomes -1, here and for the measures
				// below.
				if (unit.isImprovementMeasure())
					unit.setImprovementAssociatedToFId(newIds.getOrDefault(unit.getImprovementAssociatedToFId(), -1));
				for (ImprovementMeasure measure : unit.mImprovementMeasureLst)
					measure.setVirtualFractionId(newIds.getOrDefault(measure.getVirtualFractionId(), -1));
				String name = unit.getName();
				// Numbers are always added to the unit's own name: with "Sala" and "Sala (2)"
				// taken, the unit becomes "Sala (3)".
				for (int n = 2; base.getFractionByName(name) != null; n++)
					name = unit.getName() + " (" + n + ")";
				unit.setName(name);
				base.addFraction(unit);
			}
			projectLst.remove(project);
		}
		setProjectChanged();
	}

	// ------------------------------------------------------------------------------------------
	// Backups
	// ------------------------------------------------------------------------------------------

	/**
	 * (Re)starts the periodic backup of the changed projects to .dtz~ files in LOCAL_PATH
	 * (preferences IS_PROJECT_BACKUP and BACKUP_INTERVAL in minutes); only when saving is allowed.
	 */
	public void setRecurrentSave() {
		if (mAutoSave != null) {
			// The thread may be asleep in its pause, so it is interrupted to wake and see that it
			// should stop.
			mAutoSave.terminate();
			mAutoSave.interrupt();
			mAutoSave = null;
		}
		if (maySave && Globals.pref.getBooleanPreference("IS_PROJECT_BACKUP", true)) {
			mAutoSave = new AutoSave();
			// The pause is BACKUP_INTERVAL minutes times 60; the default of 5 gives 300.
			mAutoSave.pause = 60 * Globals.pref.getIntegerPreference("BACKUP_INTERVAL", 5);
			mAutoSave.setDaemon(true);
			mAutoSave.start();
		}
	}

	/**
	 * After a fatal error: writes the changed projects to their .dtz~ backups now, so the next
	 * start offers to recover them. Nothing is written when saving is not allowed.
	 */
	public void saveProjectCrash() {
		if (!maySave)
			return;
		AutoSave save = mAutoSave;
		// With no recurrent backup running, a one-off thread does the write.
		if (save == null) {
			save = new AutoSave();
			save.setDaemon(true);
			save.start();
		}
		// Request the write, wake the thread and wait for it, so the backups are on disk before
		// returning.
		save.saveBeforeExit(true);
		save.interrupt();
		try {
			save.join();
		} catch (InterruptedException e) {
			sendCrashError(e, true);
		}
		mAutoSave = null;
		// The thread is spent after the crash save; a new recurrent one starts if the preferences
		// ask for it.
		setRecurrentSave();
	}

	// ------------------------------------------------------------------------------------------
	// Texts
	// ------------------------------------------------------------------------------------------

	public String getText(String aCode, DescriptionObject aObj) {
		return getText(aCode, aObj, true);
	}

	/**
	 * Expands the template text ((% code %), (%= expression %)) for the object (_obj); with
	 * aFast, while fast descriptions are on, the result for that object and text is kept and
	 * reused until resetFastDescriptions.
	 */
	public String getText(String aCode, DescriptionObject aObj, boolean aFast) {
		Map<String, String> cache = null;
		// The cache is used only with aFast, fast mode on and an object. Turning fast mode off
		// keeps old entries, which are reused if it is turned on again before
		// resetFastDescriptions.
		if (aFast && m_useFastDescriptions && aObj != null) {
			cache = mFastDescriptions.computeIfAbsent(aObj, k -> new HashMap<>());
			String text = cache.get(aCode);
			if (text != null)
				return text;
		}
		LTextPage page = new LTextPage();
		page.createPage(aCode, aObj);
		String text = page.result();
		if (cache != null)
			cache.put(aCode, text);
		return text;
	}

	/** The object's description template expanded for it. */
	public String getDescription(DescriptionObject aObj, boolean aFast) {
		if (aObj == null)
			return "";
		return getText(aObj.getDescription(), aObj, aFast);
	}

	public void resetFastDescriptions() {
		mFastDescriptions.clear();
	}

	public boolean isEditHtmlPage() {
		return mEditHtmlPage;
	}

	public void setEditHtmlPage(boolean aEdit) {
		mEditHtmlPage = aEdit;
	}

	public boolean isExportHtmlPage() {
		return mExportHtmlPage;
	}

	public void setExportHtmlPage(boolean aExport) {
		mExportHtmlPage = aExport;
	}

	// ------------------------------------------------------------------------------------------
	// Services
	// ------------------------------------------------------------------------------------------

	/** Reports the error (Sentry; nothing when Sentry was not started); aRecoverable: not fatal. */
	public void sendCrashError(Throwable aError, boolean aRecoverable) {
		Sentry.captureException(aError, scope -> scope.setLevel(aRecoverable ? SentryLevel.ERROR : SentryLevel.FATAL));
	}

	public void sendCrashMessage(String aMessage) {
		Sentry.captureMessage(aMessage);
	}

	/** Opens the online manual at the help of that window. */
	public void helpWindowCalled(String aWindow) {
		WebUtils.openWebPage("http://www.thermsoft.example/?go=manual#" + aWindow);
	}

	/** Reads the database choice: the default one (LOCAL_PATH/dbase/dtherm.db) or that file. */
	public void updateDatabasePath() {
		useDefaultDatabase = Globals.pref.getBooleanPreference("USE_DEFAULT_DATABASE", true);
		databasePath = Globals.pref.getStringPreference("DATABASE_PATH", "");
	}

	/** Copies the program's database (PROGRAM_PATH/dbase/dtherm.db) to the file (and its folder). */
	public static boolean copyDatabaseToLocation(String aDest) {
		try {
			String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");
			File dest = new File(aDest);
			if (dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			// Without REPLACE_EXISTING, Files.copy fails on an existing file; that comes as an
			// IOException, so the result is false.
			Files.copy(new File(base_dir + "/dbase/dtherm.db").toPath(), dest.toPath());
			return true;
		} catch (IOException e) {
			Globals.coreWorker.sendCrashError(e, true);
			return false;
		}
	}

	/** Looks for a program update in the background (UpdatesDownloader). */
	public void checkUpdates() {
		UpdatesDownloader downloader = new UpdatesDownloader();
		downloader.setDaemon(true);
		downloader.start();
	}

	// ------------------------------------------------------------------------------------------
	// Licence
	// ------------------------------------------------------------------------------------------

	/**
	 * Reads the licence code and password that LicenseWindow saved (LOCAL_PATH/lic~, two base64
	 * lines); false when there are none.
	 */
	public boolean loadLicenseData() {
		String lpath = Globals.pref.getStringPreference("LOCAL_PATH", "");
		try {
			List<String> lines = Files.readAllLines(new File(lpath + "/lic~").toPath());
			// With fewer than two lines the result is false, and the code and password held stay
			// as they were.
			if (lines.size() < 2)
				return false;
			mLicenceCode = new String(Base64.decodeBase64(lines.get(0)), StandardCharsets.UTF_8);
			mLicensePassword = new String(Base64.decodeBase64(lines.get(1)), StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public String getLicenceCode() {
		return mLicenceCode;
	}

	public void setLicenseCode(String aCode) {
		mLicenceCode = aCode;
	}

	public String getLicensePassword() {
		return mLicensePassword;
	}

	public void setLicensePassword(String aPassword) {
		mLicensePassword = aPassword;
	}

	public String getSessionCode() {
		return mSessionCode;
	}

	public int checkStart() {
		return checkStart(false, false);
	}

	/**
	 * Asks the licence server about the licence and returns its code: 18 or 6 valid, 2 valid but
	 * all instances busy (on hold), 3 no active instance or trial over, 8 server not reached,
	 * others not valid. A valid answer opens a session (kept alive every minute) unless
	 * aOnlyCheck; without aForce an open session is kept and its last code returned. Without a
	 * valid licence the program is in demo mode: no saving, export only in the first 15 minutes.
	 */
	public int checkStart(boolean aForce, boolean aOnlyCheck) {
		// With a session open and no aForce, the server is not asked.
		if (!aForce && !mSessionCode.isEmpty())
			return mLastCode;
		String[] answer = askLicenceServer(aOnlyCheck ? "CHECK" : "START");
		// Code 8 stands until an answer arrives, so no answer never counts as valid.
		int code = 8;
		licenseError = "Erro ao contactar o servidor de licen\u00e7as.";
		if (answer != null) {
			try {
				code = Integer.parseInt(answer[0].trim());
			} catch (NumberFormatException e) {
				// A first field that is not a number gives 0, which is not valid.
				code = 0;
			}
			licenseError = answer.length > 2 ? answer[2] : "";
		}
		// Code 2 (on hold) counts as valid, so saving is allowed while all instances are busy.
		boolean valid = code == 18 || code == 6 || code == 2;
		maySave = valid;
		// For example, an invalid answer 10 minutes after the start still allows export until
		// minute 15, when the demo timer stops it.
		mayExport = valid || System.currentTimeMillis() - mStartTime < DEMO_EXPORT_TIME;
		setLicenceState(code);
		mLastCode = code;
		// valid means an answer came, so answer is not null here. Only a non-empty second field
		// opens a session.
		if (valid && !aOnlyCheck && answer.length > 1 && !answer[1].isEmpty()) {
			mSessionCode = answer[1];
			startKeepAlive();
		}
		return code;
	}

	/** Ends the session on the licence server. */
	public void logOut() {
		if (mKeepAlive != null) {
			// Stopped first, so no ALIVE request follows the LOGOUT.
			mKeepAlive.cancel();
			mKeepAlive = null;
		}
		if (!mSessionCode.isEmpty()) {
			askLicenceServer("LOGOUT");
			// Cleared even when the server was not reached; the next checkStart asks again.
			mSessionCode = "";
		}
	}

	public boolean maySave() {
		return maySave;
	}

	public boolean isOnHold() {
		return mOnHold;
	}

	public boolean isToExit() {
		return mToExit;
	}

	public boolean lExpired() {
		return mExpired;
	}

	private void setLicenceState(int aCode) {
		boolean wasOnHold = mOnHold;
		// Each call sets all three flags: only 2, 4 and 5 raise them, and any other code clears
		// them.
		mOnHold = aCode == 2;
		mExpired = aCode == 4;
		mToExit = aCode == 5;
		// the hold is over: its window goes away
		if (wasOnHold && !mOnHold && mainWindow != null) {
			// Widgets may be touched only on the UI thread, and this may run on the Timer thread
			// when a keep-alive answer ends the hold.
			mainWindow.getDisplay().asyncExec(() -> {
				if (onHoldWin != null) {
					onHoldWin.close();
					onHoldWin = null;
				}
			});
		}
	}

	/** Every minute tells the server the session is alive (with the input events since). */
	private void startKeepAlive() {
		if (mKeepAlive != null)
			mKeepAlive.cancel();
		mKeepAlive = new TimerTask() {
			public void run() {
				String[] answer = askLicenceServer("ALIVE");
				// Reset whether or not the server answered, so events of a failed report are not
				// sent again.
				nevents = 0;
				if (answer != null) {
					try {
						// ALIVE answers change only the hold, expiry and exit flags; maySave and
						// mayExport stay as checkStart set them.
						setLicenceState(Integer.parseInt(answer[0].trim()));
					} catch (NumberFormatException e) {
						// not an answer: state unchanged
					}
				}
			}
		};
		mTimer.schedule(mKeepAlive, 60000, 60000);
	}

	/**
	 * One request to the licence server (LICENSE_SERVER_HOST, LICENSE_SERVER_PORT), one line each
	 * way (protocol in stubs/licence/LicenceServer.java); null when it can't be reached.
	 */
	private String[] askLicenceServer(String aCommand) {
		String host = Globals.pref.getStringPreference("LICENSE_SERVER_HOST", "127.0.0.1");
		int port = Globals.pref.getIntegerPreference("LICENSE_SERVER_PORT", 50053);
		try (Socket socket = new Socket()) {
			// There are 5 s to connect and 10 s to answer; a timeout is an IOException and gives
			// null.
			socket.connect(new InetSocketAddress(host, port), 5000);
			socket.setSoTimeout(10000);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			// Fields are tab-separated; code and password go in base64 so no tab inside them can
			// split a field.
			out.println(aCommand + "\t" + Base64.encodeBase64String(mLicenceCode.getBytes(StandardCharsets.UTF_8))
					+ "\t" + Base64.encodeBase64String(mLicensePassword.getBytes(StandardCharsets.UTF_8))
					+ "\t" + mSessionCode + "\t" + nevents);
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			// null when the server closes without a line. At most 3 fields are split: the third,
			// the message, keeps any tabs.
			return line == null ? null : line.split("\t", 3);
		} catch (IOException e) {
			return null;
		}
	}
}
