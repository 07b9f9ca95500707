/*
 * Derives an inertia class for an Inertia object, either from its answer flags or from element
 * mass per unit area. calculateInertia picks the path from isHarcoded. The computed path goes
 * through getInertiaLt, which caps each element's mass with getMaxInertiaMass. Decimal places come
 * from global preferences and are passed to DMath.roundf.
 */
package net.dalranor.mproj.inertia;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.utils.DMath;

public class InertiaData 
{
	static public InertiaEn calculateInertia(Inertia inertia)
	{
		InertiaEn iner_type = InertiaEn.WEAK;

		if(inertia.isHarcoded())		
			iner_type = getTableInertia(inertia);
		
		else
		{
			final double lt =  getInertiaLt(inertia, false);		
			// Lt below 150 stays WEAK, 150 to 400 inclusive is MEAN, and above 400 is STRONG. For
			// example, 400 gives MEAN and 400.01 gives STRONG.
			if((lt >= 150) && (lt <= 400))
				iner_type = InertiaEn.MEAN;
			else
				if(lt > 400)
					iner_type = InertiaEn.STRONG;														
		}
		
		return iner_type;
	}
	
	static public InertiaEn getTableInertia(Inertia inertia)
	{
		if(inertia.m_userDefined)
			return inertia.getHardInertia();
		
		// WEAK needs all three weak flags and no strong flag. STRONG needs all six strong flags
		// and no weak flag. Any other mix, including no flags set, gives MEAN. Example: with only
		// m_weakRoof set, both tests fail, so the result is MEAN.
		boolean isWeek   = true;
		boolean isStrong = true;
		
		if(		inertia.m_weakRoof || inertia.m_weakFloor ||  inertia.m_weakWall )
			isStrong = false;
		
		if(!(	inertia.m_weakRoof && inertia.m_weakFloor &&  inertia.m_weakWall))
			isWeek = false;
		
		if(    (inertia.m_strongFloorRoof   || inertia.m_strongRoofSurface   || inertia.m_strongFloorSurface ||
                inertia.m_strongInteriorWall || inertia.m_strongExternalWall || inertia.m_strongInternalWall))
			isWeek = false;
		
		if(!(	inertia.m_strongFloorRoof && inertia.m_strongRoofSurface  && inertia.m_strongFloorSurface &&
				inertia.m_strongInteriorWall && inertia.m_strongExternalWall && inertia.m_strongInternalWall))
		    isStrong = false;
		
		
		
		if(isWeek)
			return InertiaEn.WEAK;
		
		if(isStrong)
			return InertiaEn.STRONG;
		
		
		return InertiaEn.MEAN;
	}
	
	static public double getInertiaLt(Inertia inertia, boolean isResult)
	{
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);		
		if(isResult)
			decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);
						
		double total_mass = 0;
		
		/* get data */
		List<InertiaMassElement> mass_element_lst = inertia.getElementLst();
		for(InertiaMassElement element : mass_element_lst)
		{
			final double area   = element.getArea();
			final double mass   = element.getMass();
			final double coeff  = element.getCoeff();		
			
			final double max_mass = getMaxInertiaMass(element.getElementType(), false);
			
			double apreciate_mass = mass;
			if(apreciate_mass > max_mass)
				apreciate_mass = max_mass;
			
			// Example: an element with area 20, mass 400, type PAREDE_INTERIOR (cap 300) and coeff
			// 1 adds 6000. With a fraction area of 30, Lt is 200, which calculateInertia rates
			// MEAN.
			final double tmass = (area * apreciate_mass * coeff);
			total_mass += tmass;
		}		
		
		final double lt = total_mass/inertia.getFractionArea();
		return DMath.roundf(lt, decPlaces);
	}
	
	static public double getMaxInertiaMass(InertiaElementTypeEn inerEType, boolean isResult)
	{		
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);		
		if(isResult)
			decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);
		
		double value = 150;
		// The cap is 300 for PAREDE_INTERIOR and PAVIMENTO_INTERIOR, and 150 for any other type.
		if(inerEType == InertiaElementTypeEn.PAREDE_INTERIOR)
			value = 300;
		else
			if(inerEType == InertiaElementTypeEn.PAVIMENTO_INTERIOR)
				value = 300;
		
		return DMath.roundf(value, decPlaces);
	}
}
