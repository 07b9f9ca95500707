/*
 * Derives two correction factors for a non-heated space from its settings. getBtrValue picks a
 * reduction coefficient from overrides, the adjacent-building case, ventilation level, volume
 * class and the ratio of the areas Ai over Au. getEmissivityFactor picks a factor from ventilation
 * and emissivity.
 */
package net.dalranor.mproj.project;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceVentEn;
import net.dalranor.mproj.project.reh.den.VenuSizeEn;

public class NHDSpaceData 
{
  // ----------------------------------------------------- //
  // ------------------- Static Methods ------------------ //
  // ----------------------------------------------------- //
  static double getBtrValue(NHPlace space)
  {
    // Reads the active project through the global core worker, so an active project must be set
    // before this is called.
    Project proj = Globals.coreWorker.getActiveProject();
    // Simplified values for existing buildings
    if (proj.isExistingBuilding() && proj.isUseNhpSimplification())
    {
        if (space.getBtrSpaceType() == NHDSpaceTypeEn.ADJACENT_BUILDING)
        {
            return 0.6;
        }
        return 0.8;
    }
    if (space.isHardBtr())
    {
    return space.getHardBtr();
    }
    if (space.getBtrSpaceType() == NHDSpaceTypeEn.ADJACENT_BUILDING)
    {
      return 0.6;
    }
    if (space.getSpaceAirtight() == NHDSpaceVentEn.HIGH_VENTILATED)
    {
    return 1.0;
    }

    double rel;
    double ai = space.getAi();
    double au = space.getAu();
    // Replacing a zero Au by 0.001 avoids dividing by zero, so any positive Ai then gives a large
    // ratio and falls in the last band of its table.
    if (au == 0.0)
    {
        au = 0.001;
    }
    rel = ai / au;
    // Below a ratio of 0.5 every volume class gives 1.0; the tables below use bands [0.5,1),
    // [1,2), [2,4) and 4 or more, e.g. Ai 30 and Au 20 give 1.5, which for a low-ventilated space
    // under 50 returns 0.6.
    if(rel<0.5)
    {
      return 1.0;
    }
    
    if (space.getVsize() == VenuSizeEn.LESS_50)
    {
      if (space.getSpaceAirtight() == NHDSpaceVentEn.LOW_VENTILATED)
      {
        if (rel >= 0.5 && rel < 1.0)
        {
            return 0.7;
        }
        if (rel >= 1.0 && rel < 2.0)
        {
            return 0.6;
        }
        if (rel >= 2.0 && rel < 4.0)
        {
            return 0.4;
        }
        return 0.3;
      }
      if (rel >= 0.5 && rel < 1.0)
      {
        return 0.9;
      }
      if (rel >= 1.0 && rel < 2.0)
      {
        return 0.8;
      }
      
      if (rel >= 2.0 && rel < 4.0)
      {
        return 0.7;
      }
      return 0.5;
    }
    
    if (space.getVsize() == VenuSizeEn.FROM_50_TO_200)
    {
      if (space.getSpaceAirtight() == NHDSpaceVentEn.LOW_VENTILATED)
      {
        if (rel >= 0.5 && rel < 1.0)
        {
            return 0.8;
        }
        if (rel >= 1.0 && rel < 2.0)
        {
            return 0.7;
        }
        if (rel >= 2.0 && rel < 4.0)
        {
            return 0.5;
        }
        return 0.4;
      }
      if (rel >= 0.5 && rel < 1.0)
      {
        return 1.0;
      }
      if (rel >= 1.0 && rel < 2.0)
      {
        return 0.9;
      }
      if (rel >= 2.0 && rel < 4.0)
      {
        return 0.9;
      }
      return 0.8;
    }
    
    // Volume classes other than the two above fall through to this last table.
    if (space.getSpaceAirtight() == NHDSpaceVentEn.LOW_VENTILATED)
    {
      if (rel >= 0.5 && rel < 1.0)
      {
          return 0.9;
      }
      if (rel >= 1.0 && rel < 2.0)
      {
          return 0.8;
      }
      if (rel >= 2.0 && rel < 4.0)
      {
          return 0.6;
      }
      return 0.4;
    }
    
    if (rel >= 0.5 && rel < 1.0)
    {
      return 1.0;
    }
    if (rel >= 1.0 && rel < 2.0)
    {
      return 1.0;
    }
    if (rel >= 2.0 && rel < 4.0)
    {
      return 0.9;
    }
    return 0.8;
  }

  public static double getEmissivityFactor(NHPlace nhspace)
  {
    // Without emissivity data the factor is 0.0; high ventilation gives 0.8 for normal emissivity
    // and 0.7 otherwise, medium gives 1.0 or 0.9, and any other ventilation 1.0.
    double factor = 0.0;
    
    if (nhspace.isHasEmissivity())
    {
      if (nhspace.getSpaceAirtight() == NHDSpaceVentEn.HIGH_VENTILATED)
      {
        if (nhspace.getSpaceEmissivity() == EmissivityEn.NORMAL)
        {
            return 0.8;
        }
        return 0.7;
      }
      else if (nhspace.getSpaceAirtight() == NHDSpaceVentEn.MEDIUM_VENTILATED)
      {
        if (nhspace.getSpaceEmissivity() == EmissivityEn.NORMAL)
        {
            return 1.0;
        }
        return 0.9;
      }
      else
      {
        return 1.0;
      }
	   }
    else
    {
    	return factor;
    }
  }
}
