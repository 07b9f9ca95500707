/*
 * Starts the desktop application and runs its one-time maintenance around startup. main sets up
 * error reporting and passes the arguments to startApplication. startApplication records the
 * program and per-user paths, builds the SWT main window and calls testUpdates to verify and
 * launch a downloaded update; when that returns true the window closes and startup stops.
 * Otherwise it loads preferences and the database path, runs finishUpdates to apply database
 * migrations and build the what's-new text from the stored version, checks the license and offers
 * crash-backup recovery. It then runs the SWT event loop until the window is disposed.
 */
package net.dalranor;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mcore.DBaseUpdater;
import net.dalranor.mcore.GrpcKernel;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.LicenseWindow;
import net.dalranor.mgui.base.ThermMainWindow;
import net.dalranor.mgui.base.ThermStartWindow;
import net.dalranor.utils.EUserException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Instantiated once by main. start and startApplication run on the calling thread, which becomes
 * the SWT UI thread because it creates the default Display and drives its event loop.
 */
public class MainStarter {

	/**
	 * Main window, created in startApplication and null before that point. It is the parent of the
	 * dialogs and progress monitors opened in startApplication, finishUpdates and handleCrash, and
	 * it receives the update and start messages built in finishUpdates, so those methods must run
	 * after it exists.
	 */
	private ThermMainWindow shell;
	
	
	/**
	 * Deletes a directory tree depth first. Files at each level are removed, subdirectories
	 * recurse, and the directory itself is deleted last because File.delete only removes empty
	 * directories. A plain file passed in is simply deleted. Failed deletions are not reported.
	 */
	public void deleteDirectory(File directory) {
		
		if(directory.exists()) {
			
			File[] files = directory.listFiles();
			// listFiles returns null when the path cannot be listed, and then only the final
			// delete of the directory itself is attempted.
			if(null!=files) {
				
				for(int i=0; i<files.length; i++) {
				
					if(files[i].isDirectory()) {
						deleteDirectory(files[i]);
					}
					else {
						files[i].delete();
					}
				}
			}
		}
		
		directory.delete();
	}
	
	
	/**
	 * Looks in the per-user folder for a downloaded update package and its .sha256 companion file,
	 * and verifies and launches the package when both exist. It returns true when startup should
	 * stop: after the macOS helper has finished, or once the Windows installer was asked to start,
	 * even if starting it failed. It returns false to continue normal startup. A package that
	 * fails verification or is not newer is marked for deletion when the JVM exits. A package the
	 * user declines on Windows is kept, so the question comes back at the next start.
	 */
	public boolean testUpdates(List<String> args) {
		
		CoreWorker cw = Globals.coreWorker;
		
		// On every macOS start, a tilde-suffixed app bundle left under /Applications is removed,
		// whether or not a new update is waiting.
		if(CoreWorker.OS.equals("macos")) {
			
			//Força o delete...			
			File prevInstall = new File("/Applications/dentherm.app~");
			if(prevInstall.exists())
				deleteDirectory(prevInstall);

		}

		
		// The checksum and package names depend on the platform: a zip on macOS and an executable
		// on Windows, both in the per-user folder. Any other OS leaves both names empty.
		String updNameSha256 = "";
		if(CoreWorker.OS.equals("macos")) {
			updNameSha256 = System.getProperty("user.home") + "/.dentherm/dt_update.zip.sha256";
		}
		else if(CoreWorker.OS.equals("windows")) {
			updNameSha256 = System.getProperty("user.home") + "/.dentherm/dt_update.exe.sha256";
		}
		
		String updNameExe = "";
		if(CoreWorker.OS.equals("macos")) {
			updNameExe = System.getProperty("user.home") + "/.dentherm/dt_update.zip";
		}
		else if(CoreWorker.OS.equals("windows")) {
			updNameExe = System.getProperty("user.home") + "/.dentherm/dt_update.exe";
		}

		
		// File name of the helper program that applies the macOS update; the macOS branch assigns
		// the same value again.
		String updater = "dupdate";
		if(CoreWorker.OS.equals("macos")) {
			updater = "dupdate";
		}
		
		// Both the checksum file and the package must exist before anything is verified; otherwise
		// control falls through to the final return false.
		File fsha = new File(updNameSha256);
		if(fsha.exists()) {
		
			File fupd = new File(updNameExe);
			if(fupd.exists()) {
				
				String path = "";
				try {
					
					// Finds the installation folder from this class's code source. Running from a
					// classes directory uses that directory, while running from a jar uses the
					// jar's parent folder. A URISyntaxException is printed and leaves path as
					// initialised.
					File ftst = new File(MainStarter.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
					if(ftst.isDirectory()) {
						path = ftst.getAbsolutePath();
					} else if (ftst.isFile()) {
						path = ftst.getParent();
					}
					
				} catch(URISyntaxException ee) {
					ee.printStackTrace();
				}
				
				try {
					
					if(CoreWorker.OS.equals("macos")) {

						// The package must hash to the value on the checksum file's first line.
						// deleteOnExit removes both files only when the JVM ends, so a bad
						// download is discarded after this run and is not checked again.
						if(!matchesSha256(fsha, fupd)) {
							
							fsha.deleteOnExit();
							fupd.deleteOnExit();
							
							return false;
						}

						// The helper is copied from the install folder into the per-user folder
						// and launched from there. Any existing copy is deleted first because
						// Files.copy without REPLACE_EXISTING throws when the target exists, and
						// that IOException would make this method return false.
						File destiny = new File(System.getProperty("user.home") + "/.dentherm/" + updater);
						if(destiny.exists())
							destiny.delete();
						
						Files.copy(new File(path + "/" + updater).toPath(), destiny.toPath());
						
						// Helper arguments, each a -key=value token: the downloaded zip, the
						// bundle name inside it, the installed bundle to replace and the running
						// version.
						String zipfile = "-zipfile=" + updNameExe;
						String ifile = "-ifile=dentherm.app";
						String rfile = "-rfile=/Applications/dentherm.app";
						String ddir = "";
						String cver = "-cver=2025.1.0.0";
						String uninstall = "";						
						
						String command = "";
						
						command = destiny.getAbsolutePath() + " " + zipfile + " " + ifile + " " + rfile + " " + cver; 
						
						String ncommand = "screen " + command;
						
			            // Each argument is passed as its own list element, so ProcessBuilder does
			            // no shell splitting and a path containing spaces reaches the helper
			            // intact.
			            Process process = new ProcessBuilder().command(destiny.getAbsolutePath(), zipfile, ifile, rfile, cver).start();
		
						// Reads the helper's standard output until the helper closes it, which
						// blocks this thread while the helper runs. Draining the pipe also keeps
						// the helper from stalling on a full output buffer. Runs of identical
						// consecutive lines are kept once in out.
						StringBuilder out = new StringBuilder();
		
						BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
						String line = null, previous = null;
		
						while ((line = br.readLine()) != null)
		
							if (!line.equals(previous)) {
		
								previous = line;
								out.append(line).append('\n');
							}
		
						// Returning true makes startApplication close the still hidden main window
						// and return without entering the event loop.
						return true;
					
					}
					else if(CoreWorker.OS.equals("windows")) {
						
						// The Windows branch re-creates both File objects and checks them again.
						// Every problem sets error_in_files, so all failures lead to the single
						// discard path below.
						File shafile = new File(updNameSha256);
						File instfile = new File(updNameExe);
						
						boolean error_in_files = false;
						
						if(!shafile.exists())
							error_in_files = true;
						
						if(!instfile.exists())
							error_in_files = true;
						
						String sha_data = "";
						String up_version = "";
						
						// is_update becomes true only when the package version parsed below is
						// newer than the running one; it stays false when the files are faulty.
						boolean is_update = false;
						
						if(!error_in_files) {
							
							//Assegura-te que o ficheiro sha tem os dados correctos...
							List<String> lines = Files.readAllLines(shafile.toPath());
							
							// With fewer than two lines, sha_data and up_version keep their
							// initial values, and the hash comparison and version parsing below
							// still run. The result is discarded because error_in_files is already
							// set.
							if(lines.size()<2) {
								error_in_files = true;
							}
							else {
								sha_data = lines.get(0);
								sha_data = sha_data.replace("SHA256:", "");
								
								up_version = lines.get(1);
								up_version = up_version.replace("VERSION:", "");
							}
							
							// Streams the package through SHA-256 in 8 KiB chunks, so a large
							// installer is never held in memory at once.
							InputStream is = new FileInputStream(instfile.getAbsolutePath());
							String output = "";
							byte[] buffer = new byte[8192];
							
							try {
							    MessageDigest digest = MessageDigest.getInstance("SHA-256");
							    int read;
							    while ((read = is.read(buffer)) > 0) {
							        digest.update(buffer, 0, read);
							    }
							    byte[] hash = digest.digest();
							    // Signum 1 makes BigInteger treat the digest as unsigned.
							    // toString(16) drops leading zero digits, so the string is
							    // left-padded to 64 hex digits. Example: a digest whose first byte
							    // is 0x0a prints as 63 digits starting with "a" and is padded back
							    // to "0a...".
							    BigInteger bigInt = new BigInteger(1, hash);
							    output  = bigInt.toString(16);
							    // SHA-256 em hexadecimal tem 64 caracteres
							    while ( output.length() < 64 ) {
							        output  = "0" + output;
							    }
							}catch(Exception e) {
								
								// A hashing failure is printed and marks the files as faulty; the
								// comparison below then sees whatever output holds at that point.
								e.printStackTrace(System.err);
								error_in_files = true;
								
							}
							
							// Both sides are lower-cased and trimmed, so a difference in letter
							// case or whitespace around the digest does not count as a mismatch.
							sha_data = sha_data.toLowerCase().trim();
							output = output.toLowerCase().trim();
							
							if(!sha_data.equals(output)) {
								
								System.out.println("SHA256 error: " + sha_data + " != " + output);
								error_in_files = true;
							}
				
							// Pattern.quote is needed because split takes a regex, in which a bare
							// dot matches any character. Missing components stay 0. A component
							// that fails to parse aborts the remaining parses, and those also stay
							// 0.
							String[] values = up_version.split(Pattern.quote("."));
														
							int year = 0;
							int major = 0;
							int minor = 0;
							int revision = 0;
							
							try {
								
								if(values.length>0) {
									
									year = Integer.parseInt(values[0]);
								}
								
								if(values.length>1) {
									
									major = Integer.parseInt(values[1]);
								}
								
								if(values.length>2) {
									
									minor = Integer.parseInt(values[2]);
								}
								
								if(values.length>3) {
									
									revision = Integer.parseInt(values[3]);
								}	
							}
							catch(NumberFormatException e) {
								
								e.printStackTrace();
								
							}
							
							// The package counts as newer only when year.major.minor is above
							// 2025.1.0; the revision is parsed but never compared. Example:
							// VERSION:2025.1.1.0 gives minor 1 > 0 and is an update, while
							// VERSION:2025.1.0.7 and VERSION:2025.0.9.0 are not.
							if(year>2025) {
								is_update = true;
							}
							else if(year==2025) {
								
								if(major>1) {
									is_update = true;
								}
								else if(major==1) {
									if(minor>0) {
										is_update = true;
									}
								}
							}
						}
						
						// The non-short-circuit OR evaluates both operands. Either a file problem
						// or a package that is not newer marks both files for deletion at exit and
						// lets startup continue.
						if(error_in_files | !is_update) {
							
							if(shafile.exists())
								shafile.deleteOnExit();							
							
							if(instfile.exists())
								instfile.deleteOnExit();
							
							return false;
							
						}
						
						//Solicita instalar update...
						String mesg = "Deseja efectuar o update ao dentherm?\nNecessita de previlégios de administrador.";
						// The user must confirm before the installer runs. The dialog is parented
						// on the core worker's main window, which startApplication registers
						// before calling this method.
						int res = GUIAux.showQuestionMessage(cw.mainWindow,"Update", mesg, SWT.YES | SWT.NO);
						if (res == SWT.YES) {
							
							//Instala...
							String command = updNameExe;
							// The installer is started with switches for a silent run without a
							// cancel option that closes running applications. Its target directory
							// is the install folder found above, so it installs over the running
							// copy.
							List<String> commandList = Arrays.asList(command, "/SP", "/SILENT", "/NOCANCEL", "/FORCECLOSEAPPLICATIONS", "/DIR=" + path);
						    ProcessBuilder processBuilder = new ProcessBuilder(commandList);
					        // stdout and stderr are merged, but nothing reads the stream because
					        // the JVM exits right after the start.
					        processBuilder.redirectErrorStream(true);
					        try {
					            processBuilder.start();
					            System.out.println("Instalador iniciado...");
					            // The JVM exits as soon as the installer process has started,
					            // leaving the installer running on its own, so the return after it
					            // is never reached. If the process cannot be started, the
					            // exception is printed and true is still returned, which also
					            // stops startup.
					            System.exit(0);
					            return true;
					        } catch (IOException e) {
					            e.printStackTrace();
					            return true;
					        }
						}
						else {
							return false;
						}
					}
					else {
						return true;
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					return false;
				}			
			}
			
		}
		
		// Reached when the checksum file or the package is missing.
		return false;
	}
	
	
	
	/**
	 * Returns whether dataFile's SHA-256 matches the digest on shaFile's first line, compared in
	 * lower case after a SHA256: prefix is stripped. An empty checksum file or an unavailable
	 * algorithm gives false. Read errors propagate as IOException, which testUpdates turns into
	 * false. Unlike the Windows branch, this needs only one line, and try-with-resources closes
	 * the data stream.
	 */
	private boolean matchesSha256(File shaFile, File dataFile) throws IOException {
		
		List<String> lines = Files.readAllLines(shaFile.toPath());
		if(lines.isEmpty())
			return false;
		
		// Only the first line is read, so the VERSION line that the Windows branch needs may be
		// present here but is ignored.
		String expected = lines.get(0).replace("SHA256:", "").toLowerCase().trim();
		
		try (InputStream is = new FileInputStream(dataFile)) {
			
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			// Same unsigned hex conversion and 64-digit padding as the Windows branch, so both
			// sides compare in the same format.
			String output = new BigInteger(1, digest.digest()).toString(16);
			while (output.length() < 64) {
				output = "0" + output;
			}
			
			if(!expected.equals(output)) {
				System.out.println("SHA256 error: " + expected + " != " + output);
				return false;
			}
			return true;
		}
		catch(java.security.NoSuchAlgorithmException e) {
			
			e.printStackTrace(System.err);
			return false;
		}
	}
	
	
	/**
	 * Delegates to startApplication; main calls it with the command-line arguments copied into a
	 * list.
	 */
	public void start (List<String> args) {
		
		startApplication(args);
	}
	
	
	/**
	 * Runs the whole startup sequence and then the SWT event loop on the calling thread. It
	 * returns only when the main window is disposed or an update has been launched. The order
	 * matters: paths and the main window must exist before testUpdates, preferences and the
	 * database path are set up before finishUpdates and the license check, and the project to open
	 * is decided before shell.setUp. args may be empty; only its first element is read here, and
	 * the whole list goes to shell.startUp.
	 */
	public void startApplication(List<String> args) {
		
		// The application name is set before any Display exists, as SWT requires for it to take
		// effect.
		Display.setAppName ("dentherm");
	
		// The program path is the folder that holds the jar, or the parent of a classes directory.
		// URL.getPath keeps percent-encoding, so %20 is turned back into a space; other escapes
		// are left as they are.
		String ppath = MainStarter.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		ppath = new File(ppath).getParent();
		ppath = ppath.replace("%20", " ");
	
		Globals.pref.setPreference("PROGRAM_PATH", ppath);
		
		// Per-user folder under the home directory. It holds the preferences database, the version
		// file read by getPreviousVersion, crash backups and downloaded updates. mkdir creates
		// only this one level, so the home directory must already exist.
		String lpath = System.getProperty("user.home") + "/.dentherm";
		
		File tfile = new File(lpath);
		// Target of the first-run preferences copy below.
		File pref_dest = new File(lpath + "/preferences.db");

		if (!tfile.exists()) {
			tfile.mkdir();
		}
		
		Display display = Display.getDefault();
		
		// The window is created before testUpdates so the update question has a parent. It stays
		// hidden until setVisible below, so an update that stops startup closes it before it is
		// ever shown.
		shell = new ThermMainWindow(display);
		
		// Registered with the core worker before testUpdates, which parents its dialog on
		// coreWorker.mainWindow.
		Globals.coreWorker.setMainWindow(shell);
		
		// LOCAL_PATH is stored here because getPreviousVersion reads it later, during
		// finishUpdates.
		Globals.pref.setPreference("LOCAL_PATH", lpath);
		
		//Verifica se é para actualizar e faz update...
		if(testUpdates(args)) {
			// Closing the top-level shell disposes it, and returning skips preferences,
			// migrations, networking and the event loop.
			shell.close();
			return;
		}
		
		//Mac OS only
		if(CoreWorker.OS.equals("macos")) {
			
			try {
		    	// Reflectively replaces the static psNameToPathMap field of
		    	// com.sun.t2k.MacFontFinder with an empty map. Any Exception, including the class
		    	// being absent from the runtime, is swallowed, so this step does not stop startup.
		    	Class <?> c = Class.forName("com.sun.t2k.MacFontFinder");		 
				Field field = c.getDeclaredField("psNameToPathMap");			 
				field.setAccessible(true);
				field.set(null, new HashMap<Object, Object>());			    	
		    } catch (Exception e) {}
		}
		
		// The window is shown before the preferences, migration, license and recovery dialogs that
		// follow use it as their parent.
		shell.setVisible (true);
		
		
		// A first run has no preferences database in the per-user folder, so the template from the
		// program's dbase folder is copied in. A failed copy is ignored, and the load below runs
		// anyway.
		if (!pref_dest.exists()) {

			try {
				Files.copy(new File(ppath + "/dbase/preferences.db")
						.toPath(), pref_dest.toPath());
			} catch (IOException e) {
			}
		}	
		
		// If loading fails, the user is warned and the program continues; checkBasePreferences
		// runs in either case.
		try {
			Globals.pref.loadPreferences();
		} catch (EUserException e) {
			GUIAux.showWarningMessage(shell, "Erro",
					"Erro ao ler as preferências do programa.\nA utilizar as por defeito.");
		}
		
		Globals.pref.checkBasePreferences ();
		
		// Once the database path has been resolved from the preferences, a missing database file
		// does not abort startup. The session flag and the saved preference both switch to the
		// default database.
		Globals.coreWorker.updateDatabasePath();
		
		if(!BaseDBase.dbasePathExists()) {
			
			// Fica a trabalhar com a base de dados por defeito
			// porque a defenida anteriormente não existe...
			String error = "Não foi encontrada a base de dados anteriormente definida.\n"
					+ "Deverá verificar se o seguinte ficheiro existe:\n" +
					   BaseDBase.getDbasePath() + "\n"  +  "Estamos a utilizar a base de dados por defeito.";
			
			
			GUIAux.showWarningMessage(shell, "Erro", error);
			
			Globals.coreWorker.useDefaultDatabase = true;				
			Globals.pref.setPreference("USE_DEFAULT_DATABASE", true);
		}
		
		
		// Migrations and the what's-new text run here, after preferences and the database path are
		// set and the main window is visible, and before networking and the license check.
		finishUpdates();
		
		// The IPv4-only property is set before the remote server starts, because the JVM reads it
		// when networking is first initialised. A missing CAN_USE_IPV6 preference defaults to
		// true, which leaves IPv6 allowed.
		if (!Globals.pref.getBooleanPreference("CAN_USE_IPV6", true))
			System.setProperty("java.net.preferIPv4Stack", "true");	
		
		GrpcKernel.startRemoteServer();	
		
		// When the license data cannot be loaded, checkStart picks the trial message. A result of
		// 3 takes the expired branch and always opens the license window; any other result warns
		// and then asks whether to enter a license now.
		boolean result = Globals.coreWorker.loadLicenseData();
		
		boolean showLicenseWindow = false;
		if(!result) {
			
			//Teste de licença derrotado...
			int res = Globals.coreWorker.checkStart(true, false); 	
			if(res==3) {
				//Licença expirada...
				
				String mesg = "A licença de teste com que está a trabalhar já não é válida." 
						+ "\n\nPara obter uma licença válida necessita de efectuar o registo no site"
						+ " www.termisoft.example e inserir a licença fornecida na próxima janela.";
				
				
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				
				// The license window is opened after both branches have set showLicenseWindow, so
				// it opens at most once.
				showLicenseWindow = true;
								
			}
			else {
				//Licença ainda válida
				
				String mesg = "Está a trabalhar com uma licença de teste que irá ser desactivada em breve.\n\n" +
								"É aconselhável obter uma nova licença através do registo no site " +
								"www.termisoft.example e inserir a licença fornecida na próxima janela.";
			
				GUIAux.showWarningMessage(shell, "Nova licença", mesg);
				
				mesg = "Deseja inserir agora os dados da nova licença?\n\n(É necessário ter efectuado" +
					" anteriormente o registo no site www.termisoft.example.)";
				
				// Only an explicit yes opens the license window; closing the dialog any other way
				// continues without it.
				int rmes = GUIAux.showQuestionMessage(shell, "Nova licença",
						mesg, SWT.YES | SWT.NO);
	
				if(rmes==SWT.YES) 
					showLicenseWindow = true;						
			}
		}
		
		if(showLicenseWindow) {
		
			LicenseWindow win = new LicenseWindow(shell);
			win.open(false);
			
		}
		
						
		//Vai verificar se o programa foi fechado correctamente...
		File folder = new File (lpath);
		File[] files = folder.listFiles();
		
		List<File> backup_files = new ArrayList<>();
		
		for (File file : files) {
		
			if(file.getName().endsWith(".dtz~")) {
				backup_files.add(file);
			}
		}
		
		boolean open_backup = false;		
		
		
		// Yes keeps the backups for reopening and suppresses the start window. No deletes every
		// listed backup, checking again that each entry is a regular file with the backup suffix.
		if(backup_files.size()>0) {
			
			String mssg = "O programa não foi fechado convenientemente.\n" +
							"Deseja recuperar a última cópia de segurança dos projectos em curso ?";
			
			int reply = GUIAux.showQuestionMessage(shell,
					"Recuperar projectos", mssg,  SWT.YES | SWT.NO);
			
			if(reply==SWT.YES)
				open_backup = true;
			else {
				
				for (File tbfile : backup_files) {
				
					if(tbfile.isFile()) {
						
						if(tbfile.getName().endsWith(".dtz~"))
							tbfile.delete();
					}
				}
			}
		}
		
		
		// open_project ends up as one of these: "-" for backup recovery or an ignored launcher
		// argument; the path given as the first argument; "" or a name chosen in the start window;
		// or, when the start window returns neither choice, whatever it held before the window
		// opened, which may be null.
		boolean show_start_window = true;
		if(open_backup)
			show_start_window=false;
		
		
		String open_project = null;
		
		if(open_backup)
			open_project = "-";
		else {
			
			if(args.size()>0) {
				
				open_project = args.get(0);
				// A first argument that starts with -psn or AF_UPDATE is treated as a launcher
				// token rather than a project path. It maps to "-" and still shows the start
				// window. Any other first argument is opened directly, without the start window.
				// The bitwise | evaluates both startsWith calls.
				if(open_project.startsWith("-psn") | open_project.startsWith("AF_UPDATE")) {
				
					open_project = "-";
				
				}
				else {
					show_start_window = false;
				}
			}
		}		
		
		
		if(show_start_window) {
			
			ThermStartWindow sw = new ThermStartWindow(shell);
			
			// open returns an array whose first element is the chosen action type and whose
			// optional second element is a name. OPEN_PROJ maps to an empty string, and SEL_OPTION
			// maps to the returned name when one is present.
			Object[] res = sw.open();
			int type = (Integer) res[0];
			String name = null;
			if(res.length>1)
				name = (String) res[1];
			
			if(type==ThermStartWindow.OPEN_PROJ) 
				open_project = "";
			else if(type==ThermStartWindow.SEL_OPTION) {
				if(name!=null)
					open_project = name;
			}			
		}
				
		// setUp receives the decision before the window is opened and laid out.
		shell.setUp(open_project);		
		
		shell.open ();
		shell.layout();
		
		// The default handler is installed only once the window is open, so failures earlier in
		// startup do not reach handleCrash. An Exception that escapes the event loop on this
		// thread propagates to main's catch first. The handler therefore covers throwables not
		// derived from Exception on this thread, and anything left uncaught on threads without
		// their own handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			public void uncaughtException(Thread thread,
					Throwable throwable) {
				
				handleCrash(throwable);
		    }
		    
		});
		
		
		// startUp receives the full argument list after the window is open. Recovered backups are
		// reopened only after that, each by absolute path with the second argument true.
		shell.startUp(args);
		
		if(open_backup) {
			
			for (File opf : backup_files) {
				
				shell.openProject(opf.getAbsolutePath(), true);				
			}
		}
		
		// Standard SWT loop: dispatch pending events, sleep when none are queued, and leave once
		// the main window is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	
	/**
	 * Saves the open projects first, so the save is attempted before any dialog can block or fail.
	 * The message then depends on maySave, a yes sends the throwable through sendCrashError with
	 * false, and the remote connection is closed last. The process is not terminated here.
	 */
	private void handleCrash(Throwable throwable) {
		
		Globals.coreWorker.saveProjectCrash();
		
		String sav = "Os projectos em curso alterados estão a ser gravados e pode retomar o" +
				" trabalho ao iniciar o programa de novo.";
		
		if(!Globals.coreWorker.maySave())
			sav = "Os projectos em curso não foram gravados porque a sua licença não o permite.";
		
		String errorStr = "Erro Fatal:\n" + throwable.getMessage() + "\n\n" +
				sav + "\n\nAceita reportar o erro automaticamente para a Termisoft ?";
		
		int reply = GUIAux.showQuestionMessage(shell,
				"Erro fatal", errorStr,  SWT.YES | SWT.NO
				| SWT.ICON_ERROR);
		
		if(reply==SWT.YES)
			Globals.coreWorker.sendCrashError (throwable, false);
		
		throwable.printStackTrace();
		GrpcKernel.closeConnection();
	}
	
	
	public static void main (String [] args) {
				
		try {
			
			// Error reporting is initialised with a release and an environment tag before any
			// application code runs.
			Sentry.init(options -> {
			    options.setDsn("https://public-key@sentry.example/0");
			    options.setRelease("2025.1.0");
			    options.setEnvironment("production");
			});
			
			MainStarter starter = new MainStarter();
			
			// The arguments are copied into a growable list, the type start and startApplication
			// expect.
			List<String> nargs = new ArrayList<>();
			for(String arg : args) {
				nargs.add(arg);
			}
			starter.start(nargs);
		}
		catch(Exception e) {
			
			e.printStackTrace();
			// An Exception that escapes startup or the event loop is printed and ends the JVM with
			// status 1; a normal return from start simply leaves main.
			System.exit(1);
		}
	}

	
	/**
	 * Replaces path/version with the current version written as year, major and minor separated by
	 * dashes, the format getPreviousVersion splits on "-". The old file is deleted first. Any I/O
	 * error is swallowed, which can leave the file absent, empty or partly written.
	 */
	private void writeVersionToInfoFile (String path) {
		
		File f = new File (path + "/version");
		if(f.exists())
			f.delete();
		
		try {
			
			f.createNewFile();
			
			FileWriter fw = new FileWriter(f);
			
		    StringWriter sw = new StringWriter();
		    sw.write("2025-1-0");
			fw.write(sw.toString());
			fw.close();
		    
		}
		catch(IOException e) {}		
	}
	
	
	/**
	 * Returns the version recorded by the last run as {year, major, minor}, read from
	 * LOCAL_PATH/version. A missing file is created with the current version, and the current
	 * version is returned, so a fresh install runs no migrations. A stored version below 2025.1.0
	 * is rewritten to the current one, but the old value is still returned so finishUpdates can
	 * migrate from it. Unreadable or malformed content returns the current version and leaves the
	 * file as it is.
	 */
	private int[] getPreviousVersion () {
		
		String path = "";
		String version = "";
		
		try {
			// A failure to read LOCAL_PATH warns the user and sends a crash message; path then
			// keeps its initial value for the file lookup below.
			path = Globals.pref.getStringPreference("LOCAL_PATH");
		} catch (EUserException e) {
			
			String mess = "Erro ao abrir o ficheiro version";
			GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", mess);					
			Globals.coreWorker.sendCrashMessage(
					"MainStarter\ngetPreviousVersion\npath = Globals.pref.getStringPreference(\"LOCAL_PATH\");");
		}
		
		File f = new File (path + "/version");
		if(f.exists()) {
			
			try {
				
				@SuppressWarnings("resource")
				BufferedReader reader = new BufferedReader(
						  new FileReader(f));
				
				String line = null;
			
				// All lines are joined without separators before splitting, so the version is
				// expected on a single line.
				while((line = reader.readLine())!=null) {
					version += line;
				}
				
				reader.close();
				
				// Needs at least three dash-separated parts. Example: "2024-3-0" yields {2024, 3,
				// 0}. "2024.3.0" has no dashes, splits into one part and falls through to the
				// current version.
				String[] strls = version.split("-");
				if(strls.length>2) {
					
					try {
						int major = Integer.parseInt(strls[0]);
						int minor = Integer.parseInt(strls[1]);
						
						int revision = Integer.parseInt(strls[2]);					
						
						int[] versionData = new int[3];
						
						versionData[0] = major;
						versionData[1] = minor;
						versionData[2] = revision;
						
						// True when the current version is newer than the stored one. Example:
						// stored {2024,3,0} gives 2025 > 2024, so the file is rewritten, yet
						// {2024,3,0} is returned so that finishUpdates still sees the old value.
						if(lowerThan(versionData, new int[] {2025,1,0}))
								writeVersionToInfoFile(path);
						
						return versionData;
						
					}
					catch(NumberFormatException e) {
						
						// A non-numeric part is reported, and the method falls through to return
						// the current version.
						Globals.coreWorker.sendCrashError(e, true);
					}
				}
				
			} catch (IOException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				
				e.printStackTrace();
			}
		}
		else {			
			writeVersionToInfoFile (path);
		}
		
		// Fallback for a missing file, too few parts, a parse failure or a read error. Because it
		// equals the current version, finishUpdates treats the install as up to date.
		return new int[] {2025,1,0};
	}
	
	
	/**
	 * Returns true when version is strictly newer than prev. The first three entries are compared
	 * in order of significance, so both arrays need at least three elements. Example: prev
	 * {2024,2,0} and version {2024,3,0}: the years are equal and 3 > 2, so the result is true.
	 * Equal arrays give false, so a step guarded by lowerThan(prev, X) runs only for installs
	 * older than X.
	 */
	private boolean lowerThan (int[] prev, int[] version) {
		
		int major = version[0];
		int minor = version[1];
		int revision = version[2];
		
		int prevMajor = prev[0];
		int prevMinor = prev[1];
		int prevRevision = prev[2];		
				
		boolean lower = false;
		
		// A lower component decides the result only when every component above it is equal. For
		// example, {2024,9,9} against {2025,0,0} is true because of the year alone.
		if(major>prevMajor)
			lower = true;
		else if(major==prevMajor) {
			
			if(minor>prevMinor)
				lower = true;
			else if(minor==prevMinor) {
				
				if(revision>prevRevision)
					lower = true;
			}
		}
		
		return lower;
	}
	
	/**
	 * Applies per-version database migrations and builds the what's-new text from the version
	 * returned by getPreviousVersion. Each block is guarded by lowerThan(prevVersion, X), so it
	 * runs only for installs older than X. The blocks are in ascending target order, so older
	 * steps run first. An install already at 2025.1.0 or newer stops after the first two steps. A
	 * cancelled 1.0.1 migration returns at once; otherwise the version file under PROGRAM_PATH is
	 * rewritten at the end.
	 */
	private void finishUpdates() {

		///Efetua o Update das verificações...
		DBaseUpdater.updateDataBaseVersion();
		
		int[] prevVersion = getPreviousVersion();
		
		int major = prevVersion[0];
		int minor = prevVersion[1];
		int revision = prevVersion[2];			
		
		// gotUpdate is lowerThan(prevVersion, {2025,1,0}) written out by hand. Example: prev
		// {2024,3,0} gives 2025 > 2024, so true; prev {2025,1,0} is equal at every level, so
		// false.
		boolean gotUpdate = false;
		
		if(2025>major)
			gotUpdate = true;
		else if(2025==major) {
			
			if(1>minor)
				gotUpdate = true;
			else if(1==minor) {
				
				if(0>revision)
					gotUpdate = true;
			}						
		}		
		
		// This runs before the gotUpdate check, for any stored version below 1.6.10. A stored
		// version below 1.4.12 also reaches the call with true further down, so such installs run
		// updateTo_1_4_12 twice, first with false.
		if(lowerThan(prevVersion, new int[] {1, 6, 10})) {
			
			DBaseUpdater updater = new DBaseUpdater();
			updater.updateTo_1_4_12(false);
		}
		
		if(!gotUpdate)
			return;
		
		// An EUserException here is ignored, and path keeps its initial value for every later file
		// operation.
		String path = "";
		
		try {
			path = Globals.pref.getStringPreference("PROGRAM_PATH");
		} catch (EUserException e) {
		}
		
		//Efectua o update para a versão 1.0.1
		if (lowerThan(prevVersion, new int[] {1, 0, 1})) {				
			
			// For installs below 1.0.1, the program database is first copied to a tilde backup.
			// Files.copy without REPLACE_EXISTING fails if that backup already exists; the
			// IOException handler then reports the error and skips this migration, and later steps
			// continue.
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_0_1 = true;
			
			String originDbase = System.getProperty("user.home") + "/.dentherm/dtherm_update.1.0.1.db";
			String destDbase = path + "/dbase/dtherm.db";
			
			File source = new File (destDbase);
			File dest = new File (destDbase + "~");
			
			try {
				
				Files.copy(source.toPath(), dest.toPath());
				
				try {
					// run(true, true, updater) does the work on a separate thread with a cancel
					// button and blocks the caller until it ends. Cancellation arrives as
					// InterruptedException, and a failure inside the runnable arrives wrapped in
					// InvocationTargetException.
					new ProgressMonitorDialog(shell).run(true, true, updater);
					
					File originUp = new File (originDbase);
					// After a successful run, the file named by originDbase in the per-user folder
					// is deleted.
					originUp.delete();
					
				}
				catch (InvocationTargetException e) {
					
					Globals.coreWorker.sendCrashError(e, true);
					e.printStackTrace();
				} 
				catch (InterruptedException e) {
					
					//Restaura o backup realizado...
					Files.copy(dest.toPath(), source.toPath(), StandardCopyOption.REPLACE_EXISTING);
					dest.delete();
										
					String mesg = "O update da base de dados foi interrompido.\n\n" +
							"Quando reiniciar de novo o programa será efectuado de novo.";
					
					GUIAux.showWarningMessage(shell, "Update cancelado", mesg);
					
					e.printStackTrace();
					return;
				}
				
				// The backup is removed after success and after an InvocationTargetException,
				// which is only reported.
				dest.delete();
				
			} catch (IOException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			}
		}		
		
		//Efectua o update para a versão 1.0.2
		if(lowerThan(prevVersion, new int[] {1, 0, 2})) {
			
			// Sets the 1.0.2 flag; on success the file named by originJsFile is deleted. As in
			// most blocks below, an InvocationTargetException is reported while a cancellation is
			// only printed, and the remaining steps continue either way.
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_0_2 = true;			
			
			String originJsFile = System.getProperty("user.home") + "/.dentherm/sdesc.1.0.2.js";
            
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);
				
				File originUp = new File (originJsFile);
				originUp.delete();
				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
		
		//Efectua o update para a versão 1.0.3
		if(lowerThan(prevVersion, new int[] {1, 0, 3})) {
			
			// Each of these blocks creates a fresh DBaseUpdater, sets one public flag and runs it
			// under its own progress dialog. An install several versions behind therefore sees a
			// series of dialogs in ascending version order.
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_0_3 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
		
		//Efectua o update para a versão 1.0.5
		if(lowerThan(prevVersion, new int[] {1, 0, 5})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_0_5 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
		
		//Efectua o update para a versão 1.0.9
		if(lowerThan(prevVersion, new int[] {1, 0, 9})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_0_9 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
		
		//Remove o JRE anterior...
		if (lowerThan(prevVersion, new int[] {1, 0, 10})) {			
			
			// The program's jre folder is deleted only when a jre7 directory exists beside it.
			String jre7path = path + "/jre7";
			File jre7f = new File (jre7path);
			
			if(jre7f.exists())
				if(jre7f.isDirectory()) {
					
					String jrepath = path + "/jre";
					File jref = new File (jrepath);
					
					if(jref.exists())
						if(jref.isDirectory())
							deleteRecursive(jref);
				}
		}
				
		//Efectua o update para a versão 1.0.11
		if(lowerThan(prevVersion, new int[] {1, 0, 11})) {
								
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_0_11 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
		
		//Efectua o update para a versão 1.0.12
		if(lowerThan(prevVersion, new int[] {1, 0, 12})) {
								
			// This block sets update_1_0_5 as well as its own flag, so an install below 1.0.5 runs
			// with update_1_0_5 set twice, in separate runs.
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_0_12 = true;
			updater.update_1_0_5 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
		
		//Efectua o update para a versão 1.0.13
		if(lowerThan(prevVersion, new int[] { 1, 0, 13})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_0_13 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
		
		//Efectua o update para a versão 1.1.0
		if(lowerThan(prevVersion, new int[] { 1, 1, 0})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_1 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}

			
		}
		
		//Efectua o update para a versão 1.1.6
		if(lowerThan(prevVersion, new int[] { 1, 1, 6})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_1_6 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException | InterruptedException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 

			
		}
		
		//Efectua o update para a versão 1.1.8
		if(lowerThan(prevVersion, new int[] { 1, 1, 8})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_1_8 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException | InterruptedException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			
		}
		
		//Efectua o update para a versão 1.1.10
		if(lowerThan(prevVersion, new int[] { 1, 1, 10})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_1_10 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.2.0
		if(lowerThan(prevVersion, new int[] { 1, 2, 0})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_2_0 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.2.4
		if(lowerThan(prevVersion, new int[] { 1, 2, 4})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_2_4 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.3.1
		if(lowerThan(prevVersion, new int[] { 1, 3, 1})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_3_1 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.3.2
		if(lowerThan(prevVersion, new int[] { 1, 3, 2})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_3_2 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.3.3
		if(lowerThan(prevVersion, new int[] { 1, 3, 3})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_3_3 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.4.5
		if(lowerThan(prevVersion, new int[] { 1, 4, 5})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_4_5 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.4.12
		if(lowerThan(prevVersion, new int[] { 1, 4, 12})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			// The 1.4.12 step calls updateTo_1_4_12 directly, without a progress dialog, passing
			// true here against false in the earlier check.
			updater.updateTo_1_4_12(true);
		}
		
		//Efectua o update para a versão 1.5.0
		if(lowerThan(prevVersion, new int[] { 1, 5, 0})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_5_0 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.5.10
		if(lowerThan(prevVersion, new int[] { 1, 5, 10})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_5_10 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.6.0
		if(lowerThan(prevVersion, new int[] { 1, 6, 0})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_6_0 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		//Efectua o update para a versão 1.6.7
		if(lowerThan(prevVersion, new int[] { 1, 6, 7})) {
			
			DBaseUpdater updater = new DBaseUpdater ();
			updater.update_1_6_7 = true;
			
			try {
				new ProgressMonitorDialog(shell).run(true, true, updater);				
			}
			catch (InvocationTargetException e) {
				
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
		}
		
		// mess collects the release notes with the newest first. Each guard adds the entry for one
		// version that is newer than the stored one, and most guards add a newline first when text
		// is already present. Example: stored {2024,2,0} passes the {2025,1,0} and {2024,3,0}
		// guards but not {2024,2,0}, which is equal, so two entries are added.
		String mess = "";
		

		// The guards run in descending order, so the text reads from the newest release down to
		// the stored one.
		if (lowerThan(prevVersion, new int[] { 2025, 1, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2025.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Alterações na emissão do xml\n"
				+ "- Correção de diversos bugs.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2024, 3, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2024.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Alterações na emissão do xml com sistemas fotovoltaicos (RECS).\n"
				+ "- Correção de um crash em macos.\n"
				+ "- Correção de diversos bugs.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2024, 2, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2024.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Alterações na emissão do xml.\n"
				+ "- Correção de diversos bugs.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2024, 1, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2024.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Visualização e definição simplificada se o cálculo do Udwn está pela ISO10077.\n"
				+ "- Correção de diversos bugs.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2023, 2, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efetuado o update para a versão 2023.2.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Possibilidade de unir todos os processos abertos (preview).\n"
				+ "- Separação dos consumos por tipo de espaço para exportar para o portal (RECS).\n"
				+ "- Correção do acesso ao servidor quando este possui problemas.\n"
				+ "- Correção de diversos bugs.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2023, 1, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efetuado o update para a versão 2023.1.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de diversos bugs em macOS.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2023, 1, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efetuado o update para a versão 2023.1.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de diversos bugs.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2022, 2, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efetuado o update para a versão 2022.2.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de diversos bugs.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2022, 2, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2022.2.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Atualização do preenchimento do balanço energético de acordo com as novas instruções do portal da Adene.\n"
				+ "- Correção de diversos bugs.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2022, 1, 6 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2022.1.6\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de diversos bugs.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2022, 1, 5 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2022.1.5\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de um problema no relatório das medidas de melhoria em REH.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2022, 1, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2022.1.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de alguns problemas ao exportar o xml.\n"
				+ "- Melhora a medida de melhoria global automatica.\n"
				+ "- Melhora a informação da folha G para quando a energia renovável não pode ser considerada no cálculo.\n"
				+ "- Na folha das medidas de melhoria mostra informação relativa à percentagem de redução do IEE em relação à fração original.\n"
				+ "- Atualiza a folha de balanço.\n"
				+ "- O acesso à importação das fotografias para o relatório de peritagem é feito diretamente na janela de edição.\n"
				+ "- Alterado o sistema de redimensionamento das fotografias para o relatório de peritagem.\n"
				+ "- Correção de diversos bugs.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2022, 1, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2022.1.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de um problema ao atualizar o número da freguesia.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2022, 1, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2022.1.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de diversos bugs.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2022, 1, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2022.1.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de alguns problemas ao exportar o xml.\n"
				+ "- Remoção da menção ao REH no relatório de peritagem.\n"
				+ "- Correção de diversos bugs.\n";
		}
		if (lowerThan(prevVersion, new int[] { 2022, 1, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2022.1.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de um problema ao exportar o xml para REH.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 13 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.13\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Atualizações internas.\n"
				+ "- Atualizações de verificações.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 12 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.12\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Nova versão do xml.\n"
				+ "- Na introdução de um sistema fotovoltaico separa a componente de Aquecimento e Arrefecimento.\n"
				+ "- Permite recuperador de calor para ventilação em RECS.\n"
				+ "- Atualização das descrições.\n"
				+ "- Correção de bugs.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 11 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.11\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Atualização das alterações do Despacho n.º 9216/2021.\n"
				+ "- Tenta obter o ID DPCE através do nome do ficheiro.\n"
				+ "- Permite gás natural como combustível para VRV.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 10 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.10\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de um problema em que algumas vezes não mostra se o espaço é principal ou não.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 9 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.9\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Atualização da nova versão do xml para RECS.\n"
				+ "- Correção de bugs.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 8 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.8\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Remoção da legislação anterior dos documentos gerados.\n"
				+ "- Correção de alguns ângulos de sombreamentos.\n"
				+ "- Correção de bugs.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 7 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efetuado o update para a versão 2021.2.7\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de alguns bugs.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 6 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.6\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção da exportação das áreas em RECS para fazer face a um problema no portal da Adene.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 5 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.5\n"
				+ "Alterações principais nesta versão:\n"
				+ "- É agora possível verificar qual a área de janelas de cada classe de permeabilidade que estão a ser consideradas no cálculo da ventilação.\n"
				+ "- Atualização da exportação do xml para RECS.\n"
				+ "- Correção de um problema ao definir a densidade de ocupantes (RECS).\n"
				+ "- Implementação da ventilação das marquises de acordo com o Manual SCE.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção da exportação do xml para RECS.\n"
				+ "- Nos sistemas técnicos das medidas de melhoria é agora mais simples especificar que o sistema é novo ou intervencionado.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Já não está a verificar o valor máximo do indicador IEEfossil para edifícios existentes.\n"
				+ "- Algumas correções no xml.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementa o modelo de cálculo definido no Decreto-Lei n.º 101-D/2020 e restante legislação associada.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de um bug na versão anterior.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 2, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.2.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Possibilidade de especificar que não se quer exportar os índices dos ficheiros pdf quanto existem mais de 10 frações.\n"
				+ "- Correção de bugs.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 1, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.1.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Possibilidade de especificar que alguns espaços não entram no cálculo da ventilação (método prescritivo e analítico).\n"
				+ "- Possibilidade de especificar que os documentos sãos os mesmos para todas as frações.\n"
				+ "- Eliminada a verificação do IEE máximo (RECS).\n"
				+ "- Corrigido o problema que ocorria na obtenção da altitude através do servidor da Google.\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 1, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.1.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção da verificação do Gt.Fo.Ff para anulação do Nic (NZEB - não tinha em consideração os sombreamentos).\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 1, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.1.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de alguns problemas ao exportar o xml para sistemas fotovoltaicos.\n"
				+ "- A anulação do Nic para cálculo do Ntc (NZEB) pode agora ser para qualquer inércia.\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2021, 1, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2021.1.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Possibilidade de especificar um número de horas para o funcionamento dos ventiladores (REH).\n"
				+ "- Possibilidade de especificar diretamente o número de janelas das I.S.(Edf. Existentes - REH).\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 3, 6 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2020.3.6\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação do perguntas e respostas relativo aos edifícios NZEB.\n"
				+ "- Mostra os limites dos diversos indicadores.\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 3, 5 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2020.3.5\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de um problema no potencial de implementação das medidas de melhoria por ventilação.\n"
				+ "- Quando o potencial de implementação das medidas é negativo mostra igual a 0.\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 3, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2020.3.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de um problema que impedia a alteração dos preços dos combustíveis na base de dados.\n"
				+ "- Verificação da validade do caminho onde estão guardadas as fotografias do relatório de peritagem.\n"
				+ "- Implementação da verificação do potencial de implementação das medidas de melhoria.\n"
				+ "- Possibilidade de especificar que a hora e data do levantamento é diferente para cada fração (Opções).\n"
				+ "- Permitir especificar PTL's com cálculo através da simplificação e outras através das tabelas na mesma fração.\n"
				+ "- Permitir especificar o valor do Uw diretamente para cada janela (útil quando temos um relatório com os Uw de cada uma das janelas).\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 3, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2020.3.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Introdução dos distritos na base de dados (utilizado para a descrição da fração).\n"
				+ "- Correção da verificação do caudal mínimo no RECS quando é introduzido manualmente.\n"
				+ "- Verificação e atualização da descrição geral da fração (algumas instalações tiveram problemas).\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 3, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2020.3.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de um problema ao visualizar as PTL's de caixa de estore e janela.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 3, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efetuado o update para a versão 2020.3.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- O nome do concelho na descrição da fração aparece agora apenas com a primeira letra maiúscula.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 3, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2020.3.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Quando a inércia é determinada com base na tabela 03 do Despacho n.º15793-E/2013 os requisitos aparecem no relatório de peritagem.\n"
				+ "- Por defeito os espaços não úteis não afetam o grau de ventilação das portas e janelas.\n"
				+ "- Simplificações ao se escolher para ver/ocultar a simplificação dos sombreamentos.\n"
				+ "- Possibilidade de especificar que os sombreamentos a Norte (com simplificação) são sempre \"Sem Sombreamento\".\n"
				+ "- Possibilidade de especificar diretamente a altura da fração e do edifício.\n"
				+ "- A descrição por defeito dos vãos envidraçados possui agora \"Inexistência de sistemas de proteção solar\" quando não existem.\n"
				+ "- A descrição por defeito da fração possui agora o concelho (o distrito será implementado no próximo update).\n"
				+ "- Verificação de alguns possíveis erros na determinação do comprimento das PTL's de caixa de estore.\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 2, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efetuado o update para a versão 2020.2.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação da existência do ponto de carregamento para veículos elétricos.\n"
				+ "- Atualização das descrições das envolventes opacas.\n"
				+ "- Para as envolventes existentes do tipo pavimento e cobertura é agora possível definir uma espessura igual a 0 (espessura não definida na descrição)\n"
				+ "- É agora possível calcular o U dos vãos envidraçados através da interpolação da espessura da caixa de ar (apenas os definidos no ITE50)\n"
				+ "- É agora possível limitar o U das envolventes existentes aos limites das tabelas do ITE54.\n"
				+ "- Correção de alguns erros ao importar dados de um ficheiro CSV.\n"
				+ "- Outras correções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 2, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2020.2.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Segunda implementação da versão 5.1 do xml para REH e da versão 7.1 para RECS.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 2, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2020.2.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Primeira implementação da versão 5.1 do xml para REH e da versão 7.1 para RECS.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 1, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2020.1.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Foi corrigido um problema numa livraria que podia levar ao crash do programa.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 1, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2020.1.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação das últimas alterações ao cálculo das redes de distribuição de energia.\n"
				+ "- Em RECS envia agora a Aerotermia (bomba de calor) como um consumo de combustível para o xml.\n"
				+ "- Outras correcções e alterações diversas.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 1, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2020.1.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Foi corrigido um problema que impedia a edição do relatório de peritagem.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2020, 1, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2020.1.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação da portaria 297/2019.\n"
				+ "- Implementação de campos em falta na introdução de sistemas fotovoltaicos.\n"
				+ "- Correcções em algumas descrições de sistemas.\n"
				+ "- Outras correcções e alterações diversas.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2019, 2, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2019.2.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação do campo 'ID DPCE'.\n"
				+ "- Implementação dos novos formatos de xml.\n"
				+ "- Implementação de novas verificações do cálculo e ao exportar o xml.\n"
				+ "- Outras correcções e alterações diversas.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2019, 1, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2019.1.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação do campo 'Edifício ocupado por entidade pública'.\n"
				+ "- Implementação do novo formato de xml.\n"
				+ "- Outras correcções e alterações diversas.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2019, 1, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2019.1.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de um problema que impedia a exportação de mais de 5 medidas de melhoria para RECS.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2019, 1, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2019.1.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Permite alterar as medidas de melhoria quando efectuamos uma alteração na fracção principal.\n"
				+ "- Permite efectuar a medida de melhoria representativa do resultado global automaticamente.\n"
				+ "- Permite especificar o custo das medidas de melhoria por valor unitário.\n"
				+ "- Por defeito os espaços do tipo B são sempre complementares (RECS).\n"
				+ "- Atualização do valor máximo das medidas de melhoria para 20.\n"
				+ "- Outras correcções e alterações diversas.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 3, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.3.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Simplificação da definição de sistemas de aquecimento de águas para piscinas.\n"
				+ "- Outras correcções e alterações diversas.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 3, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.3.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção do novo ficheiro xsd de verificação do xml para frações de serviços.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 3, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.3.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação do motivo de que levou à emissão e elaboração do certificado.\n"
				+ "- Implementação das novas versões do xml.\n"
				+ "- Aumento da memória permitida ao dentherm para permitir processos com maior número de frações.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 3, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.3.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Quandos temos Eren em bombas de calor os valores de COP/EER são exportados como SCOP/SEER.\n"
				+ "- É agora possível definir medidas de melhoria associadas às partes comuns.\n"
				+ "- Quando os valores do NV ou NVC são superiores a 100.0 são exportados para o portal da Adene como 100.0 pois o portal não permite valores superiores.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 2, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.2.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção dos U's máximos para os Açores que em algumas situações apresetavam valores incorretos.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 2, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.2.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de um crash introduzido na versão anterior.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 2, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.2.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Remoção da possibilidade de exportar a versão anterior do xml.\n"
				+ "- Possibilidade de diferenciar produção de energia eléctrica para consumos S e T (RECS).\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 2, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.2.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação das novas versões do xml (versão 3 para REH e 5 para RECS).\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 1, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.1.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de dois códigos de medidas de melhoria que não estavam definidos.\n"
				+ "- Correcção da apresentação na tabela do valor composto (janelas múltiplas) da situação de vãos de correr\n"
				+ "- Melhor verificação dos dados das protecções solares\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2018, 1, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2018.1.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- RECS - Correcção de um problema ao exportar os pdf's de múltiplas fracções de uma única vez.\n"
				+ "- RECS - Correcção de um problema ao mostrar o consumo de energia para iluminação exterior na folha de resultados.\n"
				+ "- RECS - Correcção da contabilização de energia das bombas de calor para arrefecimento quando fazem Eren.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 3, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.3.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção ao exportar o xml de todas as fracções para o RECS.\n"
				+ "- Correcção nas áreas para o cálculo da inércia térmica de edifícios de serviços.\n"
				+ "- Os valores das protecções solares 'portadas perfuradas exteriores em Z' são agora iguais aos das protecções exteriores 'Lona pouco transparente' por ser mais simples a justificação do valor.\n"
				+ "- Correcção do tamanho da fotografia da fracção na janela principal.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 3, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.3.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Possibilidade de exportar o xml e pdf de todas as fracções ao mesmo tempo.\n"
				+ "- Possibilidade de criar as caixas de estore nas envolventes a partir dos dados dos vãos envidraçados.\n"
				+ "- Correcção de um bug no perfil de uso para discotecas (RSECE).\n"
				+ "- Pequenas alterações a nível de interface.\n"
				+ "- Novos tipos de estrutura propostos para o edifício.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 3, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.3.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Maior protecção a erros ao gravar os materiais na base de dados.\n"
				+ "- Correcção de alguns problemas ao copiar uma fracção.\n"
				+ "- Novos tipos de estrutura propostos para o edifício.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 3, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.3.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de um problema que impedia o relatório de peritagem de mostrar fotografias a par em algumas situações.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 3, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.3.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação da versão 2.5 do xml para REH e 4 para RECS\n"
				+ "- Correcção de um problema que impedia a utilização de bombas de calor para aquecimento de piscinas\n"
				+ "- Correcção de um problema no relatório de peritagem que impedia o texto muito extenso que fosse inserido nas caixas de texto de ser correctamente mostrado\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 2, 5 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.2.5\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de uma mensagem vazia que pode aparecer ao exportar o xml de uma fracção de serviços (RECS)\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 2, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.2.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de um problema ao ver as fotografias no relatório de peritagem\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 2, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.2.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de um erro no ficheiro de xsd de verificação do xml para serviços (RECS)\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 2, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.2.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação do Eren das bombas de calor para arrefecimento.\n"
				+ "- Implementação de novos itens para importação de dados por CSV.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 2, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.2.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de um erro ao mostrar as folhas de cálculo C e G (REH).\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 2, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.2.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Alteração das envolventes por defeito para maior simplificação\n"
				+ "- Implementação das alterações de cálculo para Eren das bombas de calor\n"
				+ "- Implementação da nova versão do xml\n"
				+ "- Implementação de uma tabela de decisão para a inércia de edifícios existentes\n"
				+ "- Correcção de um problema que impedia a consideração de bombas de calor para AQS como Eren nos serviços (RECS)\n"
				+ "- Verificação da validade dos ficheiros anexos antes de exportar o xml\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 1, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.1.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção da altura de algumas janelas para melhor visualização em ecrãs com menor resolução\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 1, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.1.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Remoção de elementos da janela das medidas de melhoria que não deveriam estar visíveis\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 1, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.1.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Permitir especificar um espaço do Tipo A ou B é zona complementar (RECS)\n"
				+ "- Permite especificar que o número de quartos para as necessidades de AQS é diferente do para a tipologia\n"
				+ "- Permite importar medições e dados de um ficheiro externo em CSV\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2017, 1, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2017.1.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção da exportação do tijolo de vidro para o portal da Adene.\n"
				+ "- Caso exista apenas uma medida de melhoria esta é exportada como a representativa dos resultados globais quer esteja ou não assinada como tal.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2016, 1, 5 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2016.1.5\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação do tipo de lâmpada para a iluminação (RECS).\n"
				+ "- Implementação da descrição da iluminação interior e exterior (RECS)\n"
				+ "- Exportação do sistema de iluminação para o xml (RECS).\n";
		}

		if (lowerThan(prevVersion, new int[] { 2016, 1, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2016.1.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de problemas na atualização de alguns campos quando alternamos entre dois processos.\n"
				+ "- Alteração do número máximo de medidas de melhoria para 10 (apenas para o REH, em RECS continuam a ser 5)\n"
				+ "- Permite a utilização de \"'\" no nome da solução de envolventes opacas\n"
				+ "- Implementação das alterações da Portaria 319/2016 (como opção até 25 de Dezembro de 2016 e automáticas após essa data).\n";
		}

		if (lowerThan(prevVersion, new int[] { 2016, 1, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2016.1.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de um crash que pode ocorrer quando trabalhamos com selecção múltipla nos vãos envidraçados\n"
				+ "- Possibilidade de alterar a ordem das fracções principais\n"
				+ "- Melhor verificação dos perfis de uso atribuidos aos espaços, iluminação e equipamentos\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2016, 1, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2016.1.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Melhoria da performance ao abrir algumas janelas.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2016, 1, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess += "Foi efectuado o update para a versão 2016.1.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Bombas de calor como energia renovável para o RECS.\n"
				+ "- Implementação da opção \"Situação do edifício\" para o xml em RECS.\n"
				+ "- Possibilidade de especificar características dos vãos envidraçados a diversos vãos ao mesmo tempo.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		if (lowerThan(prevVersion, new int[] { 2016, 1, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 2016.1.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Novo sistema de versões.\n"
				+ "- Implementação do XML para fracções de serviços (RECS).\n"
				+ "- Implementação da nova versão do XML para fracções de habitação (REH).\n"
				+ "- Possibilidade de gravar os dados dos clientes e técnicos na base de dados.\n"
				+ "- Os dados do perito são agora inseridos no painel dos técnicos.\n"
				+ "- Outras correcções e alterações menores.\n";
		}

		// Below this point the guards use the older 1.x numbering. lowerThan compares numerically,
		// so {1,6,10} is below every year-based version (1 < 2016), and an install from that era
		// receives every later entry.
		if (lowerThan(prevVersion, new int[] { 1, 6, 10 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.10\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de algumas verificações regulamentes de elementos (elementos que não possuíam limites mas o dentherm mostrava como se tivessem).\n"
				+ "- Melhoramento da verificação do projecto.\n"
				+ "- Novo sistema de updates.\n"
				+ "- Outras correcções e alterações\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 9 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.9\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcções ao algoritmo de cálculo da fatura energética.\n"
				+ "- Possibilidade de exportar xml de processos dos Açores (apesar de o portal dos Açores não os importar).\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 8 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.8\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de um problema que existia ao utilizar o browser interno para copiar dados para a Adene (RECS)\n"
				+ "- Simplificação do algoritmo de cálculo da fatura energética.\n"
				+ "- Correcção de alguns problemas ao copiar uma PTL de uma fração para outra.\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 7 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.7\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de alguns problemas que podiam aparecer ao cancelar a alteração dos nomes dos perfis de utilização (RECS)\n"
				+ "- Implementação de um browser interno para visualizar as folhas de cálculo e relatório do perito.\n"
				+ "- Implementação das alterações publicadas para a Região Autónoma dos Açores (REH e RECS).\n"
				+ "- Correção dos tipos de balastro ao gravar um processo (RECS).\n"
				+ "- Outras correcções e alterações menores\n";

			// Installs below 1.6.7 also get a separate start message on the main window, in
			// addition to their note.
			shell.mStartMessage =
				"Até à versão 1.6.6 o dentherm utilizava um browser do sistema operativo para visualizar as folhas de cálculo, memória descritiva e relatório do perito.\n"
				+ "Com esta versão foi introduzido um browser interno para o efeito.\n\n"
				+ "Caso tenha algum problema com o browser interno (em especial ao editar o relatório de peritagem) pode reverter para o browser do sistema operativo através do menu:\n\n\"Ficheiro -> Preferências\" e seleccionar o valor falso para a opção:\n\"Utilizar o browser interno para mostrar as folhas de cálculo e relatório de peritagem\"\n\n"
				+ "Agradecemos que comunique qualquer problema para geral@termisoft.example.";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 6 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.6\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Efetua a verificação do nº de telefone do requerente na introdução do mesmo.\n"
				+ "- Actualização dos valores máximos do U dos vãos envidraçados para frações de serviços.\n"
				+ "- Correcção da leitura de um processo com recuperação de calor de ventilação especificado manualmante.\n"
				+ "- Correcção de um problema ao redimensionar tabelas em OSX.\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 5 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.5\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correção de um erro no Contexto do processo que pode aparecer para Pré-certificados e Grandes intervenções (novo na versão 1.6.4)\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- O campo data do processo foi desativado para edifícios existentes\n"
				+ "- A produção de energia eléctrica foi limitada ao consumo dos equipamentos e ventilação. Toda a energia em excesso passa para o campo da exportação.\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Possibilidade de considerar a energia renovável das bombas de calor\n"
				+ "- Possibilidade de as legendas das fotografias para o relatório de peritagem serem iguais ao nome dos ficheiros\n"
				+ "- Actualização das dimensões disponíveis para redimensionar as fotografias no relatório de peritagem\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Nas situações em que o NI é igual a 0 exporta o valor 0.01 para o xml pois o 0 não é aceite no portal da Adene\n"
				+ "- Folha A - O valor final do A.6 não estava a ser mostrado em todas as situações apesar de ser utilizado no cálculo\n"
				+ "- Correcção de alguns problemas na selecção correta do método de cálculo\n"
				+ "- Ao duplicar um vão envidraçado já não copia a propriedade 'Janela sem ganhos solares directos'\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Melhor clarificação do modelo de cálculo a utilizar e em que condições utilizar\n"
				+ "- Correcção de textos para os monitores de muito alta definição\n"
				+ "- Impedimento de após 1 de Janeiro de 2016 exportar xml de certificados de edifícios existentes calculados com o método de Dez. 2013\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 6, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.6.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Preparação para as alterações regulamentares de 2016\n"
				+ "- Possibilidade de definir uma localização para a base de dados do programa\n"
				+ "- Simplificação da definição do isolamento da tubagem para cada um dos sistemas de AQS\n"
				+ "- Simplificação da definição da data de instalação dos sistemas técnicos\n"
				+ "- Possibilidade de definir que as caixas de estore estão por defeito em contacto com um ENU (com btr=1)\n"
				+ "- Correcção dos rendimentos de referência dos equipamentos na folha de cópia para a Adene (RECS)\n"
				+ "- Mais informação para os sistemas solares na folha de cópia para a Adene (RECS)\n"
				+ "- Correcção de problemas de estabilidade no OSX\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 13 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.13\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Fotografia principal do certificado com escala corrigida e centrada ao mostrar na janela\n"
				+ "- Fotografias do relatório de peritagem com escala corrigida e centradas ao mostrar na janela\n"
				+ "- O painel do requerente / técnicos passa a ser principal\n"
				+ "- Correção do cálculo para o RECS quando temos sistemas fotovoltaicos + solar térmico\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 12 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.12\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Menores riscos de eliminar um perfil de utilização por engano (RECS)\n"
				+ "- Maior protecção contra não atribuir perfis de ocupação ou iluminação aos espaços (RECS)\n"
				+ "- Correção dos dados dos sombreamentos para os vidros triplos\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 11 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.11\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Apresentação dos valores das resistências térmicas dos elementos em contacto com o solo no cálculo dos mesmos (Rf e Rw)\n"
				+ "- Correcção de um problema que ocorria no cálculo do pavimento com o solo para determinado tipo de elementos\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 10 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.10\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção na folha de cópias para a Adene dos elementos em contato com o solo no RECS\n"
				+ "- Correcção do quadro de tipos de caixilhos para as soluções de vãos envidraçados\n"
				+ "- Nova janela de mensagens de atualizações\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 9 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.9\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de um problema ocorrido na introdução de vãos (1.5.8) para quem utiliza o anterior sistema de janelas\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 8 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.8\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção na introdução de multiplos vãos de janela definidos diretamente pela área\n"
				+ "- Atualização da entrada de áreas por formula nas envolventes opacas de modo a ficar igual aos vãos envidraçados\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 7 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.7\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção na introdução dos vãos envidraçacos para quem utiliza o anterior sistema de janelas\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 6 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.6\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção do erro ao exportar o ano de construção para CE's de novos\n"
				+ "- Correcção de problemas de estabilidade do programa ao criar uma nova medida de melhoria em algumas situações\n"
				+ "- Outras correcções e alterações diversas\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 5 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.5\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção do cálculo do Fw,v e Fw,i para janelas de vãos múltiplos\n"
				+ "- Esclarecimento de qual o vão exterior para janelas de vãos múltiplos\n"
				+ "- Outras correcções e alterações diversas\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.4\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação de dados em falta para as envolventes na folha de cópia para a Adene (RECS - Edifícios novos)\n"
				+ "- Correcção da contabilização financeira dos sistemas de produção de energia eléctrica nas medidas de melhoria para o RECS\n"
				+ "- Outras correcções e alterações diversas\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.3\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Na janela das medidas de melhoria já não recalcula todos os dados sempre que alteramos algo (estava muito lento no RECS)\n"
				+ "- Correcção de alguns dados por defeito ao criar um sistema solar\n"
				+ "- O Esolar padrão dos sistemas solares especifica-se agora directamente no sistema solar\n"
				+ "- Foram criados icons distintos para fracções de serviços e de habitação\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 2 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.2\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Erro ao exportar um relatório de peritagem com mais de 2Mb\n"
				+ "- Correcção da ventilação pelos métodos prescritivo e analítico quando copiamos espaços\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.1\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Ao dividir um espaço este é automáticamente dividido em dois\n"
				+ "- Correcção da contabilização final da energia de iluminação quando temos 0 lux\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 5, 0 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.5.0\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Implementação do cálculo da ventilação mecânica\n"
				+ "- Implementação do cálculo pelo método analítico e prescritivo (RECS)\n"
				+ "- Possibilidade de subdividir espaços\n"
				+ "- Possibilidade de detalhar a iluminação (RECS)\n"
				+ "- Implementação dos perfis de lojas e escritórios do Perguntas e Respostas (RECS)\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 15 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.15\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Exportar o gtVão para xml com um valor mínimo de 0.01\n"
				+ "- Correcção do algoritmo de determinação da exposição do edifício\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 14 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.14\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Possibilidade de especificar o director de fiscalização do processo\n"
				+ "- Possibilidade de especificar se a obra foi executada de acordo com o projecto (para a ficha 2)\n"
				+ "- Exportação da ficha 2 como folha independente e no caderno completo (para entregar no município com o pedido de alvará de utilização)\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 13 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.13\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Introdução de um elemento de caixa de ar com espessura e sentido do fluxo de calor variáveis (importante para coberturas com caixa de ar) \n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 12 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.12\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Actualização de alguns dados a copiar para o portal da ADENE (RECS)\n"
				+ "- Verificação de limites de fornecimento de energia solar para AQS e Aquecimento\n"
				+ "- Permitir especificar que o edifício possui pisos enterrados\n"
				+ "- Correcção da numeração automática das medidas de melhoria\n"
				+ "- Alteração do limite da descrição da ventilação\n"
				+ "- Por defeito não permite agravar o U de pavimentos e coberturas (é necessário autorizar nas opções do processo para permitir)\n"
				+ "- No RECS apenas podemos especificar um tipo de sombreamentos (não é possível verão e inverno)\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 11 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.11\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Foram introduzidas verificações de erros na definição das soluções de vãos envidraçados\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 10 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.10\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Remoção da versão 1 do xml\n"
				+ "- Avisos de altitude ou custo de medida de melhoria iguais a 0\n"
				+ "- Uma marquise agora é qualquer ENU que possua uma janela para o exterior\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 9 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.9\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção dos tipos de medidas de melhoria para o RECS\n"
				+ "- Correcção do valor de Eren de aquecimento nos dados para a Adene (RECS)\n"
				+ "- Possibilidade de alterar a ordem das envolventes opacas e vãos envidraçados\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 8 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.8\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção do gtMáximo para janelas interiores\n"
				+ "- Limitação da temperatura exterior de verão a 25.9º\n"
				+ "- Obrigatoriadade de especificar um volume para o depósito de acumulação dos termoacumuladores\n"
				+ "- Outras correcções e alterações menores\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 7 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.7\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção das dimensões máximas dos ficheiros permitidos para o site da ADENE\n"
				+ "- Correção da exportação de imagens finais para a ADENE\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 6 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.4.6\n"
				+ "Alterações principais nesta versão:\n"
				+ "- Correcção de alguns na criação das fracções virtuais\n"
				+ "- Correção da descrição dos pavimentos em contacto com o solo\n"
				+ "- Inclusão das janelas com ENU nos dados a copiar para a ADENE (no RECS)\n"
				+ "- Correcção do tipo de janelas nos dados a copiar para a ADENE (no RECS)\n"
				+ "- Outras correcções e alterações menores\n";
		}

		// The entries from 1.4.5 down to 1.1.0 are one line each and are appended without the
		// separator check, so they follow each other directly.
		if (lowerThan(prevVersion, new int[] { 1, 4, 5 })) {
			mess += "Foi efectuado o update para a versão 1.4.5\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 4 })) {
			mess += "Foi efectuado o update para a versão 1.4.4\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 3 })) {
			mess += "Foi efectuado o update para a versão 1.4.3\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 2 })) {
			mess += "Foi efectuado o update para a versão 1.4.2\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 1 })) {
			mess += "Foi efectuado o update para a versão 1.4.1\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 4, 0 })) {
			mess += "Foi efectuado o update para a versão 1.4.0\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 3, 4 })) {
			mess += "Foi efectuado o update para a versão 1.3.4\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 3, 3 })) {
			mess += "Foi efectuado o update para a versão 1.3.3\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 3, 2 })) {
			mess += "Foi efectuado o update para a versão 1.3.2\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 3, 1 })) {
			mess += "Foi efectuado o update para a versão 1.3.1\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 3, 0 })) {
			mess += "Foi efectuado o update para a versão 1.3.0\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 10 })) {
			mess += "Foi efectuado o update para a versão 1.2.10\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 9 })) {
			mess += "Foi efectuado o update para a versão 1.2.9\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 8 })) {
			mess += "Foi efectuado o update para a versão 1.2.8\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 7 })) {
			mess += "Foi efectuado o update para a versão 1.2.7\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 6 })) {
			mess += "Foi efectuado o update para a versão 1.2.6\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 5 })) {
			mess += "Foi efectuado o update para a versão 1.2.5\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 4 })) {
			mess += "Foi efectuado o update para a versão 1.2.4\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 3 })) {
			mess += "Foi efectuado o update para a versão 1.2.3\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 2 })) {
			mess += "Foi efectuado o update para a versão 1.2.2\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 1 })) {
			mess += "Foi efectuado o update para a versão 1.2.1\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 2, 0 })) {
			mess += "Foi efectuado o update para a versão 1.2.0\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 11 })) {
			mess += "Foi efectuado o update para a versão 1.1.11\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 10 })) {
			mess += "Foi efectuado o update para a versão 1.1.10\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 9 })) {
			mess += "Foi efectuado o update para a versão 1.1.9\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 8 })) {
			mess += "Foi efectuado o update para a versão 1.1.8\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 7 })) {
			mess += "Foi efectuado o update para a versão 1.1.7\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 6 })) {
			mess += "Foi efectuado o update para a versão 1.1.6\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 5 })) {
			mess += "Foi efectuado o update para a versão 1.1.5\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 4 })) {
			mess += "Foi efectuado o update para a versão 1.1.4\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 3 })) {
			mess += "Foi efectuado o update para a versão 1.1.3\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 2 })) {
			mess += "Foi efectuado o update para a versão 1.1.2\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 1 })) {
			mess += "Foi efectuado o update para a versão 1.1.1\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 1, 0 })) {
			mess += "Foi efectuado o update para a versão 1.1.0\n";
		}

		// From 1.0.13 down, the entries use the separator check again, and their change lists put
		// the newline before each item instead of after it.
		if (lowerThan(prevVersion, new int[] { 1, 0, 13 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.13\n" +
					"\nAlterações principais nesta versão:\n"
					+ "- Permite especificar período de funcionamento simplificado para os sistemas de AQS"
					+ "\n- Possibilidade de especificar outro consumo de AQS"
					+ "\n- Possibilidade de substituir uma solução em todas as envolventes ou janelas por outra"
					+ "\n- Correcção de alguns bugs";

		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 12 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.12\n" +
					"\nAlterações principais nesta versão:\n"
					+ "- Não permite inserir sistemas técnicos sem funções atribuídas"
					+ "\n- Verifica a extensão do nome das soluções"
					+ "\n- Novas soluções para edifícios existentes"
					+ "\n- É possível especificar uma espessura de isolamento para a rede de AQS por defeito"
					+ "\n- Correcção de alguns bugs";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 11 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.11\n\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 10 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.10\n" +
					"\nAlterações principais nesta versão:\n"
					+ "- Update do sistema de runtime"
					+ "\n- Permite inserir fotografias no relatório de peritagem"
					+ "\n- Permite anexar ao ficheiro xml para a adene os restantes documentos e fotografias\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 9 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.9\n" +
					"\nAlterações principais nesta versão:\n"
					+ "- Permite eliminar a janela da marquise"
					+ "\n- Custo de implementação de todas as medidas calculado automaticamente"
					+ "\n- Correcção de alguns bugs";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 8 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.8\n" +
					"\nAlterações principais nesta versão:\n"
					+ "- Exportar as notas e observações para a Adene"
					+ "\n- Correcção de alguns bugs";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 7 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.7\n" +
					"\nAlterações principais nesta versão:\n"
					+ "- Correcção de um bug do 1.0.6";
						
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 6 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.6\n" +
					"\nAlterações principais nesta versão:\n"
					+ "- Importação de PTL's com caixa de estore e caixilho"
					+ "\n- Limite do Rph para a ventilação de 2"
					+ "\n- Compatibilização da altura do edifício e do corpo onde se situa a fracção"
					+ "\n- Correcção de alguns bugs";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 5 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.5\n\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 4 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.4\n\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 3 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.3\n\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 2 })) {			
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.2\n\n";
		}

		if (lowerThan(prevVersion, new int[] { 1, 0, 1 })) {
			if(!mess.isEmpty())
				mess += '\n';
			mess +=	"Foi efectuado o update para a versão 1.0.1\n\n";
		}

		// The text always holds at least the 2025.1 entry, because this point is reached only when
		// prevVersion is below 2025.1.0.
		shell.mUpdateMessage = mess;		
		
		// Records the current version under PROGRAM_PATH in the dash format; PrintWriter truncates
		// any existing content. This file is separate from LOCAL_PATH/version, which
		// getPreviousVersion reads and rewrites.
		String fversion = "2025-1-0";
		File f = new File(path + "/version");

		try {
			if (!f.exists())
				f.createNewFile();
			PrintWriter out = new PrintWriter(f.getAbsolutePath());
			out.print(fversion);
			out.close();
		} catch (IOException e) {

			// A write failure is only printed; the migrations and the message already applied stay
			// in effect.
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first delete: children go before their parent because File.delete only removes empty
	 * directories. Failures are not reported.
	 */
	private void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
}
