package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mgui.base.fxml.models.DendrawImportModel;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;
import net.dalranor.utils.importer.WindowImporterInterface;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 *	Kelas ini untuk menyimpan data Window sebagai entitas penting yang ada di elemen
 *	ruang dan proyek.
 * 
 */
public class Window extends DescriptionObject implements Cloneable {
	
	/**
	 * Process-wide counters that hand out object numbers; they are not synchronized and only grow,
	 * except through setObjectNumberId which pushes them past any loaded ID.
	 */
	public static int sWindowNumber = 0;
	public static int sShadingNumber = 0;
	
	/**
	 * The Class ShadingEl.
	 */
	public class ShadingEl implements Cloneable {
		
		/** The m shading. */
		public Shading mShading;
		
		/** color shading. */
		public ColorEn mColor;

		/** mobile shading. */
		public boolean mIsMobile;
		
		/** The m nocclusion. */
		public NOcclusionISO10077En mNocclusion;
		
		/** The m object number id. */
		private int mObjectNumberId = 0;

		/**
		 * Instantiates a new shading el.
		 *
		 * @param aShading the shading
		 * @param aColor color 
		 * @param aIsMobile the mobile
		 * @param aNocc the nocc
		 */
		public ShadingEl(
				Shading aShading, 
				ColorEn aColor, 
				boolean aIsMobile,
				NOcclusionISO10077En aNocc) 
		{
			mShading = aShading;
			mColor = aColor;
			mIsMobile = aIsMobile;
			mNocclusion = aNocc;
			// Each new element takes the next shading number, so constructing one always advances
			// the shared counter.
			mObjectNumberId = sShadingNumber++;
		}

		/**
		 * Clones baru.
		 *
		 * @return ShadingEl clone element
		 * @throws CloneNotSupportedException the clone not supported exception
		 */
		public ShadingEl clone() throws CloneNotSupportedException  {
			// Object.clone copies the fields shallowly, so the clone shares mShading with the
			// original and keeps the same ID.
			ShadingEl obj = (ShadingEl)super.clone();
			obj.mObjectNumberId = mObjectNumberId;
			return obj;
		}
		
		/**
		 * Increment element number.
		 */
		public void incrementElementNumber() {
			mObjectNumberId = sShadingNumber++;
		}
		
		/**
		 * Metode untuk mengonversi data ke model JSON.
		 *
		 * @param aJson the json
		 * @param atype the {@link JSonConvertTypeEn} conversion type
		 */
		public void toJSon(
				JSONObject aJson, 
				JSonConvertTypeEn atype) 
		{
			aJson.put("__TYPE__", "SHADING ELEMENT");
			aJson.put("__ID__", mObjectNumberId);
			aJson.put("Color", mColor);
			aJson.put("IsMobile", mIsMobile);
			aJson.put("Nocc", mNocclusion);
			if( mShading != null) {
				aJson.put("_shading_", mShading.m_Id);
			} else {
				aJson.put("_shading_", null);
			}
		}
		
		/**
		 * Metode untuk memperbarui data berdasarkan model JSON.
		 *
		 * @param aJson the a json
		 * @param aUnit the unit
		 */
		public void updateFromJSon( 
				JSONObject aJson, 
				Unit aUnit ) 
		{
	    	Iterator iter = aJson.entrySet().iterator(); 
	    	while(iter.hasNext()){
	    		Map.Entry entry = (Map.Entry)iter.next();
	    		String key = (String)entry.getKey();
	    		switch( key ) {
	    		case "__ID__":
	    				setObjectNumberId(
						(Integer)entry.getValue());
	    			break;
	    		case "Color":
	    				mColor = 
						(ColorEn)entry.getValue();
	    			break;
	    		case "IsMobile":
	    				mIsMobile = 
						(Boolean)entry.getValue();
	    			break;
	    		case "Nocc":
	    				mNocclusion = 
						(NOcclusionISO10077En)entry.getValue();
	    			break;
	    		case "_shading_": {
		    				String sid = 
							(String)entry.getValue();
			    			if( sid == null ) {
							mShading = null;
				    		} else {
				    			// Needs aUnit and its project non-null when a shading ID is
				    			// present.
				    			mShading = aUnit.mProject.getShadingSolutionById(sid);
			    			}
	    			} break;
    			}
	    	}
		}

		public void setObjectNumberId(int id) {
			this.mObjectNumberId = id;
			// Keeps the counter above every ID seen so new elements do not collide: after setting
			// 7 with counter 3, the counter becomes 8; a smaller ID leaves it unchanged.
			if( sShadingNumber <= this.mObjectNumberId ) {
				sShadingNumber = this.mObjectNumberId + 1;
			}
		}
		public int getObjectNumberId() {
			return mObjectNumberId;
		}
		public void resetObjectNumberId() {
			this.mObjectNumberId = sShadingNumber++;
		}
	}
	
	/** The m height. */
	public double mHeight = 0.0;
	
	/** The m width. */
	public double mWidth = 0.0;
	
	/** The m area. */
	public double mArea = -1.0;
	
	/** The m number of equals. */
	public int mNumberOfEquals = 1;
	
	/** The m compartment area. */
	public double mCompartmentArea = 0.0;
	
	/** Jenis pembukaan jendela. */
	public OpeningTypeEn mOpening = OpeningTypeEn.SWIVEL;
	
	/** The m winter alpha h. */
	public double mWinterAlphaH = 0.0;
	
	/** The m winter alpha0. */
	public double mWinterAlpha0 = 0.0;
	
	/** The m winter beta e. */
	public double mWinterBetaE = 0.0;
	
	/** The m winter beta d. */
	public double mWinterBetaD = 0.0;
	
	/** The m summer alpha h. */
	public double mSummerAlphaH = 0.0;
	
	/** The m summer alpha0. */
	public double mSummerAlpha0 = 0.0;
	
	/** The m summer beta e. */
	public double mSummerBetaE = 0.0;
	
	/** The m summer beta d. */
	public double mSummerBetaD = 0.0;
	
	/** The m is summer shading equal winter. */
	public boolean mIsSummerShadingEqualWinter = true;
	
	/** The summer prot mobile. */
	public boolean summerProtMobile = true;
	
	/** The is window wall face. */
	public boolean isWindowWallFace = false;
	
	/** The winter Fw. */
	private double mWinterFw = BaseWindowData.getWinterFw();
	
	/** The window depth. */
	public double windowDepth = 0.0;	
	
	/** The is hard codedF. */
	public boolean isHardcodedF = false;
	
	/** The winter fh. */
	public double winterFh = 1;
	
	/** The winter fo. */
	public double winterFo = 1;
	
	/** The winter ff. */
	public double winterFf = 1;
	
	/** The summer fo. */
	public double summerFo = 1;
	
	/** The summer ff. */
	public double summerFf = 1;
		
	/** The m user defined uw. */
	public double mUserDefinedUw = 5.0;
	
	/** The is existing building. */
	public boolean isSimplifiedShadings = false;
	
	/** ExBuild disimpan saat ini */
	private ExistingShadingEn exBuildSumShading = ExistingShadingEn.WITHOUT_SHADING;
	
	/** Existing build winter currently stored */
	private ExistingShadingEn exBuildWinShading = ExistingShadingEn.WITHOUT_SHADING;
	
	/** The orientation. */
	public OrientationEn orientation = OrientationEn.N;
	
	/** The summer shading. */
	public Shading summerShading = null;
	
	/** Warna shading musim panas */
	public ColorEn summerShadingColor = ColorEn.CLEAR;
	
	/** The winter shading. */
	public Shading winterShading = null;
	
	/** Warna shading musim dingin */
	public ColorEn winterShadingColor = ColorEn.CLEAR;
	
	/** The solution. */
	public WindowSolution solution = null;
	
	/** The use winter protection in summer. */
	public boolean useWinterProtectionInSummer = true;
	
	/** Ruang tidak dipanaskan yang terkait dengan jendela. */
	public NHPlace notHeatedPlace = null;
	
	/**
	 * Menggunakan orientasi Utara? 
	 * Jika aktif, orientasi akhir selalu N untuk evaluasi.
	 */
	public boolean emulateNorthOrientation = false;
	
	public boolean convertExternalU = true;
	
	/** The frame air permeability. */
	public FrameAirPermeabilityEn frameAirPermeability = FrameAirPermeabilityEn.WITHOUT;

	/** The m unit. */
	public Unit mUnit = null;
	
	/** The shading lst. */
	public List<ShadingEl> shadingLst = new ArrayList<ShadingEl>();
	
	/** Permeabilitas kotak tirai. */
	public BlindBoxPermEn blindBoxPerm = BlindBoxPermEn.eNONE;
	
	/** Nama unsur keriterion area. */
	public String areaElementName = null;
	
	/** Seluruh elemen ruangan ada di Utara */
	public boolean isNorthQuadrant = false;
	
	public boolean windowChanged = true;
	
	public int glassNumber1 = 2;
	public int glassNumber2 = 2;
	public int glassNumber3 = 2;
		
	/** The m object number id. */
	private int mObjectNumberId = 0;

	/**
	 * Instantiates a new window.
	 *
	 * @param aUnit the unit
	 */
	public Window(Unit aUnit) {
		
		// Masukkan entitas satuan Pemilik
		mUnit = aUnit;
		String baseName = "";
		DescriptionString bdesc = null;
		try {
			baseName = 
				Globals.pref.
				getStringPreference("WINDOW_BASE_DESC");
			bdesc = 
				BuildingDBase.
				getBaseComponentDescriptionObjFromName(
						baseName, 
						ComponentDescEn.WINDOW, 
						null);
		} catch (EUserException e) {
			// A missing base description is reported but not fatal; the window keeps the inherited
			// description.
			Globals.coreWorker.sendCrashError(e, true);
		}
		if( bdesc != null ) {
			setDescription(bdesc.getDescription());
		} 
		
		// The number is taken last, after the description lookup, so a failing lookup still yields
		// a numbered window with no description set.
		mObjectNumberId = sWindowNumber++;
	}
		
	/**
	 * Clones baru.
	 *
	 * @return Window cloned element
	 * @throws CloneNotSupportedException the clone not supported exception
	 */
	public Window clone() throws CloneNotSupportedException  {
		// The shading list is rebuilt with element clones so the copies can be reordered or
		// removed independently; other references such as solution and shadings remain shared.
		Window obj = (Window)super.clone();
		obj.mObjectNumberId = mObjectNumberId;
		List<ShadingEl> nshadingLst = new ArrayList<ShadingEl>();
		for( ShadingEl item : shadingLst ) {
			ShadingEl newItem = item.clone();
			nshadingLst.add(newItem);
		}
		obj.shadingLst = nshadingLst;
		return obj;
	}
	
	public void setObjectNumberId(int id) {
		this.mObjectNumberId = id;
		if( sWindowNumber <= this.mObjectNumberId ) {
			sWindowNumber = this.mObjectNumberId + 1;
		}
	}
	public int getObjectNumberId() {
		return mObjectNumberId;
	}
	public void resetObjectNumberId() {
		this.mObjectNumberId = sWindowNumber++;
	}
	
	/**
	 * Increment element number.
	 */
	public void incrementElementNumber() {
		// Gives this window and all its shading elements fresh numbers, as needed after a copy
		// that would otherwise duplicate the original's IDs.
		mObjectNumberId = sWindowNumber++;
		for( ShadingEl item : shadingLst ) {
			item.resetObjectNumberId();
		}
	}
	
	/**
	 * Untuk mengimpor data ke dalam antarmuka standar untuk dikirim
	 * untuk impor modul umum.
	 *
	 * @param aInter the a inter
	 */
	public void toInterface(WindowImporterInterface aInter) {
		// Konversikan nilai-nilai
		aInter.m_name = this.getName();
		// Empty strings stand for "no unheated place" and "no solution" so the interface fields
		// are never null.
		aInter.m_nhspaceName = "";
		if( notHeatedPlace != null ) {
			aInter.m_nhspaceName = notHeatedPlace.getName();
		}
		aInter.m_orientation = orientation;
		aInter.m_opening = mOpening;
		aInter.m_permeability = frameAirPermeability;
		aInter.m_number = mNumberOfEquals;
		aInter.m_width = mWidth;
		aInter.m_height = mHeight;
		aInter.m_area = mArea;
		aInter.m_depth = windowDepth * 100.0;
		aInter.m_existingShading = isSimplifiedShadings;
		aInter.m_shadingWinter = exBuildWinShading;
		aInter.m_shadingSummer = exBuildSumShading;
		aInter.m_solution = "";
		if( solution != null ) {
			aInter.m_solution = solution.getId();
		}
		aInter.m_room = this.areaElementName;
	}

	/**
	 * Aplikasi nilai-nilai dari struktur umum.
	 *
	 * @param aInter the a inter
	 */
	public void fromInterface(WindowImporterInterface aInter) {
		
		this.setName(aInter.m_name);
		
		// An empty name leaves the existing unheated place as it is rather than clearing it;
		// m_nhspaceName and m_solution must be non-null.
		if( aInter.m_nhspaceName.isEmpty() == false ) {
			notHeatedPlace = mUnit.getNotHeatedPlaceByName(aInter.m_nhspaceName);
		}
		
		this.orientation = aInter.m_orientation;
		this.mOpening = aInter.m_opening;
		this.frameAirPermeability = aInter.m_permeability;
		this.mNumberOfEquals = aInter.m_number;
		
		// A positive imported area wins and zeroes width and height. Otherwise only positive
		// dimensions replace current ones, and once both are positive the area goes back to -1 so
		// it is computed as width x height.
		if( aInter.m_area > 0.0 ) {
			mWidth = 0.0;
			mHeight = 0.0;
			mArea = aInter.m_area;
		} else {
			if( aInter.m_width > 0 ) {
				mWidth = aInter.m_width;
			}
			if( aInter.m_height > 0 ) {
				mHeight = aInter.m_height;
			}
			if( mWidth > 0.0 && mHeight > 0.0 ) {
				mArea = -1.0;
			}
		}
		
		// The interface carries depth in centimetres; 25 becomes 0.25 m. toInterface converts
		// windowDepth back to centimetres.
		windowDepth = aInter.m_depth / 100.0;
		this.isSimplifiedShadings = aInter.m_existingShading;
		this.exBuildWinShading = aInter.m_shadingWinter;
		this.exBuildSumShading = aInter.m_shadingSummer;
		
		if( aInter.m_solution.isEmpty() == false ) {
			this.solution =  
				mUnit.
				getProject().
				getWindowSolutionByCode(aInter.m_solution);
		}
		this.areaElementName = aInter.m_room;
	}
	
	/**
	 * Metode untuk mengonversi data ke model JSON.
	 *
	 * @param aJson the a json
	 * @param type the conversion type
	 */
	public void toJSon(JSONObject aJson,
				JSonConvertTypeEn type) 
	{
		aJson.put("__TYPE__", JSonObjectTypeEn.WINDOW);
		aJson.put("__ID__", mObjectNumberId);
		aJson.put("Height", mHeight);
		aJson.put("Width", mWidth);
		aJson.put("Area", mArea);
		aJson.put("NumberOfEquals", mNumberOfEquals);
		aJson.put("CompartmentArea", mCompartmentArea);
		aJson.put("Opening", mOpening);
		aJson.put("WinterAlphaH", mWinterAlphaH);
		aJson.put("WinterAlpha0", mWinterAlpha0);
		aJson.put("WinterBetaE", mWinterBetaE);
		aJson.put("WinterBetaD", mWinterBetaD);
		aJson.put("SummerAlphaH", mSummerAlphaH);
		aJson.put("SummerAlpha0", mSummerAlpha0);
		aJson.put("SummerBetaE", mSummerBetaE);
		aJson.put("SummerBetaD", mSummerBetaD);
		aJson.put("IsSummerShadingEqualWinter", mIsSummerShadingEqualWinter);
		aJson.put("SummerProtMobile", summerProtMobile);
		aJson.put("IsWindowWallFace", isWindowWallFace);
		aJson.put("WindowDepth", windowDepth);
		aJson.put("IsHardcodedF", isHardcodedF);
		aJson.put("WinterFh", winterFh);
		aJson.put("WinterFo", winterFo);
		aJson.put("WinterFf", winterFf);
		aJson.put("WinterFw", mWinterFw);
		aJson.put("SummerFo", summerFo);
		aJson.put("SummerFf", summerFf);
		aJson.put("UserDefinedUw", mUserDefinedUw);
		aJson.put("IsExistingBuilding", isSimplifiedShadings);
		aJson.put("ExBuildSumShading", exBuildSumShading);
		aJson.put("ExBuildWinShading", exBuildWinShading);
		aJson.put("Orientation", orientation);
		aJson.put("SummerShadingColor", summerShadingColor);
		aJson.put("WinterShadingColor", winterShadingColor);
		aJson.put("UseWinterProtectionInSummer", useWinterProtectionInSummer);
		aJson.put("EmulateNorthOrientation", emulateNorthOrientation);
		aJson.put("ConvertExternalU", convertExternalU);
		aJson.put("FrameAirPermeability", frameAirPermeability);
		aJson.put("BlindBoxPerm", blindBoxPerm);
		aJson.put("AreaElementName", areaElementName);
		aJson.put("IsNorthQuadrant", isNorthQuadrant);
		aJson.put("WindowChanged", windowChanged);
		
		aJson.put("GlassNumber1", glassNumber1);
		aJson.put("GlassNumber2", glassNumber2);
		aJson.put("GlassNumber3", glassNumber3);
		
		if( summerShading != null) {
			aJson.put("SummerShading", summerShading.m_Id);
		} else {
			aJson.put("SummerShading", null);
		}
		
		if( winterShading != null) {
			aJson.put("WinterShading", winterShading.m_Id);
		} else {
			aJson.put("WinterShading", null);
		}
		
		if( solution != null) {
			aJson.put("Solution", solution.m_Id);
		} else {
			aJson.put("Solution", null);
		}
		
		if( notHeatedPlace != null) {
			aJson.put("NotHeatedPlace", notHeatedPlace.m_name);
		} else {
			aJson.put("NotHeatedPlace", null);
		}
		
		JSONArray shadingElmsArray 
			= new JSONArray();
		JSONArray shadingElmsPositionArray 
			= new JSONArray();
		
		// The position list records each element's index so the reader can restore the order
		// regardless of how the element array is processed.
		int pos = 0;
		for( ShadingEl selm : shadingLst ) {
			JSONObject elmObj = new JSONObject();
			selm.toJSon(elmObj,type);
			shadingElmsArray.add(elmObj);
			
			JSONObject elmPosObj = new JSONObject();
			elmPosObj.put("__ID__", selm.mObjectNumberId);
			elmPosObj.put("Position", pos);
			
			shadingElmsPositionArray.add(elmPosObj);
			
			pos++;
		}
		// Both shading arrays are omitted when the list is empty, so reading back leaves an
		// existing list unchanged instead of clearing it.
		if( shadingElmsArray.isEmpty() == false ) {
			aJson.put("_shadingLst_", shadingElmsArray);
		}
		
		if( shadingElmsPositionArray.isEmpty() == false ) {
			aJson.put("_shadingPositionLst_", shadingElmsPositionArray);
		}
		
		// Name and description are written only for TO_SAVE; other conversion types leave them
		// out.
		if( type == JSonConvertTypeEn.TO_SAVE ) {
			aJson.put("Name", m_name);
			aJson.put("Description", m_description);
		}
		
	}
	
	/**
	 * Metode untuk memperbarui data berdasarkan model JSON.
	 *
	 * @param aJson the a json
	 */
	public void updateFromJSon( JSONObject aJson ) {
    	
    	// Only keys present in the object are applied; anything absent keeps its current value, so
    	// a partial object acts as a patch. Values must already be the Java types cast here
    	// (Double, Integer, enum constants), not raw parsed JSON numbers or strings, or the casts
    	// throw ClassCastException.
    	Iterator iter = aJson.entrySet().iterator(); 
    	while(iter.hasNext()){
    		Map.Entry entry = (Map.Entry)iter.next();
    		String key = (String)entry.getKey();
    		switch( key ) {
    		case "Name":
    				m_name = (String)entry.getValue();
    			break;
    		case "Description":
					m_description = (String)entry.getValue();
    			break;
    		case "__ID__":
					setObjectNumberId((Integer)entry.getValue());
    			break;
    		case "Height":
					mHeight = (Double)entry.getValue();
    			break;
    		case "Width":
					mWidth = (Double)entry.getValue();
    			break;
    		case "Area":
    				mArea = (Double)entry.getValue();
    			break;
    		case "NumberOfEquals":
					mNumberOfEquals = (Integer)entry.getValue();;
    			break;
    		case "CompartmentArea":
					mCompartmentArea = (Double)entry.getValue();
    			break;
    		case "Opening":
    				mOpening = (OpeningTypeEn)entry.getValue();
    			break;
    		case "WinterAlphaH":
    				mWinterAlphaH = (Double)entry.getValue();
    			break;
    		case "WinterAlpha0":
    				mWinterAlpha0 = (Double)entry.getValue();
    			break;
    		case "WinterBetaE":
					mWinterBetaE = (Double)entry.getValue();
    			break;
    		case "WinterBetaD":
					mWinterBetaD = (Double)entry.getValue();
    			break;
    		case "SummerAlphaH":
    				mSummerAlphaH = (Double)entry.getValue();
    			break;
    		case "SummerAlpha0":
    				mSummerAlpha0 = (Double)entry.getValue();
    			break;
    		case "SummerBetaE":
					mSummerBetaE = (Double)entry.getValue();
    			break;
    		case "SummerBetaD":
					mSummerBetaD = (Double)entry.getValue();
    			break;
    		case "IsSummerShadingEqualWinter":
					mIsSummerShadingEqualWinter = (Boolean)entry.getValue();
    			break;
    		case "SummerProtMobile":
    				summerProtMobile = (Boolean)entry.getValue();
    			break;
    		case "IsWindowWallFace":
					isWindowWallFace = (Boolean)entry.getValue();
    			break;
    		case "WindowDepth":
					windowDepth = (Double)entry.getValue();
    			break;
    		case "IsHardcodedF":
    				isHardcodedF = (Boolean)entry.getValue();
    			break;
    		case "WinterFh":
    				winterFh = (Double)entry.getValue();
    			break;
    		case "WinterFo":
    				winterFo = (Double)entry.getValue();
    			break;
    		case "WinterFf":
    				winterFf = (Double)entry.getValue();
    			break;
    		case "WinterFw":
    				mWinterFw = (Double)entry.getValue();
    			break;
    		case "SummerFo":
    				summerFo = (Double)entry.getValue();
    			break;
    		case "SummerFf":
    				summerFf = (Double)entry.getValue();
    			break;
    		case "IsExistingBuilding":
					isSimplifiedShadings = (Boolean)entry.getValue();
    			break;
    		case "ExBuildSumShading":
    				exBuildSumShading = (ExistingShadingEn)entry.getValue();
    			break;
    		case "ExBuildWinShading":
					exBuildWinShading = (ExistingShadingEn)entry.getValue();
    			break;
    		case "Orientation":
    				orientation = (OrientationEn)entry.getValue();
				break;
    		case "SummerShadingColor":
    				summerShadingColor = (ColorEn)entry.getValue();
				break;
    		case "WinterShadingColor":
    				winterShadingColor = (ColorEn)entry.getValue();
				break;
    		case "UseWinterProtectionInSummer":
    				useWinterProtectionInSummer = (Boolean)entry.getValue();
			break;
    		case "EmulateNorthOrientation":
    				emulateNorthOrientation = (Boolean)entry.getValue();
			break;
    		case "ConvertExternalU":
    				convertExternalU = (Boolean)entry.getValue();
			break;
    		case "FrameAirPermeability":
    				frameAirPermeability = (FrameAirPermeabilityEn)entry.getValue();
				break;
    		case "BlindBoxPerm":
    				blindBoxPerm = (BlindBoxPermEn)entry.getValue();
				break;
    		case "AreaElementName":
    				areaElementName = (String)entry.getValue();
				break;
    		case "IsNorthQuadrant":
    				isNorthQuadrant = (Boolean)entry.getValue();
				break;
    		case "WindowChanged":
					windowChanged = (Boolean)entry.getValue();
				break;
    		case "GlassNumber1":
    				glassNumber1 = (Integer)entry.getValue();
				break;
    		case "GlassNumber2":
    				glassNumber2 = (Integer)entry.getValue();
				break;
    		case "GlassNumber3":
    				glassNumber3 = (Integer)entry.getValue();
				break;
    		case "UserDefinedUw":
    			mUserDefinedUw = (Double)entry.getValue();
				break;
    		// References are stored by ID and resolved against the owning unit's project, so mUnit
    		// and its project must be set before this runs.
    		case "SummerShading": {
	    			String sid = (String)entry.getValue();
	    			if( sid == null ) {
					summerShading = null;
				} else {
					summerShading = 
						mUnit.mProject.getShadingSolutionById(sid);
				}
    			}
    			break;
    		case "WinterShading": {
	    			String sid = (String)entry.getValue();
	    			if( sid == null ) {
					winterShading = null;
				} else {
					winterShading = 
						mUnit.mProject.getShadingSolutionById(sid);
				}
    			}
    			break;
    		case "Solution": {
	    			String sid = (String)entry.getValue();
	    			if( sid == null ) {
					solution = null;
				} else {
					ProjectSolutions sols = mUnit.mProject.getSolutions();
					solution = 
						sols.getWindowSolutionByCode(sid);
				}
    			}
    			break;
    		// The unheated place is looked up by name within the unit, matching how toJSon writes
    		// m_name.
    		case "NotHeatedPlace": {
	    			String sid = (String)entry.getValue();
	    			if( sid == null ) {
					notHeatedPlace = null;
				} else {
					notHeatedPlace = 
						mUnit.getNotHeatedPlaceByName(sid);
				}
    			}
    			break;
    		// Entries marked "__DEL__" remove the element with that ID; any other entry updates
    		// it, or creates a blank one first when the ID is unknown. The created element draws a
    		// fresh number, which its updateFromJSon then overwrites with the stored "__ID__".
    		case "_shadingLst_": {
    				JSONArray array = (JSONArray)entry.getValue();
    				Iterator iter_arr = array.iterator();
    				while(iter_arr.hasNext()){
    					JSONObject elm_obj = 
    							(JSONObject)iter_arr.next();
    					// Every entry must carry an Integer "__ID__", or the unboxing throws.
    					int elm_id = 
    							(Integer)elm_obj.get("__ID__");
    					
    					boolean toDelete = false;
    					if( elm_obj.containsKey("__DEL__")) {
    						toDelete = true;
    					} 
    					
    					ShadingEl selm = 
    							geShadingByCode(elm_id);
    					if( toDelete == false ) {
	    					if( selm == null ) {
	    						selm = 
	    							addShading(
	    									null, 
		    								ColorEn.CLEAR, 
											true, 
											NOcclusionISO10077En.HIGH ,
											-1);
	    					}
	    					selm.updateFromJSon(elm_obj, mUnit);
    					} else {
    						if( selm != null ) {
		    					removeShadingElement(selm);
    						}
    					}
    				}	
				}// ShadingLst
				break;
    		// This reorder works on whatever shadingLst holds when the key is reached; since the
    		// JSON object is iterated in map order, it may run before or after "_shadingLst_" has
    		// added elements, and elements added afterwards stay at the end.
    		case "_shadingPositionLst_": {
    				JSONArray orderedArray  = 
    						new JSONArray();
    				JSONArray shadingElmsPositionArray 
    						= (JSONArray)entry.getValue();
    				
    				// Sort the position entries by ascending "Position"
					int lastPos = -100;
    				int newCurrentPos = -1;
    				JSONObject currJsonObj = null;
    				while( true ) {
	    				currJsonObj = null;
	    				Iterator iter_arrpos = shadingElmsPositionArray.iterator();
	    				while(iter_arrpos.hasNext()){
	    					JSONObject elm_obj = (JSONObject)iter_arrpos.next();
	    					// An entry without "Position" sorts as 0.
	    					Integer pos = 0;
	    					if( elm_obj.containsKey("Position")) {
	    						pos = (Integer)elm_obj.get("Position");
	    					}
	    					// -1 marks "no candidate yet in this pass", so a real Position of -1
	    					// can be taken as a candidate but is then overwritten by any later
	    					// entry above lastPos, not only a smaller one.
	    					if( newCurrentPos == -1  ) {
	    						if( pos > lastPos  ) {
	    							newCurrentPos = pos;
	    							currJsonObj = elm_obj;
	    						}
	    					} else {
		    					if( pos > lastPos && pos < newCurrentPos ) {
		    						currJsonObj = elm_obj;
		    						newCurrentPos = pos;
		    					}
	    					}
	    				}
	    				
	    				// No entry left above lastPos ends the sort; with an empty array
	    				// orderedArray stays empty and shadingLst keeps its order.
	    				if( currJsonObj == null ) {
	    					break;
	    				} else {
	    					orderedArray.add(currJsonObj);
	    					lastPos = newCurrentPos;
	    					newCurrentPos = -1;
	    				}
    				}
    				
    				Iterator n_iter = orderedArray.iterator();
    				List<ShadingEl> nshadingLst = new ArrayList<ShadingEl>();
    				while(n_iter.hasNext()){
    					JSONObject elm_obj = (JSONObject)n_iter.next();
    					int _id_ = (Integer)elm_obj.get("__ID__");
    					ShadingEl selm = 
    							geShadingByCode(_id_);
    					if( selm != null ) {
	    					nshadingLst.add(selm);
		    				// Moving matched elements out of shadingLst leaves only the unlisted
		    				// ones, which the loop below appends after the ordered ones in their
		    				// old order; a duplicate ID is found only once because the element is
		    				// already gone on the second lookup.
		    				shadingLst.remove(selm);
    					}
    				}
    				
    				for( ShadingEl selm : shadingLst ) {
    					nshadingLst.add(selm);
    				}
    				shadingLst = nshadingLst;
				}
				// ShadingLst
				break;
    		} // switch key
    	} // while
	}

	public int getGlassNumber(int aNumber) {
		switch( aNumber ) {
		case 1 :
			return this.glassNumber1;
		case 2 :
			return this.glassNumber2;
		default:
			return this.glassNumber3;
		}
	}

	public void setGlassNumber(int aGlassNumber, int aGlassIndex ) {
		switch( aGlassIndex ) {
		case 1 :
			this.glassNumber1 = aGlassNumber;
			break;
		case 2 :
			this.glassNumber2 = aGlassNumber;
			break;
		default:
			this.glassNumber3 = aGlassNumber;
			break;
		}
	}
	
	/**
	 * Melakukan inisialisasi menggunakan elemen DenDraw yang ditarik.
	 *
	 * @param model the a model
	 */
	public void fromImportModel( 
			DendrawImportModel.WindowImportModel model )  
	{
		m_name = model.name;
		mWidth = model.width;
		mHeight = model.height;
		windowDepth = model.windowDepth;
		if( 
				model.enuname.isEmpty() == false ) 
		{
			notHeatedPlace = 
					mUnit.getNotHeatedPlaceByName(model.enuname);
		}
		this.orientation = model.orientation;
		ProjectSolutions sols = mUnit.getProject().getSolutions();
		// The solution is replaced even when the code matches nothing, in which case the lookup
		// result is stored as is.
		this.solution = 
				sols.getWindowSolutionByCode(model.targetSolution); 
		this.exBuildWinShading = 
				model.exBuildWinShading;
		this.exBuildSumShading =  
				model.exBuildSumShading;
		this.areaElementName = model.roomName;
		// Imported windows always use simplified shadings.
		this.isSimplifiedShadings = true;
	}
	
	public List<ShadingEl> getShadingLst() {
		return shadingLst;
	}
	
	public ShadingEl geShadingByCode(int _code) {
		for( ShadingEl shading : shadingLst ) {
			if( shading.mObjectNumberId == _code ) {
				return shading;
			}
		}
		return null;
	}
	
	public void setShadingLst(List<ShadingEl> shadingLst) {
		this.shadingLst = shadingLst;
	}

	public ShadingEl addShading(
			Shading shading, 
			ColorEn color, 
			boolean isMobile,
			NOcclusionISO10077En nocc, 
			int obj_num ) 
	{
		ShadingEl elm = 
				new ShadingEl(shading, color, isMobile, nocc);
		if( obj_num >= 0 ) {
			elm.mObjectNumberId = obj_num;
		}
		shadingLst.add(elm);
		return elm;
	}
	
	public void removeShadingElement(ShadingEl shading) {
		shadingLst.remove(shading);
	}
	
	public void removeShading(Shading shading) {
		ShadingEl erem = null;
		for( ShadingEl sel : shadingLst ) {
			// Matches by reference and removes only the first element with that shading; if none
			// matches, remove(null) leaves the list unchanged.
			if( sel.mShading == shading ) {
				erem = sel;
				break;
			}
		}
		shadingLst.remove(erem);
	}
	
	public void replaceShading(
			Shading olds, 
			Shading news, 
			ColorEn color, 
			boolean isMobile,
			NOcclusionISO10077En nocc ) 
	{
		ShadingEl erem = null;
		for( ShadingEl sel : shadingLst ) {
			if( sel.mShading == olds ) {
				erem = sel;
				break;
			}
		}
		
		// When the old shading is absent the new element is inserted at the front instead of
		// appending.
		int pos = shadingLst.indexOf(erem);
		if( pos == -1 ) {
			pos = 0;
		}
		
		shadingLst.remove(erem);
		shadingLst.add( pos, new ShadingEl(news, color, isMobile, nocc) );
	}
	
	/**
	 * Getter untuk BlindBoxPermEn.
	 *
	 * @return the blindBoxPerm
	 */
	public BlindBoxPermEn getBlindBoxPerm() {
		return blindBoxPerm;
	}

	/**
	 * Setter untuk blindBoxPerm.
	 *
	 * @param blindBoxPerm the blindBoxPerm to set
	 */
	public void setBlindBoxPerm(BlindBoxPermEn blindBoxPerm) {
		this.blindBoxPerm = blindBoxPerm;
	}

	/**
	 * Getter untuk areaElementName.
	 *
	 * @return the areaElementName
	 */
	public String getAreaElementName() {
		return areaElementName;
	}

	public double getAreaVarValue() {
		return mArea;
	}
	
	/**
	 * Setter untuk areaElementName.
	 *
	 * @param areaElementName the areaElementName to set
	 */
	public void setAreaElementName(String areaElementName) {
		this.areaElementName = areaElementName;
	}
	
	/**
	 * Faktor modifikasi pembayangan bergerak.
	 *
	 * @return the fmv
	 */
	public double getFmv() {
		return WindowData.getFmv(this);
	}

	/**
	 * Adalah parameter pengurangan total energi.
	 *
	 * @param isResult the isResult
	 * @return the gt
	 */
	public double getGt( boolean isResult )  {
		return WindowData.getGt(this,isResult,false);
	}
	
	public double getGt()  {
		return getGt(false);
	}

	/**
	 * Adalah parameter koefisien pengurangan pembayang musim panas 
	 * pada waktu perencanaan.
	 *
	 * @param isResult penggunaan nilai pembulatan hasil kalkulasi
	 * @return the gtp
	 */
	public double getGtp( boolean isResult )  {
		return WindowData.getGtp(this,isResult);
	}
	
	public double getGtp()  {
		return getGtp(false);
	}

	/**
	 * Adalah derajat transmisi pandangan langsung.
	 *
	 * @return the gvi
	 */
	public double getGvi() {
		return this.getGlassG();
	}

	/**
	 * Adalah derajat transmisi total.
	 *
	 * @return the gi
	 */
	public double getGi() {
		return WindowData.getGi(this,false);
	}
	
	public double getGi( boolean isResult ) {
		return WindowData.getGi(this,isResult);
	}
	
	/**
	 * Adalah derajat transmisi pandangan langsung.
	 *
	 * @param isResult the isResult
	 * @return the gv
	 */
	public double getGv( boolean isResult ) {
		return WindowData.getGv(this,isResult);
	}
	
	public double getGv()  {
		return getGv(false);
	}	
	
	/**
	 * Adalah derajat transmisi kusen bingkai.
	 *
	 * @return the fg
	 */
	public double getFg() {
		return this.getFrameFg();
	}
	
	/**
	 * Koefisien bayangan bingkai.
	 *
	 * @return the fwv
	 */
	public double getFwv() {
		return WindowData.getFwv(this);
	}

	/**
	 * Faktor pengurangan untuk bayangan tetap di musim panas.
	 *
	 * @param isResult Gunakan nilai pembulatan dari nilai akhir.
	 * @return the fsv
	 */
	public double getFsv(boolean isResult) {
		return WindowData.getFsv(this,isResult);
	}
	
	/**
	 * Faktor pengurangan untuk bayangan tetap pada musim dingin.
	 *
	 * @param isResult Gunakan nilai pembulatan dari nilai akhir.
	 * @return Faktor Fsi.
	 */
	public double getFsi(boolean isResult) {
		return WindowData.getFsi(this,isResult);
	}
	
	/**
	 * Semua elemen ruangan menghadap ke utara.
	 *
	 * @return the isNorthQuadrant
	 */
	public boolean isNorthQuadrant() {
		
		// A final orientation of N counts as north quadrant regardless of the stored flag,
		// including when north is only emulated.
		if( this.getOrientation(true) == OrientationEn.N ) {
			return true;
		}
		
		return isNorthQuadrant;
	}

	/**
	 * Semua elemen ruangan menghadap ke utara.
	 *
	 * @param isNorthQuadrant the isNorthQuadrant to set
	 */
	public void setNorthQuadrant(boolean isNorthQuadrant) {
		this.isNorthQuadrant = isNorthQuadrant;
	}

	/**
	 * Apakah jendela berubah untuk evaluator?
	 *
	 * @return TRUE - YA
	 */
	public boolean isWindowChanged() {
		return windowChanged;
	}

	/**
	 * Apakah jendela berubah untuk evaluator?
	 * @param windowChanged YA, jika berubah.
	 */
	public void setWindowChanged(boolean windowChanged) {
		this.windowChanged = windowChanged;
	}

	public void moveShadingUp(ShadingEl selm) {
		int index = shadingLst.indexOf(selm);
		// Index 0 or an element not in the list is left untouched; moveShadingDown likewise
		// ignores the last element.
		if( index > 0 ) {
			shadingLst.remove(index);
			shadingLst.add(index-1, selm);
		}
	}
	
	public void moveShadingDown(ShadingEl selm) {
		int index = shadingLst.indexOf(selm);
		if( index != -1 && 
				index < shadingLst.size()-1 ) 
		{
			shadingLst.remove(index);
			shadingLst.add(index+1, selm);
		}
	}
	
	/**
	 * Kelas oklusi gabungan (nilai tertinggi dari semua pembayangan).
	 *
	 * @return the nocclusion
	 */
	public NOcclusionISO10077En getnOcclusion() {
		NOcclusionISO10077En fbase = NOcclusionISO10077En.NONE;
		for( ShadingEl shading : shadingLst ) {
			// The combined class is the highest of all elements by toAValue, NONE when the list is
			// empty; every element needs a non-null mNocclusion.
			if( shading.mNocclusion.toAValue() > fbase.toAValue() ) {
				fbase = shading.mNocclusion;
			}
		}
		return fbase;
	}
	
	/**
	 * Kembalikan entitas penyimpanan unit terkait.
	 *
	 * @return the unit
	 */
	public Unit getUnit() {
		return mUnit;
	}
	
	/**
	 *	Mendapatkan pemilik entitas proyek.
	 * 
	 * @return Entitas proyek tautan.
	 */
	public Project getProject() {
		if( mUnit != null ) {
			return mUnit.getProject();
		}
		return null;
	}

	/**
	 * Atur entitas yang sesuai dari Unit.
	 *
	 * @param unit the unit to set
	 */
	public void setUnit(Unit unit) {
		mUnit = unit;
	}


	/**
	 * Mendapatkan tinggi jendela.
	 * @return Tinggi [m].
	 */
	public double getHeight() {
		return mHeight;
	}


	/**
	 * Mengatur tinggi jendela.
	 * @param height Tinggi [m].
	 */
	public void setHeight(double height) {
		this.mHeight = height;
	}


	/**
	 * Pengambilan nilai lebar jendela.
	 * @return the width
	 */
	public double getWidth() {
		return mWidth;
	}


	/**
	 * Pengaturan nilai lebar jendela.
	 * @param width the width
	 */
	public void setWidth(double width) {
		this.mWidth = width;
	}


	/**
	 * Pengambilan area terstandardisasi.
	 * @return Area [m2].
	 */
	public double getArea() {
		return getArea(false);
	}
	
	public double getArea(boolean isResult) {
		// Single-window area times the count: a 1.2 x 1.5 window with 3 equals gives 5.4 m2.
		double total_area = 
				getSingleArea()* mNumberOfEquals;
		return DMath.roundResult(total_area, isResult);
	}
	
	public double getSingleArea(boolean isResult) {
		// -1.0 is the sentinel for "no fixed area"; any other value, including 0, is returned
		// unrounded in place of height x width.
		if( mArea != -1.0 ) {
			return this.mArea;
		}
		double tarea = (mHeight * mWidth);
		return DMath.roundResult(tarea, isResult);
	}
	
	public double getSingleArea() {
		return getSingleArea(false);
	}

	/**
	 * Mengatur area terstandardisasi.
	 * @param area Area [m2].
	 */
	public void setArea(double area) {
		mArea = area;
	}
	
	public boolean isHardcodedArea() {
		return( mArea != -1.0 ? true : false );
	}

	/**
	 * Mengambil jumlah jendela.
	 * @return Jumlahnya.
	 */
	public int getNumberOfEquals() {
		return mNumberOfEquals;
	}


	/**
	 * Pengaturan jumlah jendela.
	 * @param numberOfEquals Jumlah jendela.
	 */
	public void setNumberOfEquals(int numberOfEquals) {
		this.mNumberOfEquals = numberOfEquals;
	}


	/**
	 * Mendapatkan luas kompartemen jendela.
	 * @return the compartmentArea
	 */
	public double getCompartmentArea() {
		return mCompartmentArea;
	}


	/**
	 * Mengatur luas kompartemen jendela.
	 * @param compartmentArea the compartmentArea to set
	 */
	public void setCompartmentArea(double compartmentArea) {
		this.mCompartmentArea = compartmentArea;
	}


	/**
	 * Mendapatkan jenis pembukaan.
	 * @return the opening
	 */
	public OpeningTypeEn getOpening() {
		return mOpening;
	}


	/**
	 * Mengatur jenis pembukaan.
	 * @param opening the opening to set
	 */
	public void setOpening(OpeningTypeEn opening) {
		this.mOpening = opening;
	}


	/**
	 * Mendapatkan sudut vertikal penutup musim dingin.
	 * @return the winterAlphaH
	 */
	public double getWinterAlphaH() {
		return mWinterAlphaH;
	}


	/**
	 * Pengaturan sudut vertikal penutup musim dingin.
	 * @param winterAlphaH the winterAlphaH to set
	 */
	public void setWinterAlphaH(double winterAlphaH) {
		this.mWinterAlphaH = winterAlphaH;
	}


	/**
	 * Mendapatkan sudut horizontal penutup musim dingin.
	 * @param finalRes Nilai sudut akhir.
	 * @return the winterAlpha0
	 */
	public double getWinterAlpha0( boolean finalRes ) {
		
		double angle = this.mWinterAlpha0;
		// With finalRes the stored angle is raised to at least the boundary angle from the window
		// height and depth; it is never lowered.
		if( finalRes ) {	
			double bang = 
					BaseWindowData.
					getBoundaryAngle(
							this.mHeight, this.windowDepth);
			if( bang > angle ) {
				angle = bang;
			}
		}
		
		return( angle );
	}
	
	public double getWinterAlpha0() {
		return getWinterAlpha0(true);
	}


	/**
	 * Atur sudut horizontal penutup musim dingin.
	 * @param winterAlpha0 the winterAlpha0 to set
	 */
	public void setWinterAlpha0(double winterAlpha0) {
		this.mWinterAlpha0 = winterAlpha0;
	}


	/**
	 * Mendapatkan sudut kemiringan penutup musim dingin ke kiri.
	 * @return the winterBetaE
	 */
	public double getWinterBetaE() {
		return getWinterBetaE(true);
	}
	
	/**
	 * Mendapatkan sudut kemiringan penutup musim dingin ke kiri.
	 * @param finalRes Nilai sudut akhir.
	 * @return the winterBetaE
	 */
	public double getWinterBetaE( boolean finalRes ) {
		
		double angle = mWinterBetaE;
		if( finalRes ) {
			// Left and right side angles use the width instead of the height for the boundary
			// angle.
			double bang = 
					BaseWindowData.
					getBoundaryAngle(
							this.mWidth, this.windowDepth);
			if( bang > angle ) {
				angle = bang;
			}
		}
		
		return( angle );
	}


	/**
	 * Atur sudut kemiringan penutup musim dingin ke kiri.
	 * @param winterBetaE the winterBetaE to set
	 */
	public void setWinterBetaE(double winterBetaE) {
		this.mWinterBetaE = winterBetaE;
	}


	/**
	 * Mendapatkan sudut kemiringan penutup musim dingin ke kanan.
	 * @return the winterBetaD
	 */
	public double getWinterBetaD() {
		return getWinterBetaD(true);
	}
	
	/**
	 * Mendapatkan sudut kemiringan penutup musim dingin ke kanan.
	 * @param finalRes Nilai sudut akhir.
	 * @return the winterBetaD
	 */
	public double getWinterBetaD(boolean finalRes) {
		
		double angle = mWinterBetaD;
		if( finalRes ) {
			double bang 
				= BaseWindowData.
				getBoundaryAngle(mWidth, windowDepth);
			if( bang > angle ) {
				angle = bang;
			}
		}
		
		return( angle );
	}


	/**
	 * Atur sudut kemiringan penutup musim dingin ke kanan.
	 * @param winterBetaD the winterBetaD to set
	 */
	public void setWinterBetaD(double winterBetaD) {
		this.mWinterBetaD = winterBetaD;
	}


	/**
	 * Mendapatkan sudut vertikal penutup musim panas.
	 * @return the summerAlphaH
	 */
	public double getSummerAlphaH() {
		double angle = mSummerAlphaH;
		// While summer equals winter, summer angles read the winter fields; the stored summer
		// values are kept but ignored. The winter value is taken raw, then the boundary minimum is
		// applied on top.
		if( mIsSummerShadingEqualWinter ) {
			angle = mWinterAlphaH;
		}
		return( angle );
	}


	/**
	 * Pengaturan sudut vertikal penutup musim panas.
	 * @param summerAlphaH the summerAlphaH to set
	 */
	public void setSummerAlphaH(double summerAlphaH) {
		this.mSummerAlphaH = summerAlphaH;
	}


	/**
	 * Mendapatkan sudut horizontal penutup musim panas.
	 * @return the summerAlpha0
	 */
	public double getSummerAlpha0() {
		return getSummerAlpha0(true);
	}
	
	/**
	 * Mendapatkan sudut horizontal penutup musim panas.
	 * @param finalRes Nilai sudut akhir.
	 * @return the summerAlpha0
	 */
	public double getSummerAlpha0(boolean finalRes) {
		double angle = mSummerAlpha0;
		if( mIsSummerShadingEqualWinter ) {
			angle = mWinterAlpha0;
		}
		
		if( finalRes ) {
			double bang = 
					BaseWindowData.getBoundaryAngle(
							this.mHeight, this.windowDepth);
			if( bang > angle ) {
				angle = bang;
			}
		}
		
		return( angle );
	}


	/**
	 * Atur sudut horizontal penutup musim panas.
	 * @param summerAlpha0 the summerAlpha0 to set
	 */
	public void setSummerAlpha0(double summerAlpha0) {
		this.mSummerAlpha0 = summerAlpha0;
	}


	/**
	 * Mendapatkan sudut miring ke kiri dari penutup musim panas.
	 * @return the summerBetaE
	 */
	public double getSummerBetaE() {
		return getSummerBetaE(true);
	}


	public double getSummerBetaE(boolean finalRes) {
		double angle = mSummerBetaE;
		if( mIsSummerShadingEqualWinter ) {
			angle = mWinterBetaE;
		}
		
		if( finalRes ) {
			double bang = 
					BaseWindowData.
					getBoundaryAngle(
							this.mWidth, this.windowDepth);
			if( bang > angle ) {
				angle = bang;
			}
		}
		
		return( angle );
	}
	/**
	 * Pengaturan sudut kemiringan ke kiri musim panas penutup.
	 * @param summerBetaE the summerBetaE to set
	 */
	public void setSummerBetaE(double summerBetaE) {
		this.mSummerBetaE = summerBetaE;
	}


	/**
	 * Mendapatkan sudut kemiringan penutup musim panas ke kanan.
	 * @return the summerBetaD
	 */
	public double getSummerBetaD() {
		return getSummerBetaD(true);
	}
	
	/**
	 * Mendapatkan sudut kemiringan penutup musim panas ke kanan.
	 * @param finalRes Nilai sudut akhir.
	 * @return the summerBetaD
	 */	
	public double getSummerBetaD(boolean finalRes)  {
		double angle = mSummerBetaD;;
		if( mIsSummerShadingEqualWinter ) {
			angle = mWinterBetaD;
		}
		
		if( finalRes ) {
			double bang = 
					BaseWindowData.
					getBoundaryAngle(
							this.mWidth, this.windowDepth);
			if( bang > angle ) {
				angle = bang;
			}
		}
		
		return( angle );
	}


	/**
	 * Atur sudut kemiringan penutup musim panas ke kanan.
	 * @param summerBetaD the summerBetaD to set
	 */
	public void setSummerBetaD(double summerBetaD) {
		this.mSummerBetaD = summerBetaD;
	}


	/**
	 * Apakah penutup musim panas sama dengan musim dingin?
	 * @return YA - jika sama atau salah
	 */
	public boolean isSummerShadingEqualWinter() {
		return mIsSummerShadingEqualWinter;
	}


	/**
	 * Atur flag kesamaan pembayangan musim panas dengan musim dingin.
	 * @param isSummerShadingEqualWinter Properti boolean.
	 */
	public void setSummerShadingEqualWinter(boolean isSummerShadingEqualWinter) {
		this.mIsSummerShadingEqualWinter = isSummerShadingEqualWinter;
	}


	/**
	 * Mendapatkan faktor Fw musim dingin.
	 * @return the winter Fw
	 */
	public double getWinterFw() {
		return mWinterFw;
	}

	/**
	 * Sets the winter Fw.
	 * @param aWinterFw the winter Fw
	 */
	public void setWinterFw(double aWinterFw) {
		mWinterFw = aWinterFw;
	}

	/**
	 * 	Apakah penutup musim panas selalu bergerak?
	 * @return BENAR - jika ya.
	 */
	public boolean isSummerProtMobile() {
		return summerProtMobile;
	}

	/**
	 * Atur sifat perilaku bergerak dari pembayangan musim panas.
	 * @param summerProtMobile True = pembayangan bergerak.
	 */
	public void setSummerProtMobile(boolean summerProtMobile) {
		this.summerProtMobile = summerProtMobile;
	}


	/**
	 * Apakah jendela terletak di elemen dinding.
	 * @return YA, jika terletak.
	 */
	public boolean isWindowWallFace() {
		return isWindowWallFace;
	}


	/**
	 * Tetapkan sifat lokasi jendela pada elemen dinding.
	 * @param isWindowWallFace True - jika jendela terletak di dinding.
	 */
	public void setWindowWallFace(boolean isWindowWallFace) {
		this.isWindowWallFace = isWindowWallFace;
	}


	/**
	 * Mengambil kedalaman jendela.
	 * @return Nilai kedalaman [m].
	 */
	public double getWindowDepth() {
		return windowDepth;
	}


	/**
	 * Mengatur kedalaman jendela.
	 * @param windowDepth Nilai kedalaman [m].
	 */
	public void setWindowDepth(double windowDepth) {
		this.windowDepth = windowDepth;
	}


	/**
	 * Mendapatkan flag koefisien hardcoded.
	 * @return the isHardcodedF
	 */
	public boolean isHardcodedF()  {
		return isHardcodedF;
	}


	/**
	 * Mengatur flag hardcodeF.
	 * @param isHardcodedF the isHardcodedF to set
	 */
	public void setHardcodedF(boolean isHardcodedF) {
		this.isHardcodedF = isHardcodedF;
	}


	/**
	 * Mendapatkan Fh musim dingin.
	 * @return the winterFh
	 */
	public double getWinterFh() {
		return getWinterFh(false);
	}


	public double getWinterFh(boolean hardcodedValue) {
		return getWinterFh(hardcodedValue,false);
	}
	
	public double getWinterFh(
			boolean hardcodedValue,
			boolean isResult ) 
	{
		// A stored factor is returned when either the window flag or the caller asks for it;
		// otherwise it is computed from the window.
		if( this.isHardcodedF == true || hardcodedValue == true ) {
			return winterFh;
		}
		return BaseWindowData.getWinterFh(this,isResult);
	}

	/**
	 * Mengatur Koefisien Fh untuk musim dingin.
	 * @param winterFh the winterFh to set
	 */
	public void setWinterFh(double winterFh) {
		this.winterFh = winterFh;
	}


	/**
	 * Mendapatkan Faktor Fo musim dingin.
	 * @return the winterFo
	 */
	public double getWinterFo() {
		return getWinterFo(false);
	}


	public double getWinterFo(boolean hardcodedValue) {
		return getWinterFo(hardcodedValue, false);
	}
	
	public double getWinterFo(
			boolean hardcodedValue, 
			boolean isResult) 
	{
		if( hardcodedValue == true || this.isHardcodedF == true ) {
			return winterFo;
		} 
		
		return BaseWindowData.getWinterFo(this,isResult);
	}

	/**
	 * Mengatur Faktor Fo untuk musim dingin.
	 * @param winterFo the winterFo to set
	 */
	public void setWinterFo(double winterFo) {
		this.winterFo = winterFo;
	}


	/**
	 * Mendapatkan Faktor Ff musim dingin.
	 * @return the winterFf
	 */
	public double getWinterFf() {
		// The no-argument winter Ff always computes, ignoring isHardcodedF, unlike the other
		// no-argument factor getters.
		return BaseWindowData.getWinterFf(this,false);
	}

	/**
	 * Mengatur Faktor Ff untuk musim dingin.
	 * @param winterFf the winterFf to set
	 */
	public void setWinterFf(double winterFf) {
		this.winterFf = winterFf;
	}

	/**
	 * Mendapatkan Faktor Fo musim panas.
	 * @return the summerFo
	 */
	public double getSummerFo() {
		return getSummerFo(false);
	}


	public double getSummerFo(boolean hardcodedValue) {
		return getSummerFo(hardcodedValue,false);
	}
	
	public double getSummerFo(boolean hardcodedValue, boolean isResult) {
		
		if( hardcodedValue == true || this.isHardcodedF == true ) {
			return summerFo;
		} 
		
		return BaseWindowData.getSummerFo(this,isResult);
	}

	/**
	 * Mengatur Faktor Fo untuk musim panas.
	 * @param summerFo the summerFo to set
	 */
	public void setSummerFo(double summerFo) {
		this.summerFo = summerFo;
	}


	/**
	 * Mendapatkan Faktor Ff musim panas.
	 * @return the summerFf
	 */
	public double getSummerFf() {
		return getSummerFf(false);
	}


	public double getSummerFf(boolean hardcodedValue) {
		return getSummerFf(hardcodedValue, false);
	}
	
	public double getSummerFf(boolean hardcodedValue, boolean isResult) {
		
		if( hardcodedValue == true || this.isHardcodedF == true ) {
			return summerFf;
		} 
		
		return BaseWindowData.getSummerFf(this,isResult);
	}

	public void setSummerFf(double summerFf) {
		this.summerFf = summerFf;
	}

	
	/**
	 * Mendapatkan flag pembayangan sederhana; hanya berlaku jika proyek
	 * adalah bangunan yang sudah ada.
	 * @return TRUE, jika pembayangan sederhana digunakan.
	 */
	public boolean isSimplifiedShadings() {
		// Reads the globally active project, not this window's own project, and requires one to be
		// open.
		Project project = Globals.coreWorker.getActiveProject();
		if( project.isExistingBuilding() == true ) {
			return isSimplifiedShadings;
		}
		return false;
	}


	/**
	 * Atur properti pembayangan sederhana.
	 * @param isExistingBuilding TRUE - gunakan pembayangan sederhana.
	 */
	public void setSimplifiedShadings(boolean isExistingBuilding) {
		this.isSimplifiedShadings = isExistingBuilding;
	}


	/**
	 * Mendapatkan jenis pembayangan musim panas untuk bangunan yang ada.
	 * @return the exBuildSumShading
	 */
	public ExistingShadingEn getExBuildSumShading() {
		
		// When the unit forces summer equal to winter, the winter type is returned and the stored
		// summer value is ignored.
		if( mUnit != null && 
				mUnit.windowSummerShadingEqualsWinterAlways() ) 
		{
			return( exBuildWinShading );
		}
		
		return exBuildSumShading;
	}


	/**
	 * Atur jenis pembayangan musim panas untuk bangunan yang ada.
	 * @param exBuildSumShading the exBuildSumShading to set
	 */
	public void setExBuildSumShading(ExistingShadingEn exBuildSumShading) {
		this.exBuildSumShading = exBuildSumShading;
	}


	/**
	 * Mendapatkan jenis pembayangan musim dingin untuk bangunan yang ada.
	 * @return the exBuildWinShading
	 */
	public ExistingShadingEn getExBuildWinShading() {
		return exBuildWinShading;
	}


	/**
	 * Mengatur jenis pembayangan musim dingin untuk bangunan yang ada.
	 * @param exBuildWinShading the exBuildWinShading to set
	 */
	public void setExBuildWinShading(ExistingShadingEn exBuildWinShading) {
		this.exBuildWinShading = exBuildWinShading;
	}


	/**
	 * Mendapatkan Orientasi nyata dari ruang jendela.
	 * @return orientation.
	 */
	public OrientationEn getOrientation( boolean finalValue ) {
		if( this.emulateNorthOrientation == true && finalValue ) {
			return( OrientationEn.N );
		}
		return orientation;
	}


	/**
	 * Mengatur properti orientasi real.
	 * @param _orientation the orientation to set
	 */
	public void setOrientation(OrientationEn _orientation) {
		this.orientation = _orientation;
	}


	/**
	 * Mendapatkan bayangan musim panas.
	 * @return the summerShading
	 */
	public Shading getSummerShading() {
		return summerShading;
	}


	/**
	 * Mengatur bayangan musim panas.
	 * @param summerShading the summerShading to set
	 */
	public void setSummerShading(Shading summerShading) {
		this.summerShading = summerShading;
	}


	/**
	 * 	Mendapatkan bayangan musim dingin.
	 * @return the winterShading
	 */
	public Shading getWinterShading() {
		return winterShading;
	}


	/**
	 * Mengatur bayangan musim dingin.
	 * @param winterShading the winterShading to set
	 */
	public void setWinterShading(Shading winterShading) {
		this.winterShading = winterShading;
	}


	/**
	 * Mendapatkan solusi jendela.
	 * @return the solution
	 */
	public WindowSolution getSolution() {
		return solution;
	}


	/**
	 * Mengatur solusi jendela.
	 * @param solution the solution to set
	 */
	public void setSolution(WindowSolution solution) {
		this.solution = solution;
	}


	/**
	 * Apakah pelindung musim dingin digunakan selama musim panas? (dari kalkulasi).
	 * @return YA - jika digunakan.
	 */
	public boolean isUseWinterProtectionInSummer() {
		return useWinterProtectionInSummer;
	}


	/**
	 * Pengaturan penggunaan penutup musim dingin selama musim panas.
	 * @param useWinterProtectionInSummer YA - jika digunakan.
	 */
	public void setUseWinterProtectionInSummer(boolean useWinterProtectionInSummer) {
		this.useWinterProtectionInSummer = useWinterProtectionInSummer;
	}

	public SurroundingPlacePosEn getPosition() {
		// A window without an unheated place is treated as external.
		if( notHeatedPlace == null  ) {
			return SurroundingPlacePosEn.EXTERNAL;
		}
		return SurroundingPlacePosEn.INTERNAL;
	}

	/**
	 * Mendapatkan ruang tidak dipanaskan yang terkait dengan jendela saat ini.
	 * @return Elemen ruang yang tidak dipanaskan atau null jika tidak ada.
	 */
	public NHPlace getNotHeatedPlace() {
		return notHeatedPlace;
	}


	/**
	 * mengatur bidang ruang yang tidak dipanaskan untuk elemen saat ini.
	 * @param notHeatedPlace the notHeatedPlace to set
	 */
	public void setNotHeatedPlace(NHPlace notHeatedPlace) {
		this.notHeatedPlace = notHeatedPlace;
	}

	/**
	 * Apakah kita harus menggunakan orientasi Utara untuk evaluasi akhir?
	 * @return the emulateNorthOrientation
	 */
	public boolean isEmulateNorthOrientation() {
		return emulateNorthOrientation;
	}


	/**
	 * Untuk mengatur properti: Gunakan orientasi Utara? 
	 * untuk evaluasi akhir.
	 * @param emulateNorthOrientation TRUE - gunakan untuk emulasi.
	 */
	public void setEmulateNorthOrientation(boolean emulateNorthOrientation) {
		this.emulateNorthOrientation = emulateNorthOrientation;
	}


	/**
	 * Apakah nilai U eksternal dikonversi.
	 * @return the convertExternalU.
	 */
	public boolean isConvertExternalU() {
		return convertExternalU;
	}


	/**
	 * Mengatur konversi nilai U eksternal.
	 * @param convertExternalU the convertExternalU to set
	 */
	public void setConvertExternalU(boolean convertExternalU) {
		this.convertExternalU = convertExternalU;
	}


	/**
	 * Mendapatkan indikator permeabilitas udara.
	 * @return the frameAirPermeability
	 */
	public FrameAirPermeabilityEn getFrameAirPermeability() {
		return frameAirPermeability;
	}


	/**
	 * Atur parameter frameAirPermeability.
	 * @param frameAirPermeability the frameAirPermeability to set
	 */
	public void setFrameAirPermeability(FrameAirPermeabilityEn frameAirPermeability) {
		this.frameAirPermeability = frameAirPermeability;
	}


	/**
	 * Mendapatkan Faktor Ff musim dingin.
	 * @param hardcodedValue gunakan nilai yang disimpan
	 * @return the winterFf
	 */
	public double getWinterFf( boolean hardcodedValue ) {
		return getWinterFf(hardcodedValue,false);
	}

	public double getWinterFf( 
			boolean hardcodedValue, 
			boolean isResult ) 
	{		
		if( hardcodedValue || this.isHardcodedF ) {
			return winterFf;
		} 
		return BaseWindowData.getWinterFf(this,isResult);
	}
	
	public double getWinterGn( boolean aIsResult ) {
		return BaseWindowData.getWinterGn(this,aIsResult);
	}
	
	public double getSummerGn( boolean aIsResult ) {
		return BaseWindowData.getSummerGn(this,aIsResult);
	}
	
	public double getSummerGn70() {
		return this.getSummerGn70(false);
	}
	
	private double getSummerGn70(boolean aIsResult) {
		return BaseWindowData.getSummerGn70(this,aIsResult);
	}
	
	public double getUwdn() {
		return getUwdn(false);
	}
	
	public double getUwdn(boolean aIsResult) {
		return BaseWindowData.getWindowUwdnValue(this,aIsResult);
	}
	
	public double getUw(boolean aIsResult) {
		return BaseWindowData.getWindowUwValue(this,aIsResult);
	}
	
	public double getSummerFw() {
		return BaseWindowData.getSummerFw(this);
	}
	
	public double getGlassG() {
		if( solution != null ) {
			return solution.getGlassG();
		}
		// -1.0 signals that no solution is set.
		return -1.0;
	}

	public double getWinterFs( boolean aIsResult ) {
		return BaseWindowData.getWinterFs(this,aIsResult);
	}
	
	public double getSummerFs() {
		return getSummerFs(false);
	}	
	
	public double getSummerFs( boolean isResult ) {
		return BaseWindowData.getSummerFs(this,isResult);
	}
	
	public double getFrameFg() {
		
		// Simplified shadings use a fixed frame factor of 0.7 ahead of the solution's value; with
		// no solution the factor is 1.
		if( isSimplifiedShadings() ) {
			return 0.7;
		}
		
		if( solution != null ) {
			return solution.getFrameFg();
		}
		return 1;
	}

	public double getSummerGn() {
		return getSummerGn(false);
	}

	public ColorEn getSummerShadingColor() {
		return summerShadingColor;
	}

	public void setSummerShadingColor(ColorEn summerShadingColor) {
		this.summerShadingColor = summerShadingColor;
	}

	public ColorEn getWinterShadingColor() {
		return winterShadingColor;
	}
	
	public void setWinterShadingColor(ColorEn winterShadingColor) {
		this.winterShadingColor = winterShadingColor;
	}

}
