/*
 * For each technical system of a unit, removes every subsystem whose type is not among the
 * functions allowed for that system's type. The allowed list comes from the data-types database,
 * and type 19 narrows it to solar only. Removals are gathered during the scan and applied
 * afterwards.
 */
package net.dalranor.mproj;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.EUserException;

public class TechnicalSystemsKernel
{
	public static void clearRogueTechnicalFunctions(Unit aUnit)
	{
		for(TechnicalSystem technicalSystem:aUnit.getTechnicalSystemLst())
		{
			// Collected here and removed after the scan, so the subsystem list is not changed
			// while it is being iterated.
			List<TechnicalSystemInt> toRemoveList=new ArrayList<TechnicalSystemInt>();
			
			// An EUserException inside this block is swallowed, and whatever was gathered before
			// it is still removed below.
			try
			{
				// get allowed list of functions
				List<TechnicalSystemTypeEn> allowedFunctions=DataTypesDBase.getAllowedFunctionsForSystem(technicalSystem.getSystemType(),null);
				
				// system type 19 only allows the solar function
				if (technicalSystem.getSystemType()==19)
				{
					// Clearing changes the list returned by the lookup, so that list must be
					// modifiable.
					allowedFunctions.clear();
					allowedFunctions.add(TechnicalSystemTypeEn.eSOLAR);
				}
				
				for(TechnicalSystemInt subsystem:technicalSystem.getSystemLst())
				{
					boolean ok=false;
					for(TechnicalSystemTypeEn stype:allowedFunctions)
					{
						// A subsystem is kept as soon as any allowed type equals its type.
						if (subsystem.getSystemType()==stype)
						{
							ok=true;
							break;
						}
					}
					
					if (!ok)
					{
						// remove function;
						toRemoveList.add(subsystem);
					}
				}
			}
			catch(EUserException e)
			{
				
			}
			
			for(TechnicalSystemInt subsSystem: toRemoveList)
			{
				technicalSystem.removeSystem(subsSystem);
			}
		}
	}
}
