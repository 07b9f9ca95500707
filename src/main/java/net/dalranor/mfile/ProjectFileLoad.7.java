package net.dalranor.mfile;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.IluminationComponent;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.den.BallastTypeEn;
import net.dalranor.mproj.project.den.LigthControlSystemEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.AgeTypeEn;
import net.dalranor.mproj.project.recs.den.BulbTypeEn;
import net.dalranor.mproj.project.recs.den.PolutionTypeEn;
import net.dalranor.mproj.project.recs.den.SpaceUsageTypeEn;
import net.dalranor.mproj.project.recs.den.VentilationPosTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationComponent;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.mproj.ventilation.den.VentilationCalcMethodEn;
import nu.xom.Element;
import nu.xom.Elements;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A classe <code>ProjectFileLoad</code> exemplifica o processo de leitura dos dados de um arquivo XML para geração de um Projeto
 * preenchido.
 */
public class ProjectFileLoad implements IRunnableWithProgress {

	/**
	 * Interface para finalização dos dados referentes a uma unidade baseado em fração
	 * @param iunit 			unidade
	 * @param ifraction_size	nó xml
	 */
	private void createFromXml_FractionSize(Unit iunit, Element ifraction_size) {
		
		// The unit is set on the size before the area elements are read, because
		// createFromXml_AreaElement takes the unit from the size.
		UnitSize fraction_size = new UnitSize();
		fraction_size.setUnit( iunit );
		
		//is_height_by_floor_number 
		boolean is_height_by_floor_number = XMLTools.getChildrenBoolValueInNode( ifraction_size, "is_height_by_floor_number",
				true );
		fraction_size.setHeightByFloorNumber( is_height_by_floor_number );
		
		//defined_unit_height 
		double defined_unit_height = XMLTools.getChildrenDoubleValueInNode( ifraction_size, "defined_unit_height",
				0 );
		fraction_size.mDefinedUnitHeight = defined_unit_height;
		
		//defined_building_height 
		double defined_building_height = XMLTools.getChildrenDoubleValueInNode( ifraction_size, "defined_building_height",
				0 );
		fraction_size.mDefinedBuildingHeight = defined_building_height;
		
		//floor_height 
		double floor_height = XMLTools.getChildrenDoubleValueInNode( ifraction_size, "floor_height");
		fraction_size.setMeanFloorHeight ( floor_height );
		
		//floor_number 
		int floor_number = XMLTools.getChildrenIntValueInNode( ifraction_size, "floor_number", 0);
		fraction_size.setFloorNumber( floor_number );
		
		//internal_ilumination_description
		String internal_ilumination_description = XMLTools.getChildrenStringValueInNode( ifraction_size, "internal_ilumination_description",
				"" );
		fraction_size.setInternalIlluminationDescription( internal_ilumination_description );
		
		//external_ilumination_description 
		String external_ilumination_description = XMLTools.getChildrenStringValueInNode( ifraction_size, "external_ilumination_description",
				"" );
		fraction_size.setExternalIlluminationDescription(external_ilumination_description);
		
		//area_elements 
		Elements elements = ifraction_size.getChildElements( "area_elements" );
		
		// Only the first area_elements container is read; each element in it is built and added to
		// this size in document order.
		if( elements.size() > 0 ) {
			Element elements_node = (Element) elements.get(0);
			Elements element_list = elements_node.getChildElements("element");

			for( int i = 0; i < element_list.size(); i ++ ) {
				Element element = (Element) element_list.get(i);
				createFromXml_AreaElement( fraction_size, element );
			}
		}
		// The size is attached to the unit only once all its area elements are in place.
		iunit.setUnitSize( fraction_size );
	}
	/**
	 * Interface para finalização dos dados referentes a um sub elemento alocado em uma área
	 * @param iareaElement	elemento alocado em uma área
	 * @param isubelement	nó xml
	 */
	private void createFromXml_SubAreaElement( AreaElement iareaElement, Element isubelement ) {
		
		// The sub element is an inner class instance, so it is bound to the area element it is
		// created from before being added to it.
		AreaElement.SubAreaElement element = iareaElement.new SubAreaElement();
		
		// -1 means the _ID_ element is absent, and the number assigned by the constructor is left
		// in place.
		int ID = XMLTools.getChildrenIntValueInNode( isubelement, "_ID_", -1 );
		if ( ID != -1 )
			element.m_objectNumberId = ID;
		
		//name 
		String name = XMLTools.getChildrenStringValueInNode( isubelement, "name",
				"" );
		element.name = name;
		
		//area 
		double area = XMLTools.getChildrenDoubleValueInNode( isubelement, "area",
				0 );
		element.area = area;
		
		//area_formula 
		String area_formula = XMLTools.getChildrenStringValueInNode( isubelement, "area_formula",
				null );
		element.areaFormula = area_formula;
		
		//ceiling
		double ceiling = XMLTools.getChildrenDoubleValueInNode( isubelement, "ceiling",
				0 );
		element.ceiling = ceiling;
		
		//ceiling_formula 
		String ceiling_formula = XMLTools.getChildrenStringValueInNode( isubelement, "ceiling_formula",
				null );
		element.ceilingFormula = ceiling_formula;
		
		iareaElement.addSubElement(element);
	}
	
	/**
	 * Interface para finalização dos dados referentes a um ilumination componente alocado em uma área
	 * @param iareaElement	elemento alocado em uma área
	 * @param isubelement	nó xml
	 */
	private void createFromXml_IluminationComponent( AreaElement iareaElement, Element isubelement ) {
		
		IluminationComponent element = new IluminationComponent();
		
		// Same -1 rule as for area and sub elements: with no stored ID the constructor's number is
		// kept.
		int ID = XMLTools.getChildrenIntValueInNode( isubelement, "_ID_", -1 );
		if ( ID != -1 )
			element.m_objectNumberId = ID;
				
		//name 
		String name = XMLTools.getChildrenStringValueInNode( isubelement, "name",
				"" );
		element.name = name;
		
		//quantity 
		int quantity = XMLTools.getChildrenIntValueInNode( isubelement, "quantity",
				1 );
		element.quantity = quantity;
		
		//power 
		double power = XMLTools.getChildrenDoubleValueInNode( isubelement, "power",
				36 );
		element.power = power;
		
		//heat_reduction 
		double heat_reduction = XMLTools.getChildrenDoubleValueInNode( isubelement, "heat_reduction",
				36 );
		element.heatReduction = heat_reduction;
		
		//profile 
		String profile = XMLTools.getChildrenStringValueInNode( isubelement, "profile",
				"" );
		element.profile = profile;
		
		//number_hours 
		double number_hours = XMLTools.getChildrenDoubleValueInNode( isubelement, "number_hours",
				-1 );
		element.numberHours = number_hours;
		
		//intensity_current 
		double intensity_current = XMLTools.getChildrenDoubleValueInNode( isubelement, "intensity_current",
				0 );
		element.intensityCurrent = intensity_current;
		
		//power_factor 
		double power_factor = XMLTools.getChildrenDoubleValueInNode( isubelement, "power_factor",
				0 );
		element.powerFactor = power_factor;
		
		//ballast
		int ballast = XMLTools.getChildrenIntValueInNode( isubelement, "ballast",
				BallastTypeEn.NONE.toValue());
		// Integer codes are turned back into enum constants with fromValue; the default is the
		// code of NONE, so a missing element maps to NONE.
		element.ballast =  BallastTypeEn.fromValue( ballast ); 
		
		//fo_type
		int fo_type = XMLTools.getChildrenIntValueInNode( isubelement, "fo_type",
				LigthControlSystemEn.NONE.toValue());

		element.foType = LigthControlSystemEn.fromValue( fo_type ); 
		
		//fd_type
		int fd_type = XMLTools.getChildrenIntValueInNode( isubelement, "fd_type",
				LigthControlSystemEn.NONE.toValue());
		element.fdType = LigthControlSystemEn.fromValue( fd_type );   
		
		//fo_value 
		double fo_value = XMLTools.getChildrenDoubleValueInNode( isubelement, "fo_value",
				1.0 );
		element.foValue = fo_value;
		
		//fd_value 
		double fd_value = XMLTools.getChildrenDoubleValueInNode( isubelement, "fd_value",
				1.0 );
		element.fdValue = fd_value;
		
		//control_system_power 
		double control_system_power = XMLTools.getChildrenDoubleValueInNode( isubelement, "control_system_power",
				0 );
		element.controlSystemPower = control_system_power;
		
		//bulb_type
		int bulb_type = XMLTools.getChildrenIntValueInNode( isubelement, "bulb_type",
				BulbTypeEn.INCANDESCENTE.toValue());

		// A missing bulb_type defaults to the code of INCANDESCENTE.
		element.m_bulbType =  BulbTypeEn.fromValue( bulb_type ); 
		
		iareaElement.addIluminationElement( element );
	}
	/**
	 * Interface para finalização dos dados referentes a um elemento de ventilação componente alocado em uma área
	 * @param iareaElement	elemento alocado em uma área
	 * @param isubelement	nó xml
	 */
	private void createFromXml_VentilationComponent( AreaElement iareaElement, Element isubelement ) {
		

		// No new component is created here: the fields are written into the component the area
		// element already holds, so any field absent from the file keeps the default given in this
		// method, not the earlier value.
		VentilationComponent element = iareaElement.getVentilationComponent();

		
		//age_type
		int age_type = XMLTools.getChildrenIntValueInNode( isubelement, "age_type",
				AgeTypeEn.YEARS_18.toValue());

		element.ageType =  AgeTypeEn.fromValue( age_type ); 
		
		//normal_limiar
		boolean normal_limiar = XMLTools.getChildrenBoolValueInNode( isubelement, "normal_limiar",
				true );
		element.normalLimiar = normal_limiar;
		
		//polution_type
		int polution_type = XMLTools.getChildrenIntValueInNode( isubelement, "polution_type",
				PolutionTypeEn.WITHOUT.toValue());

		element.polutionType =  PolutionTypeEn.fromValue( polution_type ); 
		
		//pool_area 
		double pool_area = XMLTools.getChildrenDoubleValueInNode( isubelement, "pool_area",
				0 );
		element.poolArea = pool_area;
		
		//ventilation_type
		int ventilation_type = XMLTools.getChildrenIntValueInNode( isubelement, "ventilation_type",
				VentilationPosTypeEn.T1.toValue());

		element.ventilationType =  VentilationPosTypeEn.fromValue( ventilation_type ); 
		
		//consider_ventilation 
		element.m_considerInVentilation = XMLTools.getChildrenBoolValueInNode( isubelement, "consider_ventilation",
				true );
		
	}
	/**
	 * Interface para finalização dos dados referentes a um elemento alocado em uma área
	 * @param iunitSize 	dados dimensionais de uma fração
	 * @param isubelement	nó xml
	 */
	private void createFromXml_AreaElement( UnitSize iunitSize, Element isubelement ) {
		
		AreaElement element = new AreaElement();
		// The unit is taken from the unit size, so the caller must have set the unit on the size
		// before calling this.
		element.mUnit = iunitSize.getUnit(); 
		
		//_ID_
		int ID = XMLTools.getChildrenIntValueInNode( isubelement, "_ID_", -1 );
		if ( ID != -1 )
			element.m_objectNumberId = ID;
		
		//area 
		double area = XMLTools.getChildrenDoubleValueInNode( isubelement, "area" );
		element.setArea( area );
				
		//area_formula 
		String area_formula = XMLTools.getChildrenStringValueInNode( isubelement, "area_formula" );
		element.setAreaFormula( area_formula );
		
		//ceiling 
		double ceiling = XMLTools.getChildrenDoubleValueInNode( isubelement, "ceiling" );
		element.setCeiling( ceiling );
				
		//ceiling_formula 
		String ceiling_formula = XMLTools.getChildrenStringValueInNode( isubelement, "ceiling_formula" );
		element.setCeilingFormula( ceiling_formula );
		
		//name 
		String name = XMLTools.getChildrenStringValueInNode( isubelement, "name" );
		element.setName( name );
		
		//is_principal_space 
		boolean is_principal_space = XMLTools.getChildrenBoolValueInNode( isubelement, "is_principal_space",
				true );
		element.setPrincipalSpace( is_principal_space );
		
		//space_type 
		int space_type = XMLTools.getChildrenIntValueInNode( isubelement, "space_type",
				0 );
		// A missing space_type defaults to the code 0, mapped through SpaceUsageTypeEn.fromValue.
		element.setSpaceType( SpaceUsageTypeEn.fromValue( space_type ) );
			
		//illum_dpi
		double illum_dpi = XMLTools.getChildrenDoubleValueInNode( isubelement, "illum_dpi",
				2.8 );
		element.setDpi( illum_dpi );
	
		//illuminance
		double illuminance = XMLTools.getChildrenDoubleValueInNode( isubelement, "illuminance",
				100 );
		element.setIlluminance( illuminance );
		
		//absorbed_power
		double absorbed_power = XMLTools.getChildrenDoubleValueInNode( isubelement, "absorbed_power",
				100 );
		element.setAbsorbedPower( absorbed_power );
		
		//absorbed_power_formula
		String absorbed_power_formula = XMLTools.getChildrenStringValueInNode( isubelement, "absorbed_power_formula" );
		element.setAbsorbedPowerFormula( absorbed_power_formula );
		
		//heat_load_reduction
		double heat_load_reduction = XMLTools.getChildrenDoubleValueInNode( isubelement, "heat_load_reduction",
				1 );
		element.setHeatLoadReduction( heat_load_reduction );
		
		//space_inertia
		int space_inertia = XMLTools.getChildrenIntValueInNode( isubelement, "space_inertia",
				2 );
		// A missing space_inertia defaults to the code 2, mapped through InertiaEn.fromValue.
		element.mDefinedSpaceInertia = InertiaEn.fromValue( space_inertia );
		
		//ilum_profile
		String ilum_profile = XMLTools.getChildrenStringValueInNode( isubelement, "ilum_profile" );
		element.setIlumProfile( ilum_profile );
		
		//bulb_type
		int bulb_type = XMLTools.getChildrenIntValueInNode( isubelement, "bulb_type",
				1 );
		element.setBulbType( BulbTypeEn.fromValue( bulb_type ) );
		
		//number_hours
		double number_hours = XMLTools.getChildrenDoubleValueInNode( isubelement, "number_hours",
				-1 );
		element.setIlumNumberHours( number_hours );
		
	
		//occ_profile
		String occ_profile = XMLTools.getChildrenStringValueInNode( isubelement, "occ_profile" );
		element.setOccProfile( occ_profile );
		
		//place_type
		String place_type = XMLTools.getChildrenStringValueInNode( isubelement, "place_type" );
		element.setPlaceType( place_type );
		
		//usage_type
		int usage_type = XMLTools.getChildrenIntValueInNode( isubelement, "usage_type",
				UnitUsageTypeEn.FS_1.toValue() );
		
		element.setUsageType( UnitUsageTypeEn.fromValue( usage_type ) );
		
		//occupants
		int occupants = XMLTools.getChildrenIntValueInNode( isubelement, "occupants",
				1 );
		element.setOccupants( occupants );
		
		//occup_density
		double occup_density = XMLTools.getChildrenDoubleValueInNode( isubelement, "occup_density",
				0.2 );
		element.setOccupDensity( occup_density );
		
		//occup_by_density
		boolean occup_by_density = XMLTools.getChildrenBoolValueInNode( isubelement, "occup_by_density",
				false );
		element.setOccByDensity( occup_by_density );
		
		//night_occupation
		element.mNightOccupation = XMLTools.getChildrenBoolValueInNode( isubelement, "night_occupation",
				true );
		
		// activity_type
		int activity_type = XMLTools.getChildrenIntValueInNode( isubelement, "activity_type",
				ActivityTypeEn.MODERATE.toValue());
		element.activityType =  ActivityTypeEn.fromValue( activity_type );
		
		// sub_element sequence
		Elements elements = isubelement.getChildElements( "sub_element" );
		
		// Sub elements and illumination components are read directly under the area node, without
		// a wrapper, and each one found is added in document order; none found leaves the lists as
		// the constructor built them.
		for ( int i = 0; i < elements.size(); i++ ) {
			
			Element element_node = (Element) elements.get(i);
			createFromXml_SubAreaElement( element, element_node );
		}
		
		// ilumination_element sequence
		elements = isubelement.getChildElements( "ilumination_element" );
		
		for ( int i = 0; i < elements.size(); i++ ) {
			
			Element element_node = (Element) elements.get(i);
			createFromXml_IluminationComponent( element, element_node );
		}

		
		// ventilation_element: only the first one is read
		elements = isubelement.getChildElements( "ventilation_element" );
		
		// Only the first ventilation_element is read, because an area element holds a single
		// ventilation component; extra nodes are ignored.
		if ( elements.size() > 0 ) {
			Element element_node = (Element) elements.get(0);
			createFromXml_VentilationComponent( element, element_node );
		}

		// The area element is added to the unit size only after its children are read, so the size
		// never holds a partly read element.
		iunitSize.addAreaElement( element );
	}	
	/**
	 * Interface para finalização dos dados referentes ao panorama de ventilação de uma unidade
	 * @param iunit 		unidade
	 * @param iventilation	nó xml
	 */
	private void createFromXml_Ventilation( Unit iunit, Element iventilation ) {
		
		// The ventilation is built bound to the unit and set on it only at the end, after every
		// field has been read.
		Ventilation ven = new Ventilation( iunit );
		
		//description 
		String description = XMLTools.getChildrenStringValueInNode( iventilation, "description" );
		ven.setDescription( description );
		
		//is_heat_stove_used 
		boolean  is_heat_stove_used = XMLTools.getChildrenBoolValueInNode( iventilation, "is_heat_stove_used" );
		ven.setHeatStoveUsage( is_heat_stove_used );
		
		//fan_electrical_consumption 
		double fan_electrical_consumption = XMLTools.getChildrenDoubleValueInNode( iventilation, "fan_electrical_consumption",
				0 );
		ven.setFanElectricalConsumption( fan_electrical_consumption );
		
		//hardcoded_rph
		double hardcoded_rph = XMLTools.getChildrenDoubleValueInNode( iventilation, "hardcoded_rph" );
		ven.setHardcodedRph( hardcoded_rph );
		
		//is_hardcoded_rph
		boolean  is_hardcoded_rph = XMLTools.getChildrenBoolValueInNode( iventilation, "is_hardcoded_rph" );
		ven.setHardcoded( is_hardcoded_rph );
		
		//inflated_flow
		double inflated_flow = XMLTools.getChildrenDoubleValueInNode( iventilation, "inflated_flow" );
		ven.setInflatedFlow( inflated_flow );
		
		//is_use_ntsce
		boolean  is_use_ntsce = XMLTools.getChildrenBoolValueInNode( iventilation, "is_use_ntsce" );
		ven.setUseSimplifications( is_use_ntsce );
		
		//winter_hardcoded_rph
		double winter_hardcoded_rph = XMLTools.getChildrenDoubleValueInNode( iventilation, "winter_hardcoded_rph",
				2 );
		ven.setWinterHardcodedRph( winter_hardcoded_rph );
		
		//winter_heat_stove_income
		double winter_heat_stove_income = XMLTools.getChildrenDoubleValueInNode( iventilation, "winter_heat_stove_income",
				0 );
		ven.setWinterHeatStoveIncome( winter_heat_stove_income );
	
		//summer_hardcoded_rph
		double summer_hardcoded_rph = XMLTools.getChildrenDoubleValueInNode( iventilation, "summer_hardcoded_rph",
				2 );
		ven.setSummerHardcodedRph( summer_hardcoded_rph );
		
		//summer_heat_stove_income
		double summer_heat_stove_income = XMLTools.getChildrenDoubleValueInNode( iventilation, "summer_heat_stove_income",
				0 );
		ven.setSummerHeatStoveIncome( summer_heat_stove_income );
		
		// calculation_method
		int calculation_method = XMLTools.getChildrenIntValueInNode( iventilation, "calculation_method",
				3 );
		ven.setVcalcMethod( VentilationCalcMethodEn.fromValue( calculation_method ) );
		
		//objen1542: only the first one is read
		Elements velements = iventilation.getChildElements( "objen1542" );
		
		// Only the first objen1542 node is read; any further ones are ignored. Without one, the
		// EN15242 data is explicitly set to null rather than left as built by the Ventilation
		// constructor.
		if ( velements.size() > 0 ) {
		 	VentilationEN15242 en242  = new VentilationEN15242( iunit ); 
		 	
		 	Element vnode = (Element) velements.get(0);
		 		
		 	// is_default_wind_vel
			boolean  is_default_wind_vel = XMLTools.getChildrenBoolValueInNode( vnode, "is_default_wind_vel" );
			en242.setDefaultWindVel( is_default_wind_vel );
			
			// wind_velocity
			double wind_velocity = XMLTools.getChildrenDoubleValueInNode( vnode, "wind_velocity" );
			en242.setWindVelocity10m( wind_velocity );
			
			// fixed_openings_area
			double fixed_openings_area = XMLTools.getChildrenDoubleValueInNode( vnode, "fixed_openings_area" );
			en242.setFixedOpeningsArea( fixed_openings_area );
			
			// A2 flow
			double a2_flow = XMLTools.getChildrenDoubleValueInNode( vnode, "a2_flow" );
			en242.setA2Flow( a2_flow );
		
			// A10 flow
			double a10_flow = XMLTools.getChildrenDoubleValueInNode( vnode, "a10_flow" );
			en242.setA10Flow( a10_flow );
			
			// A20 flow
			double a20_flow = XMLTools.getChildrenDoubleValueInNode( vnode, "a20_flow" );
			en242.setA20Flow( a20_flow );
			
			// n_exposed_facades
			int n_exposed_facades = XMLTools.getChildrenIntValueInNode( vnode, "n_exposed_facades",
					2 );
			en242.setNExposedFacades( n_exposed_facades );
		
			// exists_other_buildings
			boolean  exists_other_buildings = XMLTools.getChildrenBoolValueInNode( vnode, "exists_other_buildings" );
			en242.setExistsOtherBuildings ( exists_other_buildings );
			
			
			// dob
			double dob = XMLTools.getChildrenDoubleValueInNode( vnode, "dob" );
			en242.setDob( dob );
			
			// hobst
			double hobst = XMLTools.getChildrenDoubleValueInNode( vnode, "hobst" );
			en242.setHobst( hobst );
			
			// was_measured_n50
			boolean  was_measured_n50  = XMLTools.getChildrenBoolValueInNode( vnode, "was_measured_n50" );
			en242.setWasMeasuredN50( was_measured_n50 );
			
			// n50
			double n50 = XMLTools.getChildrenDoubleValueInNode( vnode, "n50" );
			en242.setN50( n50 );
			
			// no_class_window_area_auto
			en242.mNoClassWindowAreaAuto =    XMLTools.getChildrenBoolValueInNode( vnode, "no_class_window_area_auto" , true);
			
			// class1_window_area_auto
			en242.mClass1WindowAreaAuto =   XMLTools.getChildrenBoolValueInNode( vnode, "class1_window_area_auto", true );
			
			// class2_window_area_auto
			en242.mClass2WindowAreaAuto =   XMLTools.getChildrenBoolValueInNode( vnode, "class2_window_area_auto", true);
			
			// class3_window_area_auto
			en242.mClass3WindowAreaAuto =   XMLTools.getChildrenBoolValueInNode( vnode, "class3_window_area_auto", true );
			
			// class4_window_area_auto
			en242.mClass4WindowAreaAuto =   XMLTools.getChildrenBoolValueInNode( vnode, "class4_window_area_auto", true );
			
			// no_class_window_area_hardcoded
			en242.mNoClassWindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "no_class_window_area_hardcoded", 0);
			
			// class1_window_area_hardcoded
			en242.mClass1WindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "class1_window_area_hardcoded", 0);
		
			// class2_window_area_hardcoded
			en242.mClass2WindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "class2_window_area_hardcoded", 0);
			
			// class3_window_area_hardcoded
			en242.mClass3WindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "class3_window_area_hardcoded", 0 );
			
			// class4_window_area_hardcoded
			en242.mClass4WindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "class4_window_area_hardcoded", 0 );
			
			// no_class_window_area_to_add
			en242.mNoClassWindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "no_class_window_area_to_add", 0 );
			
			// class1_window_area_to_add
			en242.mClass1WindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "class1_window_area_to_add", 0 );
		
			// class2_window_area_to_add
			en242.mClass2WindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "class2_window_area_to_add", 0 );
			
			// class3_window_area_to_add
			en242.mClass3WindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "class3_window_area_to_add", 0 );
			
			// class4_window_area_to_add
			en242.mClass4WindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "class4_window_area_to_add", 0 );
			
			// passive_ducts
			Elements passive_duct_els = vnode.getChildElements("passive_ducts");
			
			// Only the first passive_ducts container is read. Each passive_duct inside it is
			// handed in document order to createFromXml_PassiveDuct, which receives the EN15242
			// object being filled.
			if (passive_duct_els.size() > 0) {
				Element vpnode = (Element) passive_duct_els.get(0);
				
				// passive_duct
				Elements pelements = vpnode.getChildElements( "passive_duct" );
				
				for (int j = 0; j < pelements.size(); j++) {
					Element vnode_passive = (Element) pelements.get(j);
					createFromXml_PassiveDuct( en242, vnode_passive);
				}
			}
		
			// ventilators
			passive_duct_els = vnode.getChildElements("ventilators");
			
			if (passive_duct_els.size() > 0) {
				Element vpnode = (Element) passive_duct_els.get(0);
				
				// ventilator
				Elements pelements = vpnode.getChildElements( "ventilator" );
				
				for (int j = 0; j < pelements.size(); j++) {
					Element vnode_passive = (Element) pelements.get(j);
					createFromXml_En15242Ventilator( en242, vnode_passive );
				}
			}
			
			// has_mechanical_ventilation
			en242.mHasMechanicalVentilation = XMLTools.getChildrenBoolValueInNode( vnode, "has_mechanical_ventilation", false );
			
			// has_hybrid_ventilation
			en242.mHasHybridVentilation = XMLTools.getChildrenBoolValueInNode( vnode, "has_hybrid_ventilation", false );
			
			// has_summer_heat_rec_bypass
			en242.mHasSummerHeatRecBypass  = XMLTools.getChildrenBoolValueInNode( vnode, "has_summer_heat_rec_bypass", false );
			
			//number_bathroom_windows
			en242.mNumberBathroomWindows = XMLTools.getChildrenIntValueInNode( vnode, "number_bathroom_windows",
					en242.mNumberBathroomWindows );
			
			//daily_hours_mechanical_ventilation
			en242.mDailyHoursMechanicalVentilation = XMLTools.getChildrenDoubleValueInNode( vnode, "daily_hours_mechanical_ventilation", 
					en242.mDailyHoursMechanicalVentilation);
	
			// The EN15242 object is attached only after all its children, ducts and ventilators
			// included, have been filled in.
			ven.setVen15242( en242 );
		}
		else
			ven.setVen15242( null );
		
		//is_mechanical_ventilation 
		boolean is_mechanical_ventilation = XMLTools.getChildrenBoolValueInNode( iventilation, "is_mechanical_ventilation",
				false);
		ven.setMechanicalVentilation( is_mechanical_ventilation );
		
		//has_auto_energy_and_heat_recovey_cons 
		boolean has_auto_energy_and_heat_recovey_cons = XMLTools.getChildrenBoolValueInNode( iventilation, "has_auto_energy_and_heat_recovey_cons",
				false);
		ven.hasAutoEnergyAndHeatRecoveryCons = has_auto_energy_and_heat_recovey_cons;
		
		//is_hibrid_building
		boolean is_hibrid_building = XMLTools.getChildrenBoolValueInNode( iventilation, "is_hibrid_building",
				false);
		ven.mIsHybridBuilding = is_hibrid_building;
		
		
		//mechanical_ventilation_profile 
		String mechanical_ventilation_profile = XMLTools.getChildrenStringValueInNode( iventilation, "mechanical_ventilation_profile",
				"" );
		ven.mechanicalVentilationProfile = mechanical_ventilation_profile;
		
		//mechanical_on_flow
		double mechanical_on_flow = XMLTools.getChildrenDoubleValueInNode( iventilation, "mechanical_on_flow",
				0);
		ven.mecOnInsufflation =  mechanical_on_flow;
		
		//mechanical_on_inflation
		double mechanical_on_inflation = XMLTools.getChildrenDoubleValueInNode( iventilation, "mechanical_on_inflation",
				0);
		ven.mecOnInfiltration =  mechanical_on_inflation;
		
		//mechanical_off_inflation
		double mechanical_off_inflation = XMLTools.getChildrenDoubleValueInNode( iventilation, "mechanical_off_inflation",
				0);
		ven.mecOffInfiltrationWithOcc =  mechanical_off_inflation;
		
		//mec_off_inflation_without_occ: when absent, falls back to the value with occupation
		double mec_off_inflation_without_occ = XMLTools.getChildrenDoubleValueInNode( iventilation, "mec_off_inflation_without_occ", -1);
		
		// The -1 default marks the element as absent, so a file without it reuses the
		// infiltration-with-occupation value read just above; this must stay after that
		// assignment. A file that stores exactly -1 is treated the same way as a missing element.
		if ( mec_off_inflation_without_occ == -1 )
			mec_off_inflation_without_occ = ven.mecOffInfiltrationWithOcc;
		
		ven.mecOffInfiltrationWithoutOcc =  mec_off_inflation_without_occ;
		
		//is_profile_on_off
		boolean is_profile_on_off = XMLTools.getChildrenBoolValueInNode( iventilation, "is_profile_on_off",
				false);
		ven.isProfileOnOff = is_profile_on_off;
		
		//automatic_recs_calculations
		boolean automatic_recs_calculations = XMLTools.getChildrenBoolValueInNode( iventilation, "automatic_recs_calculations",
				false);
		ven.automaticRECSCalculations = automatic_recs_calculations;
		
		iunit.setVentilation( ven );
	}	
}
