package net.dalranor.mcore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;

class UpdatesDownloader extends Thread{

	/**
	 * Both the loopback check in startStandIn and the request URL are derived from this preference
	 * value.
	 */
	private final String m_site = Globals.pref.getStringPreference("UPDATE_SERVER_URL", "http://127.0.0.1:50054");
	private final String m_updatePageOne = "/updates/cupdate.php";
	/**
	 * Page every request is posted to; test mode changes only the try parameter, not the page.
	 */
	private final String m_updatePageTwo = "/updates/dtupdate.php";
	private final String m_updatePageTwoTest = "/updates/dtupdate_t.php";
	
	private boolean test = false;
	
	public void run(){
		
		startStandIn();
		typeVersionTwoUpdate();
		
	}
	
	/**
	 * Starts the update site's stand-in shipped with the program (class updates.UpdateServer,
	 * static start(int port)) when the site is on this machine.
	 */
	private void startStandIn(){
		try{
			URL site = new URL(m_site);
			if(site.getHost().equals("127.0.0.1"))
				Class.forName("updates.UpdateServer").getMethod("start", int.class).invoke(null, site.getPort());
		}catch(ClassNotFoundException e){
			// no stand-in in the program
		}catch(Exception e){
			Globals.coreWorker.sendCrashError(e, true);
		}
	}
	
	
	public void typeVersionTwoUpdate(){
		
		try{
			String tst = "0";
			if(test){
				tst = "1";
			}
			// Form body with a fixed software id and version, the OS fields from CoreWorker, and
			// try set to 1 in test mode or 0 otherwise.
			String urlParameters = String.format("softid=%s&ver=%s&os=%s&sos=%s&osv=%s&try=%s", "dt1", "2025.1.0", 
					CoreWorker.OS,CoreWorker.SUB_OS,CoreWorker.OS_VERSION, tst);
			String site_page = m_updatePageTwo;
			String request = m_site + site_page;
			URL url = new URL(request);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();           
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setInstanceFollowRedirects(false); 
			connection.setRequestMethod("POST"); 
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setUseCaches(false);
			
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			BufferedReader in = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));

			// Only the first reply line counts: "20:" plus checksum URL, "&" and installer URL
			// triggers the downloads, e.g. "20:A&B" gives A and B; "30:" plus an OS version shows
			// an incompatibility warning; any other reply does nothing. An empty body makes
			// readLine return null, and the resulting exception is caught below.
			String contents = in.readLine();
			if(contents.startsWith("20:")){
				contents = contents.substring(3);
				String[] response = contents.split("&");
				
				if(response.length > 1){
					String sha_download_url = response[0];
					String file_download_url = response[1];
					
					// The installer is a zip on macOS and an exe elsewhere, with the checksum
					// saved beside it under a .sha256 suffix; existing files are overwritten, and
					// a missing .dentherm folder makes FileOutputStream fail.
					String wpath;
					if(CoreWorker.OS.equals("macos")){
						wpath = System.getProperty("user.home")+"/.dentherm/dt_update.zip.sha256";
					}else{
						wpath = System.getProperty("user.home")+"/.dentherm/dt_update.exe.sha256";
					}
					URL website = new URL(sha_download_url);
					ReadableByteChannel rbc = Channels.newChannel(website.openStream());
					FileOutputStream fos = new FileOutputStream(wpath);
					// Long.MAX_VALUE as the count makes transferFrom copy until the remote stream
					// ends.
					fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
					fos.close();

					if(CoreWorker.OS.equals("macos")){
						wpath = System.getProperty("user.home")+"/.dentherm/dt_update.zip";
					}else{
						wpath = System.getProperty("user.home")+"/.dentherm/dt_update.exe";
					}
					website = new URL(file_download_url);
					rbc = Channels.newChannel(website.openStream());
					fos = new FileOutputStream(wpath);
					fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
					fos.close();

					// The dialog is posted with asyncExec because SWT widgets may only be used on
					// the UI thread, not on this downloader thread.
					Globals.coreWorker.mainWindow.getDisplay().asyncExec(new Runnable() {
						public void run() {
							
							
							String mesg = "Foi efectuado o download de um novo update.\n" +
									"Deve reiniciar o dentherm para concluir o processo e iniciar a nova versão.";
							GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Update disponível", mesg);
							
						}
					});
				}
			}
			
			if(contents.startsWith("30:")){
				
				final String os_needed = contents.substring(3);

					Globals.coreWorker.mainWindow.getDisplay().asyncExec(new Runnable() {
						public void run() {
							GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Update disponível", 
									"Existe um update disponível mas é incompatível com esta versão do sistema operativo. " +
									"Deverá efetuar o upgrade para a versão " + os_needed + " para instalar o update.");
						}
					});
				
			}
			
			connection.disconnect();  
		}catch(Exception e){
			Globals.coreWorker.sendCrashMessage(e.toString());
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Takes effect only if called before the thread starts, since run reads the flag while
	 * building the request.
	 */
	public void setTest(boolean test){
		this.test = test;
	}
}
