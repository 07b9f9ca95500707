package net.dalranor.mgui.base;

import java.io.File;
import java.io.IOException;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.utils.EUserException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ThermMainWindow extends Shell {

		private Font italicFont = null;
		private Tree compPanel;
		private Table docsTable;
		
		/**
		 * Edits the selected photo or document. The window may change its kind, moving the entry
		 * between the PHOTO_n and DOCS_n numbered variable lists of the owning unit.
		 */
		private void docsEditBtnClicked() {

			Unit unit = Globals.coreWorker.getCurrentUnit();
	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }
	 	   Project project = unit.getProject();
	 	   // When all units of this type share the same other documents, they are read from and
	 	   // written to the first unit of that type, not the current one.
	 	   Unit funit = unit;
	 	   if( unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual) {
	 		   funit = ProjectAux.getFirstRehUnit(project);
	 	   }
	 	   else if( unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual) {
	 		  funit = ProjectAux.getFirstRecsUnit(project);
	 	   }
	 	      
	 	   List<Object> res = null;
	 		
	 		TableItem[] itemLst = this.docsTable.getSelection();
	 		
	 		if( itemLst.length < 1) {
	 			String mesg = "Não possui nenhum documento seleccionado.";
	 			GUIAux.showWarningMessage(this, "Erro", mesg);
	 			return;
	 		}
	 		else {
	 			
		 		TableItem ti = itemLst[0];
		 		boolean originDocs = false;
		 		int originNumber = -1;
		 		
		 		if( ti.getText(0).equals("Foto") ) {
		 			String tsub = ti.getText(1);
		 			String tpath =ti.getText(2);

		 			
		 			// Finds the slot whose path and subtitle both match the selected row. Two rows
		 			// with the same path and subtitle resolve to the first one. If no slot
		 			// matches, the loop ends on an empty path and the method stops.
		 			int num = 1;
		 			String path = funit.getPathVar("PHOTO_"+num+"_FILE", "");
		 			String subtitle = funit.getStringVar("PHOTO_"+num+"_SUBTITLE", "");
		 			while( !path.isEmpty() ) {
		 				
			 			if( path.equals(tpath) && subtitle.equals(tsub) )
			 				break;
			 			
			 			num++;
	 					path =  funit.getPathVar("PHOTO_"+num+"_FILE", "");
	 					subtitle = funit.getStringVar("PHOTO_"+num+"_SUBTITLE", "");
		 			}
		 			// originNumber keeps the slot found here so the later write can reuse it or
		 			// clear it.
		 			originNumber = num;
		 			if( path.isEmpty() ) {
		 				String mesg = "Erro ao procurar o indice da imagem.";
			 			GUIAux.showWarningMessage(this, "Erro", mesg);
			 			return;
		 			}
		 			
		 			DiverseAdeneFileWindow win = new DiverseAdeneFileWindow(this);

		 			res = win.open(path, subtitle, true);
		 		}
		 		else {
		 			originDocs = true;
		 			String tsub = ti.getText(1);
		 			String tpath =ti.getText(2);
		 			
		 			int num = 1;
		 			String path = funit.getPathVar("DOCS_"+num+"_FILE", "");
		 			String subtitle = funit.getStringVar("DOCS_"+num+"_SUBTITLE", "");
		 			while( !path.isEmpty() ) {
		 				
			 			if( path.equals(tpath) && subtitle.equals(tsub) )
			 				break;
			 			
			 			num++;
	 					path =  funit.getPathVar("DOCS_"+num+"_FILE", "");
	 					subtitle = funit.getStringVar("DOCS_"+num+"_SUBTITLE", "");
		 			}
		 			originNumber = num;
		 			if( path.isEmpty() ) {
		 				String mesg = "Erro ao procurar o indice do documento.";
			 			GUIAux.showWarningMessage(this, "Erro", mesg);
			 			return;
		 			}
		 			
		 			DiverseAdeneFileWindow win = new DiverseAdeneFileWindow(this);

		 			res = win.open(path, subtitle, false);
		 		}
		 		
		 		// A null result means the dialog was closed without a change. Otherwise the code
		 		// reads index 0 as the path, index 1 as the subtitle and index 2 as the image
		 		// flag.
		 		if( res != null ) {
		 			String path = (String)res.get(0);
		 			String subtitle = (String)res.get(1);
		 			boolean isImage = (Boolean)res.get(2);
		 			
		 			
		 			if( isImage ) {
		 			
		 				
		 				String sdoc_str = "PHOTO_";
		 				String edoc_str = "_FILE";
		 				int num = 1;
		 				
		 				
		 				if( originDocs ) {
		 					
		 					String txtfile =funit.getPathVar(sdoc_str+num+edoc_str, "");
		 					// The read happens before the increment, so num ends one past the
		 					// first empty PHOTO slot (two past when PHOTO_1 is already empty). The
		 					// new photo therefore lands one slot beyond the gap and stays hidden
		 					// from scans until docDeletedFromLst(true) shifts it down.
		 					while( !txtfile.isEmpty() ) {
		 						txtfile =funit.getPathVar(sdoc_str+num+edoc_str, "");
			 					num++;
			 				}
		 					
		 					// The document is moving to the photo list, so its old DOCS slot is
		 					// cleared here and the hole is closed later by
		 					// docDeletedFromLst(false).
		 					funit.setPathVar("DOCS_"+originNumber+"_FILE", "");
		 					funit.setVar("DOCS_"+originNumber+"_SUBTITLE", "");
		 				}
		 				else {
		 					// The photo stays a photo, so it is rewritten in place at the slot
		 					// where it was found.
		 					num = originNumber;
		 				}
		 				 
		 				funit.setPathVar(sdoc_str+num+edoc_str,path);
				 		funit.setVar(sdoc_str+num+"_SUBTITLE",subtitle);
		 			}
		 			else {
		 				
		 				String sdoc_str = "DOCS_";
		 				String edoc_str = "_FILE";
		 				int num = 1;
		 				
		 				
		 				if( originDocs ) {
		 					num = originNumber;
		 				}
		 				else {
		 					// A photo that became a document is appended at the first empty DOCS
		 					// slot, and its old PHOTO slot is cleared.
		 					num = 1;
		 					String txtfile =  funit.getPathVar(sdoc_str+num+edoc_str, "");
		 					while( !txtfile.isEmpty() ) {
			 					num++;
			 					txtfile = funit.getPathVar(sdoc_str+num+edoc_str, "");
			 				}
		 					funit.setPathVar("PHOTO_"+originNumber+"_FILE", "");
		 					funit.setVar("PHOTO_"+originNumber+"_SUBTITLE", "");
		 				}
		 				
		 				funit.setPathVar(sdoc_str+num+edoc_str,path);
				 		funit.setVar(sdoc_str+num+"_SUBTITLE",subtitle);
		 			}
		 			
	 				// Both lists are compacted because either one may have lost a slot in the move
	 				// above.
	 				docDeletedFromLst(true);
	 				docDeletedFromLst(false);
	 				
	 				ProjectAux.updateProjectLockedDocuments(project);
	 				
					updateDocsTable();

		 		}
	 		}
		}
		
		/**
		 * Closes the gap that a cleared DOCS_n or PHOTO_n slot leaves in the numbered list of the
		 * unit that holds the documents. It is called for both prefixes after every edit or
		 * delete, because a move from one list to the other clears a slot in the list not being
		 * written.
		 */
		private void docDeletedFromLst(boolean isImage) {

			Unit unit = Globals.coreWorker.getCurrentUnit();

	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }

			Project project = unit.getProject();
	 	   Unit funit = unit;
	 	   if( unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual) {
	 		   funit = ProjectAux.getFirstRehUnit(project);
	 	   }
	 	   else if( unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual) {
	 		  funit = ProjectAux.getFirstRecsUnit(project);
	 	   }
			
			String sdoc_str = "DOCS_";
			if( isImage )
				sdoc_str = "PHOTO_";
			String edoc_str = "_FILE";
			
			// Finds the first empty slot. Every loop that reads numbered slots stops at the first
			// empty path, so an entry after a gap would be invisible until this compaction runs.
			int n=1;
			String path = funit.getPathVar(sdoc_str+n+edoc_str, "");
			while( !path.isEmpty() ) {
				n++;
				path = funit.getPathVar(sdoc_str+n+edoc_str, "");
			}
			
			// Slots after the first gap are shifted down one by one, so a single cleared slot
			// closes up. Example: PHOTO_1, PHOTO_3 and PHOTO_4 set with PHOTO_2 empty gives n=2,
			// and 3 and 4 move to 2 and 3. Only the first gap is closed; a second gap further on
			// stops the shift.
			int nn = n+1;
			path = funit.getPathVar(sdoc_str+nn+edoc_str, "");
			while( !path.isEmpty() ) {
				String label = funit.getStringVar(sdoc_str+nn+"_SUBTITLE", "");
				funit.setPathVar(sdoc_str+(nn-1)+edoc_str, path);
				funit.setVar(sdoc_str+(nn-1)+"_SUBTITLE",label);
				funit.setPathVar(sdoc_str+nn+edoc_str, "");
				funit.setVar(sdoc_str+nn+"_SUBTITLE", "");
				nn++;
				path =  funit.getPathVar(sdoc_str+nn+edoc_str, "");
			}
			
			ProjectAux.updateProjectLockedDocuments(project);

		}
		
		/**
		 * Asks for confirmation, clears the matching numbered slot, then compacts both lists and
		 * refreshes the table.
		 */
		private void docsDelBtnClicked() {
	
			Unit unit = Globals.coreWorker.getCurrentUnit();
	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }
	 	  Project project = unit.getProject();
	 	   Unit funit = unit;
	 	   if( unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual) {
	 		   funit = ProjectAux.getFirstRehUnit(project);
	 	   }
	 	   else if( unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual) {
	 		  funit = ProjectAux.getFirstRecsUnit(project);
	 	   }
	 		
	 		TableItem[] itemLst = this.docsTable.getSelection();
	 		
	 		if( itemLst.length < 1) {
	 			String mesg = "Não possui nenhum documento seleccionado.";
	 			GUIAux.showWarningMessage(this, "Erro", mesg);
	 			return;
	 		}
	 		else {
	 			
		 		TableItem ti = itemLst[0];
		 		
		 		if( ti.getText(0).equals("Foto") ) {
		 			
		 			String mesg = "Tem a certeza que quer eliminar a imagem seleccionada?";
		 			int res = GUIAux.showQuestionMessage(this, "Eliminar imagem", mesg, SWT.NO|SWT.YES);
		 			if( res != SWT.YES )
		 				return;
		 			
		 			String tsub = ti.getText(1);
		 			String tpath =ti.getText(2);
		 			
		 			int num = 1;
		 			String path = funit.getPathVar("PHOTO_"+num+"_FILE", "");
		 			String subtitle = funit.getStringVar("PHOTO_"+num+"_SUBTITLE", "");
		 			while( !path.isEmpty() ) {
		 				
			 			if( path.equals(tpath) && subtitle.equals(tsub) )
			 				break;
			 			
			 			num++;
	 					path =  funit.getPathVar("PHOTO_"+num+"_FILE", "");
	 					subtitle = funit.getStringVar("PHOTO_"+num+"_SUBTITLE", "");
		 			}
		 			
		 			if( path.isEmpty() ) {
		 				mesg = "Erro ao procurar o indice da imagem.";
			 			GUIAux.showWarningMessage(this, "Erro", mesg);
			 			return;
		 			}	
		 			
		 			funit.setPathVar("PHOTO_"+num+"_FILE", "");
			 		funit.setVar("PHOTO_"+num+"_SUBTITLE", "");
		 			
		 		}
		 		else {
		 			String mesg = "Tem a certeza que quer eliminar o documento seleccionado?";
		 			int res = GUIAux.showQuestionMessage(this, "Eliminar documento", mesg, SWT.NO|SWT.YES);
		 			if( res != SWT.YES )
		 				return;

		 			String tsub = ti.getText(1);
		 			String tpath =ti.getText(2);
		 			
		 			int num = 1;
		 			String path = funit.getPathVar("DOCS_"+num+"_FILE", "");
		 			String subtitle = funit.getStringVar("DOCS_"+num+"_SUBTITLE", "");
		 			while( !path.isEmpty() ) {
		 				
			 			if( path.equals(tpath) && subtitle.equals(tsub) )
			 				break;
			 			
			 			num++;
	 					path =  funit.getPathVar("DOCS_"+num+"_FILE", "");
	 					subtitle = funit.getStringVar("DOCS_"+num+"_SUBTITLE", "");
		 			}
		 			
		 			if( path.isEmpty() ) {
		 				mesg = "Erro ao procurar o indice do documento.";
			 			GUIAux.showWarningMessage(this, "Erro", mesg);
			 			return;
		 			}	
		 			
		 			funit.setPathVar("DOCS_"+num+"_FILE", "");
			 		funit.setVar("DOCS_"+num+"_SUBTITLE", "");
		 			
		 			
		 		}
		 		
		 		docDeletedFromLst(false);
		 		docDeletedFromLst(true);
		 		
		 		ProjectAux.updateProjectLockedDocuments(project);
		 		
		 		 updateDocsTable();
	 		}
		}

		/**
		 * Clears a single-file path variable. For the keys listed below, when the project marks
		 * that document as shared by all units of the type, the value is cleared on the first unit
		 * of that type.
		 */
		private void deletePathItem(String key, Text editField, Label btnDel) {
	
			Unit unit = Globals.coreWorker.getCurrentUnit();

	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }
	 	    
	 	    String msg = "Tem a certeza que quer eliminar o ficheiro da lista?";
	 	    int res = GUIAux.showQuestionMessage(this, "Eliminar ficheiro", msg, SWT.NO|SWT.YES);
	 	    if( res != SWT.YES )
	 	    	return;
		    
	 	   Project project = unit.getProject();
	 	   Unit firstUnit = unit;
	 	   
	 	  if( unit.getUnitType() == UnitTypeEn.EHSC) {
		    	boolean isAll = false;
		    	if( key.equals("PQ_REPORT") && project.m_allREHRPDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("FC_REPORT") && project.m_allREHFCDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("PQ_SURVEY") && project.m_allREHLevDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("SOLTERM_FILE") && project.m_allREHRSolDocumentsAreEqual)
		    		isAll = true;
		    	if( key.equals("VENT_CALC_REPORT") && project.m_allREHRVDocumentsAreEqual)
		    		isAll = true;
		    	
		    	if( isAll )
		    		firstUnit = ProjectAux.getFirstRehUnit(project);
		    }
		    else if( unit.getUnitType() == UnitTypeEn.ESSC) {
		    	boolean isAll = false;
		    	if( key.equals("PQ_REPORT") && project.m_allRECSRPDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("FC_REPORT") && project.m_allRECSFCDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("PQ_SURVEY") && project.m_allRECSLevDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("SOLTERM_FILE") && project.m_allRECSRSolDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("VENT_CALC_REPORT") && project.m_allRECSRVDocumentsAreEqual )
		    		isAll = true;
		    	
		    	if( isAll )
		    		firstUnit = ProjectAux.getFirstRecsUnit(project);
		    }
	 	    
			firstUnit.setPathVar(key, "");
			ProjectAux.updateProjectLockedDocuments(project);
			
			// The field is refilled from the current unit, so when the clear went to a different
			// first unit, the field shows the current unit's value.
			editField.setText(unit.getPathVar(key));
			if (editField.getText().isEmpty())
				btnDel.setEnabled(false);

			Globals.coreWorker.setProjectChanged();

		}
		
		/**
		 * Shows a file chooser and returns the chosen path, or null on cancel, on a non-file or on
		 * a file over maxsize KB. The start folder is the last used folder if it still exists,
		 * overridden by base when base is non-empty. Any type other than 1, 3 or 4 offers the Jpeg
		 * filter.
		 */
		String getFilePath(String base, int type, int maxsize) {
			
			try {
				 String base_dir = System.getProperty("user.home");

					String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED");
					if( lused_path != null ) {
						File nfile = new File(lused_path);
						if(nfile.exists()) {
							base_dir = lused_path;
						}
					}
				 
				 if( base != null ) {
					 if( !base.isEmpty() )
						 base_dir = base;
				 }
				 try {
					File bdir = new File(base_dir);
					// A file path, such as the stored last selection, is reduced to its parent
					// folder so the dialog opens a directory.
					if(bdir.isFile()) {
		
						if(bdir.getParentFile() != null)
							base_dir = bdir.getParentFile().getCanonicalPath();
						else
							base_dir = bdir.getCanonicalPath();
					}
				} catch (IOException e1) {
										
					Globals.coreWorker.sendCrashError(e1, true);
				}
				 
				FileDialog fileDialog = new FileDialog(this);
		
				fileDialog.setText("Abrir ficheiro");
				String[] extensions = new String[] {
						"*.jpg;*.jpeg;*.JPG;*.JPEG",
						"*.*" };
				String[] ext_names = new String[] {
						"Ficheiros Jpeg (*.jpg; *.jpeg)",
						"Todos os ficheiros (*.*)"};
				
				// type 1: pdf only, 3: pdf and txt, 4: pdf and jpeg
				if( type == 1) {
					extensions = new String[] {
							"*.pdf; *.PDF",
							"*.*" };
					ext_names = new String[] {
							"Ficheiros Pdf (*.pdf)",
							"Todos os ficheiros (*.*)"
							};
				}
				else if( type == 3) {
					extensions = new String[] {
							"*.pdf;*.PDF",
							"*.txt;*.TXT",
							"*.*" };
					ext_names = new String[] {
							"Ficheiros Pdf (*.pdf)",
							"Ficheiros Txt (*.txt)",
							"Todos os ficheiros (*.*)"
							};
				}
				else if( type == 4) {
					extensions = new String[] {
							"*.pdf;*.PDF",
							"*.jpg;*.jpeg;*.JPG;*.JPEG",
							"*.*" };
					ext_names = new String[] {
							"Ficheiros Pdf (*.pdf)",
							"Ficheiros Jpeg (*.jpg; *.jpeg)",
							"Todos os ficheiros (*.*)"
							};
				}

				fileDialog.setFilterExtensions(extensions);
				fileDialog.setFilterNames(ext_names);
				fileDialog.setFilterPath(base_dir);
				String fileName = fileDialog.open();
				if (fileName == null)
					return null;
				// The full file name, not its folder, is stored, which is why the file check above
				// takes the parent.
				Globals.pref.setPreference("LAST_DIR_USED", fileName);
				
				File cFile = new File(fileName);
				if (!cFile.isFile()) {
					GUIAux.showWarningMessage(this, "Erro", "O ficheiro escolhido não é válido");
					return null;
				}
				long fsize = cFile.length();
				// Integer division rounds down, so a file of 1,500 bytes counts as 1 KB and passes
				// a maxsize of 1.
				int kb_size = (int) (fsize / 1024);
				if (kb_size > maxsize) {
					
					String str_msg = String.format("O ficheiro possui mais do que %d KB\n"
							+ "Por favor escolha outro.",maxsize);

					GUIAux.showWarningMessage(this, "Tamanho do ficheiro", str_msg);
					return null;
				}
				
				Globals.coreWorker.setProjectChanged();
				return fileName;

			} catch (EUserException e) {
				
				 Globals.coreWorker.sendCrashError(e, true);
				
				String mess = "Erro ao trabalhar na base de dados.\n\n"
						+ e.getMessage();
				GUIAux.showWarningMessage(this, "Erro", mess);
			}
			return null;
		}
		
		private void contextUpdated() {
			
			Project proj = Globals.coreWorker.getActiveProject();
			Unit frac = Globals.coreWorker.getCurrentUnit();
			
			if( proj == null || frac == null )
				return;
			
			boolean isCert = false;
			if( proj.getRehContextType() == REHContextTypeEn.CERT )
				isCert = true;

			boolean rpexists = false;
			
			TreeItem []items = this.compPanel.getItems();
			TreeItem rpitem = null;
			for( TreeItem item : items ) {
				if( item.getText(0).contains("Relatório de peritagem")) {
					rpexists = true;
					rpitem = item;
					break;
				}
			}
			
			// The expert report entry is shown only for certification contexts that are not
			// improvement measures. Otherwise it is removed when present, added when missing, and
			// only renamed when kept.
			if( (rpexists && !isCert) || (rpexists && frac.isImprovementMeasure()) ) {
				rpitem.dispose();
				return;
			}
					
			if( !rpexists && isCert && !frac.isImprovementMeasure()) {
				TreeItem ti = new TreeItem(this.compPanel, SWT.BORDER);
				ti.setText( ProjectAux.getReportName() );
				return;
			}

			if( rpitem != null) {
					rpitem.setText(ProjectAux.getReportName());
			}
			
		}
		
		/**
		 * Adds or updates the hot water summary items under the technical systems node. The shower
		 * and insulation rows are written only under the "Sistemas técnicos" label and only for
		 * EHSC units. Positions 0, 1 and 2 are used only when an item is first created.
		 */
		private void writeHWConsumptionResume(){
			
			TreeItem tsystemParent = null;
			boolean writeShowerInsul = true;
			for( TreeItem titem : this.compPanel.getItems() ) {
				if( titem.getText().equals("Sistemas técnicos") ){
					tsystemParent = titem;
					break;
				}
				else if( titem.getText().equals("Sistemas técnicos e equipamentos") ){
					tsystemParent = titem;
					writeShowerInsul = false;
					break;
				}
			}
			
			Unit unit = Globals.coreWorker.getCurrentUnit();
	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }
		
		Display d = Display.getDefault();
		int colorc = SWT.COLOR_DARK_GRAY;
		if( unit.isImprovementMeasure())
			colorc = SWT.COLOR_DARK_YELLOW;
		Color color = d.getSystemColor(colorc);
		
			
		if( unit != null && tsystemParent != null ) {
			
			//consumption per day
			TreeItem hwcons = null;
			for( TreeItem titem : tsystemParent.getItems() ) {
				if( titem.getText().startsWith("Consumo de AQS : ")){
					hwcons = titem;
					break;
				}
			}
			if( hwcons == null ) {
				hwcons = new TreeItem(tsystemParent, SWT.BORDER, 0);
				hwcons.setFont(this.italicFont);
				hwcons.setForeground(color);
			}
			hwcons.setText("Consumo de AQS : "+unit.getDailyHotWaterVolumeNecc(false, true)+" l/dia");
			
			//items: showers use system; pipe insul

			Unit frac = unit;
			
				
			if( frac.getUnitType() == UnitTypeEn.EHSC && writeShowerInsul) {
	
			TreeItem hwssys = null;
			for( TreeItem titem : tsystemParent.getItems() ) {
				if( titem.getText().startsWith("Sistemas de duche certificação A : ")){
					hwssys = titem;
					break;
				}
			}
			if( hwssys == null ) {
				hwssys = new TreeItem(tsystemParent, SWT.BORDER, 1);
				hwssys.setFont(this.italicFont);
				hwssys.setForeground(color);
			}
				
			    String str = "Não";
			    if( frac.isHydricCertification() ) 
			    		str = "Sim";
			    hwssys.setText("Sistemas de duche certificação A : "+str);
			    
				TreeItem itssys = null;
				for( TreeItem titem : tsystemParent.getItems() ) {
					if( titem.getText().startsWith("Rede de AQS por defeito possui esp. isolamento ≥ 10mm ou Rt ≥ 0.25 m².ºC/W : ")){
						itssys = titem;
						break;
					}
				}
				if( itssys == null ) {
					itssys = new TreeItem(tsystemParent, SWT.BORDER, 2);
					itssys.setFont(this.italicFont);
					itssys.setForeground(color);
				}
				
				 str = "Não";
				 if( frac.isHwInsulationRt025() ) 
				    		str = "Sim";
				 itssys.setText("Rede de AQS por defeito possui esp. isolamento ≥ 10mm ou Rt ≥ 0.25 m².ºC/W : "+str);

			}
			}
			
		}
		
	private void replaceSolutionInSurroundings() {	
			
			Unit unit = Globals.coreWorker.getCurrentUnit();
	 	    if( unit == null  ) {
	 	    	return;
	 	    }
	 	   // The kernel takes the unit state before the replacement window runs and is updated
	 	   // after the components are repopulated, so it can compare the two states.
	 	   UnitsDiffkernel kernel = new UnitsDiffkernel();
	 	   kernel.setBaseUnit(unit, this);
		
			SolutionReplaceWindow win = new SolutionReplaceWindow(this);
			win.open(false);
			
			populateFractionComponents();
			
			kernel.update();
		}
}
