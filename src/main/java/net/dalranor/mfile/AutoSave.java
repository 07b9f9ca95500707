/*
 * Background thread that, every pause seconds, saves each project changed since its last backup to
 * a per-project temporary file and then copies that file into a timestamped archive in the
 * pbackups folder under the LOCAL_PATH preference. The archive folder is pruned before each copy:
 * once its .dtz and .dtbk files pass 30 MiB, the oldest are deleted until more than 1 MiB is
 * freed. Interrupting the thread ends the loop, after one last pass if saveBeforeExit(true) was
 * called first.
 */
package net.dalranor.mfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.EUserException;

public class AutoSave extends Thread {
	/**
	 * Seconds between backup passes; 300 gives Thread.sleep(300000), five minutes.
	 */
	public int pause = 300;
	
	/**
	 * Numbers the temporary backup files handed out by this instance, so each project given a file
	 * gets a distinct name.
	 */
	private int backupSaveCount = 1;
	
	private final ProjectFileSave psave = new ProjectFileSave();
	private boolean running = true;
	private boolean saveBeforeExit = false;
	
	@Override
	public void run() {    
		// The flag is checked only after a sleep and a backup pass finish, so terminate() takes
		// effect at the end of the current pause, not at once.
		while (running) {
	        try {
	            Thread.sleep(1000*pause);
	
	            backupProjects();
	        } catch (InterruptedException ex) {
	        	
	        	// An interrupt ends the thread; the final pass runs only if saveBeforeExit(true)
	        	// was set beforehand.
	        	if (saveBeforeExit) {
	        		backupProjects();
	        	}
	        	running = false;
	        }
		}
    } 
    
    public void saveBeforeExit(boolean save) {
    	saveBeforeExit = save;
    }
    
    public void terminate() {
    	running = false;
    }
	
    
    /**
     * Validate if the backups folder is exceeding the max size. If
     * so delete the oldest backups until more than 1Mb has been freed
     * 
     */
    private static void validadeProgBackupsFolder() {
    	
        String base_dir = Globals.pref.getStringPreference("LOCAL_PATH","");
        String folder = base_dir + "/pbackups";
        
        File fback = new File(folder);
        double folder_size = 0.0f;
        List<String> fnames = new ArrayList<>();
        
        if (fback.exists() && fback.isDirectory()) {
        	
        	if (fback.listFiles()!=null) {
		        for (File fl : fback.listFiles()) {
		        	
		        	if (fl.getName().endsWith(".dtz") || fl.getName().endsWith(".dtbk")) {
		        		folder_size += fl.length();
		        		fnames.add(fl.getName());
		        	}	        	
		        }
        	}
        }
        
        double max_fold_size = 30*1024*1024;
        double del_min_size = 1*1024*1024;
        
        if (folder_size>max_fold_size) {
        	
        	List<String> org_names = new ArrayList<>();
        	
        	// Selection sort by name in ascending order; archive names start with the
        	// epoch-millisecond time, so among names of equal length the earliest archives come
        	// first.
        	while (fnames.size()>0) {
        		
        		String mname = null;
        		for (String name : fnames) {
        			if (mname==null) {
        				mname = name;
        			} else if (name.compareTo(mname)<0) {
        				mname = name;
        			}
        		}
        		
        		org_names.add(mname);
        		fnames.remove(mname);
        	}
        	
        	double deleted = 0;
        	// Deletes oldest first and checks after each file, stopping once freed bytes exceed 1
        	// MiB; three 0.4 MiB files free 0.4, 0.8, then 1.2 MiB, and the loop breaks after the
        	// third.
        	for (String name : org_names) {
        		File fdel = new File(folder + "/" + name);
        		if (fdel.exists()) {
        			deleted += fdel.length();
        			fdel.delete();
        		}
        		
        		if (deleted>del_min_size) {
        			break;
        		}
        	}
        }
    }
    
    
    static void archiveBackup(File backfile) {
    	try {
    		
            String base_dir = Globals.pref.getStringPreference("LOCAL_PATH","");
    		
    		validadeProgBackupsFolder();
    		
        	long ltime = new Date().getTime();
        	
        	File dir = new File(base_dir + "/pbackups");
        	if (!dir.exists()) {
        		dir.mkdir();
        	}
        	
        	
        	File dest = new File(base_dir + "/pbackups/" + ltime + "_backup.dtbk");
        	// Files.copy without a replace option throws if the target exists, so a file already
        	// holding this millisecond name is removed first.
        	if (dest.exists()) {
        		dest.delete();
        	}

			Files.copy(backfile.toPath(), dest.toPath());
			
		} catch (IOException e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
    }
    
	/**
	 * Backup all projects that have changes since last 
	 * backup save action
	 */
	private void backupProjects() {
		
		List<Project>projectLst = Globals.coreWorker.getProjectLst();
		
		for (Project proj : projectLst) {
			
			if (proj.isChangedFromBackup()) {
				
				try {
					Project project = proj.clone();
					
		            String base_dir = Globals.pref.getStringPreference("LOCAL_PATH","");

					// The name is stored on both the live project and the clone, so later passes
					// overwrite the same temporary file.
					if (project.getBackupSaveName().isEmpty()) {
				    	
				    	String fname = base_dir + "/backup_save" + backupSaveCount + ".dtz~";
				    	backupSaveCount++;
				    	
				    	proj.setBackupSaveName(fname);
				    	project.setBackupSaveName(fname);
					}
					
			    	psave.setParams(project, project.getBackupSaveName(), true);
			    	
			    	try {
						psave.saveProject();
				    	
						// The changed flag is cleared only after saveProject returns; if it
						// throws, the project stays marked and is retried on the next pass.
						proj.setChangedFromBackup(false);
						
						File bfl = new File(project.getBackupSaveName());
						if (bfl.exists() && bfl.length()>0) {
							
							archiveBackup(bfl);
						}
				    	
					} catch (EUserException e) {
						e.printStackTrace();
						Globals.coreWorker.sendCrashError(e,true);
					}
				} catch (CloneNotSupportedException e) {
					Globals.coreWorker.sendCrashError(e,true);

				}
			}
		}
	}

}
