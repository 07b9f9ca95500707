/*
 * Wraps a SurroundingMaterial for the scripting layer, reading each property from it on demand.
 * Besides plain getters it offers rtCalc, where the script names the place type as a string, and
 * getrt, which fixes the type to UPPER_HORIZONTAL and rounds the result.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.utils.DMath;

//xlint:disable removal
//LINTY: The methods of the materials are public and described in the manual
/**
 * Class to export an opaque envelope material into javascript
 * 
 */
public class MaterialEnvolventeOpacaJS extends DescriptionObject{
	
	private SurroundingMaterial surrmat = null;
	
	//--------------------------------------------------------------------------
	/**
	 * Constructor
	 * @param surrmat the material to export
	 */
	public MaterialEnvolventeOpacaJS(SurroundingMaterial surrmat){
		
		this.surrmat = surrmat;
		// The material is also stored in the inherited mbaseObject, so DescriptionObject code
		// works on the same object.
		this.mbaseObject = surrmat;
	}

	//--------------------------------------------------------------------------
	@Override
	public String getDescription() {
		
		return this.surrmat.getDescription();
	}
	
	//--------------------------------------------------------------------------
	public String getcodigoUnidade() {
		
		return this.surrmat.getUnitCode();
	}
	
	//--------------------------------------------------------------------------
	public double getLambda(){
		
		return this.surrmat.getLambda();
	}

	//--------------------------------------------------------------------------
	public double rtCalc(String tipo){
		
		// The string is converted with SurroundingPlaceTypeEn.fromString and passed to the
		// one-argument getRt, unlike getrt, which calls the two-argument form.
		SurroundingPlaceTypeEn type = SurroundingPlaceTypeEn.fromString(tipo);
		
		return this.surrmat.getRt(type);
	}
	
	//--------------------------------------------------------------------------
	public double getespessura(){

		// getespessura passes true to getThickness and getespessuraEmM passes false; neither
		// result is rounded here.
		return this.surrmat.getThickness(true);
	}
	
	//--------------------------------------------------------------------------
	public double getespessuraEmM(){

		return this.surrmat.getThickness(false);
	}
	
	//--------------------------------------------------------------------------
	public boolean getespessuraFixa(){
		
		return this.surrmat.getIsFixedWidth();
	}
	
	//--------------------------------------------------------------------------
	public boolean getMostraLambda(){
		
		return this.surrmat.showLambda();
	}
	
	//--------------------------------------------------------------------------
	public double getmassaFinal(){
		
		return this.surrmat.getFinalMass();
	}
	
	//--------------------------------------------------------------------------
	public String getnome(){
		
		return this.surrmat.getName();
	}
	
	//--------------------------------------------------------------------------
	public String getnomeUnidade(){
		
		return this.surrmat.getUnitName();
	}
	
	//--------------------------------------------------------------------------
	public double getrt(){
		
		// Calls getRt with true and the fixed UPPER_HORIZONTAL type, then passes the result to
		// DMath.roundf with 2. This is the only rounded value in this class.
		return DMath.roundf(this.surrmat.getRt(
										true,
										SurroundingPlaceTypeEn.UPPER_HORIZONTAL),
							2);
	}

	//--------------------------------------------------------------------------
	public String getvalorUnidade(){
		
		return this.surrmat.getUnitValue();
	}

	//--------------------------------------------------------------------------
	
}
