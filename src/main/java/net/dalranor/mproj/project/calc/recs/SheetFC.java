/*
 * Builds, for one unit, the tables of envelope elements behind an energy-balance sheet and sums
 * them into heat-loss and solar-gain totals for the designed building and for a reference
 * building. createSheet first fixes the reference glazing fraction. It then runs private builders
 * that read the unit's surroundings, windows, linear thermal bridges and soil data, appending one
 * string-keyed map per element to the matching list field. The public sum methods and list getters
 * only read those lists, so they give zero or empty results until createSheet has run. The lists
 * are never cleared, so a second createSheet call appends every element again and doubles every
 * total.
 */
package net.dalranor.mproj.project.calc.recs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.Config;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.utils.DMath;

/**
 * Each list holds rows as HashMaps keyed by column names such as A, U or U.A. Values are Doubles
 * except the name, orientation and type labels. The sum methods cast with (Double), so a row
 * lacking a summed key fails on unboxing.
 */
public class SheetFC
{

	
	//----------------------------------------------------------------
	/// elementos opacos pelo exterior
	private final List<Map<String, Object>> externalWalls = new ArrayList<>();
	/**
	 * Opaque external rows from createExternalOpaqueElements, split by place type: vertical ones
	 * into walls, lower horizontal ones into floors, and any other place type into roofs.
	 */
	private final List<Map<String, Object>> externalRoofs = new ArrayList<>();
	private final List<Map<String, Object>> externalFloors = new ArrayList<>();
	
	/// elementos de referência
	private final List<Map<String, Object>> externalRefWalls = new ArrayList<>();
	/**
	 * Reference rows from createExternalOpaqueRefElements: one row per direction that has envelope
	 * area, with the horizontal direction going to roofs, plus at most one floor row named PAV.
	 */
	private final List<Map<String, Object>> externalRefRoofs = new ArrayList<>();
	private final List<Map<String, Object>> externalRefFloors = new ArrayList<>();
	
	/// elementos envidraçados
	private final List<Map<String, Object>> externalWindows = new ArrayList<>();
	
	/// elementos envidraçados de referência
	private final List<Map<String, Object>> externalRefWindows = new ArrayList<>();
	
	//----------------------------------------------------------------
	/// ligações térmicas lineares
	private final List<Map<String, Object>> externalLTB = new ArrayList<>();
	
	//----------------------------------------------------------------
	/// elementos interiores não aquecidos (ENV)
	private final List<Map<String, Object>> internalWalls = new ArrayList<>();
	/**
	 * Rows for elements facing a not-heated space whose btr space type is not ADJACENT_BUILDING;
	 * each row carries btr and the btr-weighted design and reference products.
	 */
	private final List<Map<String, Object>> internalRoofs = new ArrayList<>();
	private final List<Map<String, Object>> internalFloors = new ArrayList<>();

	
	/// elementos envidraçados (ENV)
	private final List<Map<String, Object>> internalWindows = new ArrayList<>();
	
	/// envolvente (NVENT)
	private final List<Map<String, Object>> internalWallsWithNBuild = new ArrayList<>();
	/**
	 * Same row shape as the plain internal lists, kept apart for not-heated spaces whose btr space
	 * type is ADJACENT_BUILDING.
	 */
	private final List<Map<String, Object>> internalRoofsWithNBuild = new ArrayList<>();
	private final List<Map<String, Object>> internalFloorsWithNBuild = new ArrayList<>();
		
	
	//----------------------------------------------------------------
	/// ligações térmicas lineares
	private final List<Map<String, Object>> internalLTB = new ArrayList<>();
	
	
	
	//----------------------------------------------------------------
	/// elementos em contacto com o solo
	private final List<Map<String, Object>> withSoilWalls = new ArrayList<>();
	/**
	 * Under floors hold lower horizontal soil elements whose soil data reports a cave pavement;
	 * upper floors hold the other lower horizontal ones.
	 */
	private final List<Map<String, Object>> withSoilUnderFloors = new ArrayList<>();
	private final List<Map<String, Object>> withSoilUpperFloors = new ArrayList<>();
	
	//------------
	private Unit mUnit = null;
	
	//-----------------------------------------------------------
	// propriedades
	//-----------------------------------------------------------
	private double ewindows_factor = 0.3;
	
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	SheetFC(final Unit aUnit)
	{
		// The unit is the sole input; every builder reads its surroundings, windows and bridges
		// through it.
		mUnit = aUnit;
	}
	
	//-----------------------------------------------------------
	// Cria as listas da folha.
	//-----------------------------------------------------------
	void createSheet()
	{
		//-----------------------
		Project project = mUnit.getProject();

		// The reference glazing fraction is capped at 30 %. A project that fixes it, or a unit
		// whose window share is above 30 %, gets 0.3; otherwise the unit's own share is used, so
		// 22 % gives 0.22.
		boolean is30Fixed = project.isRecsWindowArea30Pc();
		if(is30Fixed || (mUnit.getWindowPercentageArea(false) > 30.))
			ewindows_factor = 0.3;
		else
		{
			ewindows_factor =mUnit.getWindowPercentageArea(false) / 100.;
		}
		
		//-------------------------------------------------------------------------------
		createExternalOpaqueElements();
		// ewindows_factor must already be set before this call and before
		// createExternalWindowElements, because both split the directional envelope area with it.
		createExternalOpaqueRefElements();
		
		//-------------------------------------------------------------------------------
		createExternalWindowElements();
		
		//-------------
		createExternalLTBElements();
		
		//--------------------------------------------
		/// EI
		createInternalOpaqueElements();
		
		//--------------------------------------------
		/// WI
		createInternalWindowElements();
		
		//--------------------------------------------
		/// EI
		createInternalLTBElements();
		
		//--------------------------------------------
		/// pav e terra
		createWithSoilElements();
	}
	
	//------------------------------------------------------------
	// calcula a lista EP e AP (apenas opacos)
	//------------------------------------------------------------
	private void createExternalOpaqueElements()
	{
		// Rounding precision comes from the GENERAL_DECPLACE preference, 4 when unset; each
		// builder reads it again on its own.
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		
    	List<Surrounding> surr_lst = mUnit.getSurroundingLst();
    	for(Surrounding surrounding : surr_lst)
    	{
    		//--------------------
    		SurroundingPlacePosEn s_pos = surrounding.getPosition();
    		SurroundingPlaceTypeEn s_pt = surrounding.getPlaceType();
    		
    		//--------------------
    		/// a análise é só das superfícies pelo exterior
    		/// superfícies com solo são contabilizadas mais à frente
    		if(surrounding.isWithSoilElement())
    			continue;
    		
    		// Soil elements are dropped before the position test, so only createWithSoilElements
    		// handles them, and after this test only EXTERNAL elements remain.
    		if (s_pos != SurroundingPlacePosEn.EXTERNAL)
            	continue;
    
            //---------------------
            Map<String, Object> surr_def = new HashMap<String, Object>();
            surr_def.put("name", surrounding.getName());
            
            // Only vertical elements keep their compass orientation. Every horizontal element is
            // labelled HOR, which is the key getSurrAeff uses for roofs.
            if(s_pt == SurroundingPlaceTypeEn.VERTICAL)
            	surr_def.put("orientation", surrounding.getOrientation().toString());
            else
            	surr_def.put("orientation", "HOR");
            
            //---------------------
            double v1 = mUnit.getSurroundingFinalArea(surrounding.getName());
            
            // U stays 0 when the element has no solution, so that element's U.A and Aeff add
            // nothing to the totals.
            double v2 = 0.;
            if(surrounding.getSolution() != null)
            {
            	v2 = surrounding.getCalculationU();
            }

            // The type label is DOOR, TB for beams, columns and blind boxes, or WALL otherwise. It
            // is only stored; no sum method reads it.
            String type = "WALL";
            if(surrounding.getType() == SurroundingTypeEn.DOOR) 
            {
            	type = "DOOR";
            }
            else if( (surrounding.getType() == SurroundingTypeEn.BEAM) || (surrounding.getType() == SurroundingTypeEn.COLUMN) 
            		|| (surrounding.getType() == SurroundingTypeEn.BLIND_BOX)) 
            {
            	/// pilar ou viga ou caixa de estore
            	type = "TB";
            }
            
            ////
            ////ALPHA STUFF
            /// Absortividade / emissividade
            double alpha = ProjectData.getAbsorptionCoeff(surrounding.getColorType());
            
            
            /// elementos ventilados: redução da absortividade
            if(surrounding.isVentilatedElement())
            {
            	// Ventilated elements cut absorptance to a quarter, unless they are strongly
            	// ventilated or have LOW emissivity, in which case it drops to a tenth. An alpha
            	// of 0.4 becomes 0.1 or 0.04.
            	if((!surrounding.isStrongVentilated()) &&  (surrounding.getEmissivity() != EmissivityEn.LOW))
            		alpha = alpha * 0.25;
            	else
            		alpha = alpha * 0.1;
            }
            ///FIM DE
            ////ALPHA STUFF
            ////
            
            //-------
            surr_def.put("A", v1);

            surr_def.put("etype", type);

            surr_def.put("U", v2);
            
            // The product is rounded while A and U are stored unrounded, so A times U read back
            // from the row may differ from U.A in the last places.
            surr_def.put("U.A", DMath.roundf(v1 * v2, decPlaces));
           
            //------------------------------------------
            surr_def.put("alpha", alpha);
            
            // Effective solar area is alpha × U × A × 0.04. For example, alpha 0.5, U 0.5 and A 10
            // give 0.1; the value is rounded only when stored.
            double As = alpha * v2 * v1 * 0.04;
            surr_def.put("Aeff", DMath.roundf(As , decPlaces));
            
            //------------------
            if(s_pt == SurroundingPlaceTypeEn.VERTICAL)
            	externalWalls.add(surr_def);
            else if(s_pt == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
            	externalFloors.add(surr_def);
            else
            	externalRoofs.add(surr_def);
    	}    
	}
	
	
	//---------------------------------------------------------------------------
	// valores de referência para paredes exteriores e coberturas
	//---------------------------------------------------------------------------
	private void createExternalOpaqueRefElements()
	{
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		// One reference row is built per direction from getWindowOrientations; the HOR test below
		// handles the horizontal direction in this same loop.
		for(OrientationEn or : OrientationEn.getWindowOrientations())
		{
			double area = mUnit.getTotalEnvelopeAreaInDirection(or);
			// The test is written as !(area > 0.), so zero, negative and NaN areas all skip the
			// direction.
			if(!(area > 0.))
				continue;
			
			//---------------
			SurroundingPlaceTypeEn place = SurroundingPlaceTypeEn.VERTICAL;
			// The HOR direction becomes a reference roof; every other direction becomes a
			// reference wall.
			if(or == OrientationEn.HOR)
				place = SurroundingPlaceTypeEn.UPPER_HORIZONTAL;
			//---------------
			
			//---------------
			double aref = area;
			if(or != OrientationEn.HOR) 
			{
				// Walls lose the reference glazing share. An area of 50 with factor 0.22 leaves 39
				// opaque, and the other 11 becomes that direction's reference window in
				// createExternalWindowElements.
				aref = (1. - ewindows_factor) * area;
			}
			
			//---------------
			SurroundingKernel.ZoneConfig zconf = new SurroundingKernel.ZoneConfig();
			// A fresh zone config is filled from the unit on each pass. Only place type and the
			// soil flag are set on the surrounding config before the reference U is looked up.
			SurroundingKernel.toZoneConfig(mUnit, zconf);

			SurroundingKernel.SurroundingConfig sconf = new SurroundingKernel.SurroundingConfig();
			
			sconf.m_placeType = place;
			sconf.m_withSoilElement = false;
			
			double uref = RecsReferenceValues.getElementReferenceValue(zconf, sconf);
			// Reference absorptance is fixed at 0.4, so AeffRef = 0.4 × Aref × Uref × 0.04; Aref
			// 39 with Uref 0.5 gives 0.312.
			double alpha_ref = 0.4;
			double Asref	 = alpha_ref * aref * uref * 0.04;;
			
	        Map<String, Object> surr_def = new HashMap<String, Object>();
	        surr_def.put("name", or.toString());
	        
	        // HOR rows store the literal HOR, which is the key getSurrAeffRef compares against for
	        // roofs; wall rows store the direction name.
	        if(or == OrientationEn.HOR)
	        	surr_def.put("orientation", "HOR");
	        else
	        	surr_def.put("orientation", or.toString());
	        
	        surr_def.put("Aref", aref);
	        surr_def.put("AeffRef", DMath.roundf(Asref , decPlaces));
	        
	        surr_def.put("Uref", uref);
	        surr_def.put("Uref.Aref", DMath.roundf(aref * uref, decPlaces));
	        
	        //----------------------
	        if(or == OrientationEn.HOR)
	        	externalRefRoofs.add(surr_def);
	        else
	        	externalRefWalls.add(surr_def);
		}   
		
		//-----------------------------------------------------
		/// pavimento
		double area = mUnit.getTotalPavementArea();
		// The reference floor uses the whole pavement area with no glazing cut, and is added only
		// when that area is positive.
		if(area > 0.0)
		{
			//---------------
			SurroundingPlaceTypeEn place = SurroundingPlaceTypeEn.LOWER_HORIZONTAL;
			
			//---------------
			double aref = area;
			
			//---------------
			SurroundingKernel.ZoneConfig zconf = new SurroundingKernel.ZoneConfig();
			SurroundingKernel.toZoneConfig(mUnit, zconf);

			SurroundingKernel.SurroundingConfig sconf = new SurroundingKernel.SurroundingConfig();
			
			sconf.m_placeType = place;
			sconf.m_withSoilElement = false;
			
			double uref = RecsReferenceValues.getElementReferenceValue(zconf, sconf);
			double alpha_ref = 0.4;
			double Asref	 = alpha_ref * aref * uref * 0.04;;
			
	        Map<String, Object> surr_def = new HashMap<String, Object>();
	        // getSurrAeffRef never reads externalRefFloors, so this PAV row counts only in
	        // getTotalExternalRefLosses.
	        surr_def.put("name", "PAV");
	        
        	surr_def.put("orientation", "HOR");
	        
	        surr_def.put("Aref", aref);
	        surr_def.put("AeffRef", DMath.roundf(Asref , decPlaces));
	        
	        surr_def.put("Uref", uref);
	        surr_def.put("Uref.Aref", DMath.roundf(aref * uref, decPlaces));
	        
	        //----------------------
	        externalRefFloors.add(surr_def);
		} 

	}

	//------------------------------------------------------------
	// retorna a soma de Aeff de CV
	//------------------------------------------------------------
	public double getSurrAeff(String or)
	{
		double	vt = 0.;
		// HOR sums every external roof row, and floors are never included. Any other string
		// matches wall rows by their orientation label, and the result is 0 when none match. The
		// argument must be non-null.
		if (or.equals("HOR"))
		{
			for(Map<String, Object> item : externalRoofs)
			{
				vt = vt + (Double)item.get("Aeff");
			}
		}
		else
		{
			for(Map<String, Object> item : externalWalls)
			{
				if(item.get("orientation").toString().equals(or))
				{
					vt = vt + (Double)item.get("Aeff");
				}
			}
		}
		return vt;
	}

	//------------------------------------------------------------
	// retorna a soma de Aeff de referência
	//------------------------------------------------------------
	public double getSurrAeffRef(String or)
	{
		double	vt = 0.;
		// Mirror of getSurrAeff over the reference rows; the wall labels here are the direction
		// names written by createExternalOpaqueRefElements.
		if (or.equals("HOR"))
		{
			for(Map<String, Object> item : externalRefRoofs)
			{
				vt = vt + (Double)item.get("AeffRef");
			}
		}
		else
		{
			for(Map<String, Object> item : externalRefWalls)
			{
				if(item.get("orientation").toString().equals(or))
				{
					vt = vt + (Double)item.get("AeffRef");
				}
			}
		}
		return vt;
	}
	
	//------------------------------------------------------------
	// ligações térmicas lineares pelo exterior
	//------------------------------------------------------------
	private void createExternalLTBElements()
	{
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		
        List<LinearThermalBridge> ltb_lst = mUnit.getTLBridgeLst();
        // Bridges with a not-heated place belong to createInternalLTBElements. The two filters are
        // complements, so each bridge lands in exactly one of the two lists.
        for(LinearThermalBridge tb : ltb_lst)
        {
        	/// apenas as que não dão para espaço não aquecido
        	if(tb.getNotHPlace() != null)
        		continue;
        	
            Map<String, Object> tb_def = new HashMap<String, Object>();
            tb_def.put("name", tb.getName());

            double v1 = tb.gettBridgeLength();
            double v2 = tb.getPsiValue(true);
            
            // The type label falls back to the text NULL when the bridge has no type.
            String name = "NULL";
            if(tb.getType() != null)
               	name = tb.getType().toName();
            	
            //---------------
            tb_def.put("type", name);
            tb_def.put("B", v1);
            tb_def.put("psi", v2);
            // A length of 5 with psi 0.4 gives psi.B 2.0.
            tb_def.put("psi.B", DMath.roundf(v1 * v2, decPlaces));
            
            //---------------
            double psiref = v2;
            // The reference psi is the design psi, so psiref.B always equals psi.B, and external
            // bridges add the same amount to the design and reference sums.
            tb_def.put("psiref", psiref);
            tb_def.put("psiref.B", DMath.roundf(v1 * psiref, decPlaces));
 
            //---------------
            externalLTB.add(tb_def);
        }		
	}
	
	//------------------------------------------------------------
	// envidraçados pelo exterior e de referência
	//------------------------------------------------------------
	private void createExternalWindowElements()
	{
		//--------------------
		CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
		
    	// The calculation model is read once before the loop; it is consulted only when the
    	// simulation g switch is on.
    	List<Window> win_lst = mUnit.getWindows();
    	for (Window win : win_lst)
    	{
            //-----------------
            /// lista EP e AP (só envidraçados)
            
    		//--------------------
    		SurroundingPlacePosEn win_pos = win.getPosition();
    		// Internal windows are left to createInternalWindowElements; every other position gets
    		// a row here.
    		if(win_pos == SurroundingPlacePosEn.INTERNAL)
    			continue;
    		
            //---------------------
            Map<String, Object> win_def = new HashMap<String, Object>();
            win_def.put("name", win.getName());
            
            String orient_name = win.getOrientation(false).toString();
            // When the two orientation variants differ, the label shows the first name followed by
            // the second in parentheses. The sum methods use calc_orient instead, which stores the
            // OrientationEn from getOrientation(true).
            if(win.getOrientation(true) != win.getOrientation(false))
            	orient_name = orient_name + " (" + win.getOrientation(true).toString() + ")";
            
            win_def.put("orientation", orient_name);
            win_def.put("calc_orient", win.getOrientation(true));
            
            double v1 = win.getArea();
            double v3 = win.getFg();
            
            double gt = win.getGt();
            double gtp = win.getGtp();
            double u = win.getUwdn(false);

            
            if(Config.USE_GSIMULACAO)
            {
                // From the eJUL_2021 model onward, with Config.USE_GSIMULACAO set, both gt and gtp
                // are replaced by one blend. For example, gt 0.5, Fwv 0.6 and gi 0.75 give 0.3 +
                // 0.4 × (0.15 + 0.45) = 0.54.
                if(calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue())
                {
                	/// 60% do gt + 40% de (1/3 do fwv * gi + 60% do gi)
                	double gsim = 0.6 * gt + 0.4 * ((1./3.) * win.getFwv() * win.getGi() + 0.6 * win.getGi());
                	
                	gt = gsim;
                	gtp = gsim;
                }
            }
            
            // The glass label defaults to the SIMPLE name. It stays so when there is no solution,
            // or when the first glass type is none of SIMPLE, DOUBLE or BRICK; BRICK is labelled
            // like DOUBLE.
            String glasst = GlassTypeEn.SIMPLE.toName(); 
            if(win.getSolution() != null)
            {
            	GlassTypeEn glasst1 = win.getSolution().getGlassType(0);
            	GlassTypeEn glasst2 = win.getSolution().getGlassType(1);
            	// A null second glass means a single glazing: only a first glass of DOUBLE or
            	// BRICK changes the label, to Duplo.
            	if(glasst2 == null)
            	{
            		if ((glasst1 == GlassTypeEn.DOUBLE) || (glasst1 == GlassTypeEn.BRICK))
            			glasst = "Duplo";
            	}
            	else if(glasst2 == GlassTypeEn.SIMPLE)
            	{
        			// With two glasses the label reads first + second, with S for SIMPLE and D for
        			// DOUBLE or BRICK; any non-SIMPLE second glass is shown as D.
        			if(glasst1 == GlassTypeEn.SIMPLE)
        				glasst = "S + S";
        			else if((glasst1 == GlassTypeEn.DOUBLE) || (glasst1 == GlassTypeEn.BRICK))
        				glasst = "D + S";
            	}
            	else
            	{
            		//-----------------------------------------
            		if(glasst1 == GlassTypeEn.SIMPLE)
            			glasst = "S + D";
        			else if((glasst1 == GlassTypeEn.DOUBLE) || (glasst1 == GlassTypeEn.BRICK))
        				glasst = "D + D";
            	}
            	
            }
            
            
            //----------------------------------------
            win_def.put("A", v1);

            win_def.put("U", u);
            // This product is rounded to 2 places, not GENERAL_DECPLACE, and getHtrw sums these
            // rounded values.
            win_def.put("A.U", DMath.roundf(v1 * u, 2));
           
            //--------------
            win_def.put("glass_type", glasst);
            
            win_def.put("Fg", v3);
            win_def.put("gt", gt);
            win_def.put("gtp", gtp);
            
            double fsv = win.getFsv(false);
            double fsi = win.getFsi(false);
            
            win_def.put("Fsv", fsv);
            win_def.put("Fsi", fsi);
            
            //--------------
            double AeffTp = v1 * v3 * gtp * fsi;
            double AeffT = v1 * v3 * gt  * fsv;
            
            // Only EXTERNAL rows get the solar keys read by getWinAeffT and getWinAeffTp, and only
            // they go to externalWindows; rows for other non-internal positions go to
            // internalWindows.
            if(win_pos == SurroundingPlacePosEn.EXTERNAL)
            {
            	win_def.put("AeffTp", AeffTp);
            	win_def.put("AeffT", AeffT);
            }
            
            //-----------------------------------------------------------------
            if(win_pos == SurroundingPlacePosEn.EXTERNAL)
            	externalWindows.add(win_def);
            else	
            	internalWindows.add(win_def);
        }
        
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);

    	// Reference windows iterate getWallOrientations, separately from the opaque reference
    	// loop. In a direction covered by both loops, the opaque and glazed reference areas add up
    	// to the envelope area.
    	for(OrientationEn or : OrientationEn.getWallOrientations())
    	{
    		double area = mUnit.getTotalEnvelopeAreaInDirection(or);
    		if(area > 0.)
    		{
    			// An area of 50 with factor 0.22 gives a reference window of 11.
    			double v1ref = area * ewindows_factor;
    			
            	Map<String, Object> win_def = new HashMap<String, Object>();
                win_def.put("name", "jref_" + or.toString());
                
                // The orientation column holds the OrientationEn itself rather than a string; the
                // reference window sums compare its toString.
                win_def.put("orientation", or);
                
                // Uref is a single value for the unit, the same in every direction, while Fg is
                // looked up per direction.
                double uref = RecsReferenceValues.getWindowReferenceValue(mUnit);
                
                win_def.put("Aref", v1ref);
                win_def.put("Uref", uref);
                
                //---------
                double win_fg = RecsReferenceValues.getWindowFgRef(mUnit, or);
                
                //---------
                double gtp = RecsReferenceValues.getRefWindowGtp();
                // The two factors of 1 leave the product unchanged; Aref 11, gtp 0.4 and Fg 0.7
                // give 3.08.
                double aequiv_gtp = v1ref * gtp * win_fg * 1. * 1.;
                
                //---------
                double gt = RecsReferenceValues.getRefWindowGt();
            	double aequiv_gt = v1ref * gt * win_fg * 1. * 1.;
            	
            	//--------
            	win_def.put("AeffGtp", DMath.roundf(aequiv_gtp, decPlaces));
            	win_def.put("AeffGt", DMath.roundf(aequiv_gt, decPlaces));
            	
                win_def.put("Uref.Aref", DMath.roundf(uref * v1ref, decPlaces));
    			
                //----------------------------------------------------------
                externalRefWindows.add(win_def);
    		}
    		
    	}
        
	}

	//-----------------------------------------------------------
	// getHtrw
	//-----------------------------------------------------------
	public double getHtrw()
	{
		// Sums the 2-place rounded A.U of external windows only; internal and reference windows
		// are not included.
		double vt = 0.;
		for(Map<String, Object> item : externalWindows)
		{
			vt = vt + (Double)item.get("A.U");
		}
		
		return vt;
	}
	
	//-----------------------------------------------------------
	// soma Atp ass calc
	//-----------------------------------------------------------
	public double getWinAeffTp(final String or)
	{
		// Matches by calc_orient, the getOrientation(true) value, not by the displayed label; the
		// result is 0 when nothing matches.
		double vt = 0.;
		
		for(Map<String, Object> item : externalWindows)
		{
			if(item.get("calc_orient").toString().equals(or))
			{
				vt = vt + (Double)item.get("AeffTp");
			}
		}

		return vt;
	}
	
	//-----------------------------------------------------------
	// soma Atp ref
	//-----------------------------------------------------------
	public double getWinAeffTpRef(final String or)
	{
		// Reference rows match by the name of the stored OrientationEn, and no match returns 0.
		double vt = 0.;
		
		for(Map<String, Object> item : externalRefWindows)
		{
			if(item.get("orientation").toString().equals(or))
			{
				vt = vt + (Double)item.get("AeffGtp");
			}
		}

		return vt;
	}
	
	
	//-----------------------------------------------------------
	// soma At ass calc
	//-----------------------------------------------------------
	public double getWinAeffT(final String or)
	{
		// Same selection as getWinAeffTp, but sums AeffT, the product built with gt and Fsv.
		double vt = 0.;
		
		for(Map<String, Object> item : externalWindows)
		{
			if(item.get("calc_orient").toString().equals(or))
			{
				vt = vt + (Double)item.get("AeffT");
			}
		}

		return vt;
	}
	
	//-----------------------------------------------------------
	// soma At ref
	//-----------------------------------------------------------
	public double getWinAeffTRef(final String or)
	{
		// Reference counterpart of getWinAeffT; it sums AeffGt, which was rounded to
		// GENERAL_DECPLACE when stored.
		double vt = 0.;
		
		for(Map<String, Object> item : externalRefWindows)
		{
			if(item.get("orientation").toString().equals(or))
			{
				vt = vt + (Double)item.get("AeffGt");
			}
		}

		return vt;
	}

	//-----------------------------------------------------------
	// soma U.A dos elementos com solo e psi.B das ligações exteriores
	//-----------------------------------------------------------
	public double getTotalSoilPtlLosses()
	{
		// Ground losses plus external bridge losses. Since the soil rows store Uref equal to U and
		// the bridges store psiref equal to psi, this equals getTotalSoilPtReflLosses.
		double vt = 0.;
		
		for(Map<String, Object> item : withSoilWalls)
			vt += (Double)item.get("U.A");

		for(Map<String, Object> item : withSoilUnderFloors)
			vt += (Double)item.get("U.A");
		
		for(Map<String, Object> item : withSoilUpperFloors)
			vt += (Double)item.get("U.A");
		
		for(Map<String, Object> item : externalLTB)
			vt += (Double)item.get("psi.B");
		
		return vt;
	}
	
	//-----------------------------------------------------------
	// soma Uref.A dos elementos com solo e psiref.B das ligações exteriores
	//-----------------------------------------------------------
	public double getTotalSoilPtReflLosses()
	{
		// Every reference product summed here is written from the same U or psi as its design
		// counterpart, so the result matches getTotalSoilPtlLosses.
		double vt = 0.;
		
		for(Map<String, Object> item : withSoilWalls)
			vt += (Double)item.get("Uref.A");
		for(Map<String, Object> item : withSoilUnderFloors)
			vt += (Double)item.get("Uref.A");
		for(Map<String, Object> item : withSoilUpperFloors)
			vt += (Double)item.get("Uref.A");
		
		for(Map<String, Object> item : externalLTB)
			vt += (Double)item.get("psiref.B");
		
		return vt;
	}
	

	//-----------------------------------------------------------
	// 3f: soma psi ref
	//-----------------------------------------------------------
	public double getTotalPTLLosses()
	{
		// Reference bridge losses over both bridge lists, with internal bridges already weighted
		// by btr; external 2.0 plus internal 1.4 gives 3.4.
		double vt = 0.;
		
		for(Map<String, Object> item : externalLTB)
		{
			vt = vt + (Double)item.get("psiref.B");
		}
		
		for(Map<String, Object> item : internalLTB)
		{
			vt = vt + (Double)item.get("psiref.B.btr");
		}
		
		return vt;
	}
	
	//-----------------------------------------------------------
	// 3f: soma Ui x Btrp x Ai
	//-----------------------------------------------------------
	public double getTotalInternalLosses()
	{
		// Design losses through not-heated spaces, summing the U.A.btr and psi.B.btr keys that the
		// internal builders multiply by btr when rows are built.
		double vt = 0.;
		
		for(Map<String, Object> item : internalWalls)
		{
			vt = vt + (Double)item.get("U.A.btr");
		}
		
		for(Map<String, Object> item : internalRoofs)
		{
			vt = vt + (Double)item.get("U.A.btr");
		}
		
		for(Map<String, Object> item : internalFloors)
		{
			vt = vt + (Double)item.get("U.A.btr");
		}
		
		for(Map<String, Object> item : internalWindows)
		{
			vt = vt + (Double)item.get("U.A.btr");
		}
		
		for(Map<String, Object> item : internalWallsWithNBuild)
		{
			vt = vt + (Double)item.get("U.A.btr");
		}
		
		for(Map<String, Object> item : internalRoofsWithNBuild)
		{
			vt = vt + (Double)item.get("U.A.btr");
		}
		
		for(Map<String, Object> item : internalFloorsWithNBuild)
		{
			vt = vt + (Double)item.get("U.A.btr");
		}
		
		for(Map<String, Object> item : internalLTB)
		{
			vt = vt + (Double)item.get("psi.B.btr");
		}
		
		return vt;
	}
	
	//-----------------------------------------------------------
	// 3f: soma Ui x Btrp x Ai (ref)
	//-----------------------------------------------------------
	public double getTotalInternalRefLosses()
	{
		// Reference counterpart of getTotalInternalLosses. Opaque rows use the looked-up Uref,
		// while window and bridge rows repeat their design values.
		double vt = 0.;
		
		for(Map<String, Object> item : internalWalls)
		{
			vt = vt + (Double)item.get("Uref.A.btr");
		}
		
		for(Map<String, Object> item : internalRoofs)
		{
			vt = vt + (Double)item.get("Uref.A.btr");
		}
		
		for(Map<String, Object> item : internalFloors)
		{
			vt = vt + (Double)item.get("Uref.A.btr");
		}
		
		for(Map<String, Object> item : internalWindows)
		{
			vt = vt + (Double)item.get("Uref.A.btr");
		}
		
		for(Map<String, Object> item : internalWallsWithNBuild)
		{
			vt = vt + (Double)item.get("Uref.A.btr");
		}
		
		for(Map<String, Object> item : internalRoofsWithNBuild)
		{
			vt = vt + (Double)item.get("Uref.A.btr");
		}
		
		for(Map<String, Object> item : internalFloorsWithNBuild)
		{
			vt = vt + (Double)item.get("Uref.A.btr");
		}
		
		for(Map<String, Object> item : internalLTB)
		{
			vt = vt + (Double)item.get("psiref.B.btr");
		}
		
		return vt;
	}
	
	//-----------------------------------------------------------
	// 4a: soma Ui x Ai
	//-----------------------------------------------------------
	public double getTotalExternalLosses()
	{
		// Design opaque external losses over walls, roofs and floors, including DOOR and TB rows;
		// windows are summed separately by getHtrw.
		double vt = 0.;
		
		for(Map<String, Object> item : externalWalls)
		{
			vt = vt + (Double)item.get("U.A");
		}
		
		for(Map<String, Object> item : externalRoofs)
		{
			vt = vt + (Double)item.get("U.A");
		}
		
		for(Map<String, Object> item : externalFloors)
		{
			vt = vt + (Double)item.get("U.A");
		}
		
		return vt;
	}
	
	//-----------------------------------------------------------
	// 5a: soma Uref.Ai
	//-----------------------------------------------------------
	public double getTotalExternalRefLosses()
	{
		// Reference opaque losses over the per-direction rows and the PAV floor row.
		double vt = 0.;
		for(Map<String, Object> item : externalRefWalls)
		{
			vt = vt + (Double)item.get("Uref.Aref");
		}
		
		for(Map<String, Object> item : externalRefRoofs)
		{
			vt = vt + (Double)item.get("Uref.Aref");
		}
		
		for(Map<String, Object> item : externalRefFloors)
		{
			vt = vt + (Double)item.get("Uref.Aref");
		}
		
		return vt;
	}
	

	//-----------------------------------------------------------
	// 2a: soma Uref.Ai
	//-----------------------------------------------------------
	public double getTotalExternalWindowRefLosses()
	{
		// Reference window losses; each row holds Uref × Aref rounded, so Aref 11 with Uref 2.0
		// adds 22.
		double vt = 0.;
		for(Map<String, Object> item : externalRefWindows)
			vt = vt + (Double)item.get("Uref.Aref");
		
		return vt;
	}
	
	//-----------------------------------------------------------
	// ss: dados dos ambientes não aquecidos
	//-----------------------------------------------------------
	private void createInternalOpaqueElements()
	{
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		
    	List<Surrounding> surr_lst = mUnit.getSurroundingLst();
    	for(Surrounding surr : surr_lst)
    	{
    		//---------------------------
    		SurroundingPlacePosEn s_pos = surr.getPosition();
    		SurroundingPlaceTypeEn s_pt = surr.getPlaceType();
    		// Only INTERNAL elements tied to a not-heated place are taken, and that place supplies
    		// btr; soil elements are not filtered out here.
    		if (s_pos != SurroundingPlacePosEn.INTERNAL || surr.getNotHeatedPlace() == null)
    			continue;
    		
    		//---------------------------
            Map<String, Object> surr_def = new HashMap<String, Object>();
            surr_def.put("name", surr.getName());
            
            //-------
            double v1 = mUnit.getSurroundingFinalArea(surr.getName());
            
            // U is 0 without a solution. That zeroes the design product but not the reference one,
            // because Uref is looked up from the element itself.
            double v2 = 0.;
            if(surr.getSolution() != null)
            {
            	v2 = surr.getCalculationU();
            }

            String type = "WALL";
            if(surr.getType() == SurroundingTypeEn.DOOR) 
            {
            	type = "DOOR";
            }
            else if( (surr.getType() == SurroundingTypeEn.BEAM) || (surr.getType() == SurroundingTypeEn.COLUMN) 
            		|| (surr.getType() == SurroundingTypeEn.BLIND_BOX)) 
            {
            	/// pilar ou viga ou caixa de estore
            	type = "TB";
            }

            double btr_val = surr.getNotHeatedPlace().getBtr();
            
            //-------
            surr_def.put("A", v1);

            surr_def.put("etype", type);

            surr_def.put("U", v2);
            
            surr_def.put("btr", btr_val);
            // For example, A 12, U 0.8 and btr 0.5 give U.A.btr 4.8.
            surr_def.put("U.A.btr", DMath.roundf(v1 * v2 * btr_val, decPlaces));
           
            //-------
            double uref = RecsReferenceValues.getElementReferenceValue(surr);
            surr_def.put("Uref", uref);
            surr_def.put("Uref.A.btr", DMath.roundf(v1 * uref * btr_val, decPlaces));

            //------------------
            if(surr.getNotHeatedPlace().getBtrSpaceType() != NHDSpaceTypeEn.ADJACENT_BUILDING)
            {
            	// Place-type routing mirrors the external lists, while the space-type test picks
            	// between the plain lists and the WithNBuild lists.
            	if(s_pt == SurroundingPlaceTypeEn.VERTICAL)
            		internalWalls.add(surr_def);
            	else if(s_pt == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
            		internalFloors.add(surr_def);
            	else
            		internalRoofs.add(surr_def);
            }
            else
            {
            	if(s_pt == SurroundingPlaceTypeEn.VERTICAL)
            		internalWallsWithNBuild.add(surr_def);
            	else if(s_pt == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
            		internalFloorsWithNBuild.add(surr_def);
            	else
            		internalRoofsWithNBuild.add(surr_def);
            }
    	}  
	}

	//-----------------------------------------------------------
	// ji1: dados dos ambientes não aquecidos (W)
	//-----------------------------------------------------------
	private void createInternalWindowElements()
	{
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		
		List<Window> win_lst = mUnit.getWindows();
    	for (Window win : win_lst)
    	{
            //---------------------------
    		SurroundingPlacePosEn s_pos = win.getPosition();
    		
    		//-------------
    		if(s_pos == SurroundingPlacePosEn.INTERNAL)
    		{
	            // These rows are appended after any that createExternalWindowElements already
	            // placed in internalWindows, since createSheet runs it first.
	            Map<String, Object> win_def = new HashMap<String, Object>();
	            win_def.put("name", win.getName());
	            
	            //-------
	            double v1 = win.getArea();
	            
	            // U falls to 0 without a solution, and btr to 0 without a not-heated place; either
	            // way the row adds nothing.
	            double v2 = 0.;
	            if(win.getSolution() != null)
	            	v2 = win.getUwdn();
	            

	            double btr_val = 0.;
	            if(win.getNotHeatedPlace() != null)
	            	btr_val = win.getNotHeatedPlace().getBtr();
	            
	            //-------
	            win_def.put("A", v1);

	            win_def.put("U", v2);
	            
	            win_def.put("btr", btr_val);
	            win_def.put("U.A.btr", DMath.roundf(v1 * v2 * btr_val , decPlaces));
	            
	            //-------
	            double uref = v2;
	            // The reference U repeats the design U, so these rows give equal design and
	            // reference products.
	            win_def.put("Uref", uref);
	            win_def.put("Uref.A.btr", DMath.roundf(v1 * uref * btr_val, decPlaces));
	            
	            //-------
	            internalWindows.add(win_def);
    		}
    	}  
	}

	//-----------------------------------------------------------
	// ji1: dados dos ambientes não aquecidos
	//-----------------------------------------------------------
	private void createInternalLTBElements()
	{
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		
        List<LinearThermalBridge> ltb_lst = mUnit.getTLBridgeLst();
        // Takes only bridges touching a not-heated place, the complement of the filter in
        // createExternalLTBElements.
        for(LinearThermalBridge tb : ltb_lst)
        {
        	/// apenas as que dão para espaço não aquecido
        	if(tb.getNotHPlace() == null)
        		continue;
        	
            Map<String, Object> tb_def = new HashMap<String, Object>();
            tb_def.put("name", tb.getName());

            double v1 = tb.gettBridgeLength();
            double v2 = tb.getPsiValue(true);
            double btr_val = tb.getNotHPlace().getBtr();
            
            String name = "NULL";
            if(tb.getType() != null)
               	name = tb.getType().toName();
            
            //---------------
            tb_def.put("type", name);
            tb_def.put("B", v1);
            tb_def.put("psi", v2);
            tb_def.put("btr", btr_val);

            // For example, length 5, psi 0.4 and btr 0.7 give 1.4; the reference product repeats
            // it because psiref equals psi.
            tb_def.put("psi.B.btr", DMath.roundf(v1 * v2 * btr_val, decPlaces));
            
            //---------------
            double psiref = v2;
            tb_def.put("psiref", psiref);
            tb_def.put("psiref.B.btr", DMath.roundf(v1 * psiref * btr_val, decPlaces));
 
            //---------------
            internalLTB.add(tb_def);
        }	
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getExternalWalls()
	{
		// Returns the live list, not a copy, so changes made through it alter what the sum methods
		// add up; the other list getters behave the same way.
		return externalWalls;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getExternalRoofs()
	{
		return externalRoofs;
	}

	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getExternalFloors()
	{
		return externalFloors;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getExternalWindows()
	{
		return externalWindows;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getInternalWalls()
	{
		return internalWalls;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getInternalRoofs()
	{
		return internalRoofs;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getInternalFloors()
	{
		return internalFloors;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getInternalWindows()
	{
		return internalWindows;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getInternalWallsWithNBuild()
	{
		return internalWallsWithNBuild;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getInternalRoofsWithNBuild()
	{
		return internalRoofsWithNBuild;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getInternalFloorsWithNBuild()
	{
		return internalFloorsWithNBuild;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getInternalLTB()
	{
		return internalLTB;
	}

	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getExternalLTBs()
	{
		return externalLTB;
	}
	
	
	//-----------------------------------------------------------
	// withsoils		
	//-----------------------------------------------------------
	private void createWithSoilElements()
	{
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);

    	List<Surrounding> surr_lst = mUnit.getSurroundingLst();
    	// Only soil elements are processed here, the counterpart of the skip in
    	// createExternalOpaqueElements.
    	for(Surrounding surrounding : surr_lst)
    	{
       		//--------------------
    		SurroundingPlaceTypeEn s_pt = surrounding.getPlaceType();
    		
            //-----------------
            /// só são analisados os elementos em contacto com o solo
    		if(surrounding.isWithSoilElement()) 
    		{
	    		//-----------------
    			Map<String, Object> tb_def = new HashMap<String, Object>();
	            tb_def.put("name", surrounding.getName());
	            
	            //-----------------
	            ISO13370Object soilObject = surrounding.getWithSoilData();
	            // Without soil data the map built above is discarded and the element gets no row.
	            if(soilObject != null)
	            {
	    			
	        		//----------------------------------------------------------------------------
	        		if(s_pt == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
	        		{
	        			// Area comes from getArea, not from getSurroundingFinalArea as for
	        			// external rows, and is rounded before storing; U is Ubf from the soil
	        			// data.
	        			double v1 = surrounding.getArea();
	        			double v2 = soilObject.getUbf();
			            
		                tb_def.put("A", DMath.roundf(v1, decPlaces));
		                tb_def.put("U", v2);
		                tb_def.put("U.A", DMath.roundf(v1 * v2, decPlaces));
		                
		                //-------
		                double Uref = v2;
		                // The reference U repeats the design U, so Uref.A equals U.A.
		                tb_def.put("Uref", Uref);
		                tb_def.put("Uref.A", DMath.roundf(v1 * Uref, decPlaces));
			            
			        	// Cave pavements go to the under-floor list, all other lower horizontal
			        	// soil elements to the upper-floor list.
			        	if(soilObject.isCavePavement())
			       		 	withSoilUnderFloors.add(tb_def);
			        	else
			        		withSoilUpperFloors.add(tb_def);
	        		}
	        		else if(s_pt == SurroundingPlaceTypeEn.VERTICAL)
	        		{
	        			double v1 = surrounding.getArea();
	        			// Vertical soil elements use Ubw; other place types, such as upper
	        			// horizontal, produce no row.
	        			double v2 = soilObject.getUbw();
			            
		                tb_def.put("A", DMath.roundf(v1, decPlaces));
		                tb_def.put("U", v2);
		                tb_def.put("U.A", DMath.roundf(v1 * v2, decPlaces));
		                
		                //-------
		                double Uref = v2;
		                tb_def.put("Uref", Uref);
		                tb_def.put("Uref.A", DMath.roundf(v1 * Uref, decPlaces));
		                
		                //----
		                withSoilWalls.add(tb_def);
	        		}
	            }
    		}
            
    	}    
		
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getWithSoilWalls()
	{
		return withSoilWalls;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getWithSoilUnderFloors()
	{
		return withSoilUnderFloors;
	}
	
	//-----------------------------------------------------------
	//-----------------------------------------------------------
	public List<Map<String, Object>> getWithSoilUpperFloors()
	{
		return withSoilUpperFloors;
	}
	

}
