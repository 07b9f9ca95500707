/*
 * Computes a room's design ventilation flow in two ways. The prescriptive way takes the larger of
 * an occupant-based flow and an area-based pollution flow. The analytic way searches for the
 * occupant flow that keeps the mean indoor CO2 over occupied hours at a limit. Both use the same
 * pollution factors, and both ignore the pollution flow when the activity is sleep. The analytic
 * path runs getAnaliticFlow, then getAnaliticOccFlow, which repeatedly calls a 24-hour CO2
 * simulation driven by getGCO2 and the day's hourly occupancy percentages.
 */
package net.dalranor.mproj.ventilation;

import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.AgeTypeEn;
import net.dalranor.mproj.project.recs.den.PolutionTypeEn;
import net.dalranor.utils.DMath;

class VentilationData
{
	/**
	 * Holds the chosen flow, whether the occupant criterion decided it (false when the pollution
	 * flow won), and the peak hourly CO2 of the last simulation run.
	 */
	static class AnaliticFlowResult
	{
		double flow=0;
		boolean isOccupantsCriteria=true;
		
		double maxCO2=0;
		double meanCO2=0;
	};
	
	
	/**
	 * Returns 0 for components not considered in ventilation. With useInteger, the occupant count
	 * is rounded up unless the fraction rounds to zero at two decimals: 10 occupants at 25% give
	 * 2.5, which becomes 3, while 3.004 stays 3.
	 */
	static double getPrescritiveFlow(VentilationComponent comp,double occPercent,boolean useInteger)
	{
		double res=0;
		
		
		if (comp.m_considerInVentilation)
		{
			double occ=comp.parent.getOccupants()*occPercent/100;
			if (useInteger)
			{
				int tocc=(int) occ;
				if (DMath.roundf(occ, 2)>tocc)
					tocc++;
				occ=tocc;
			}
			double focc=getPrescritiveOcupationFlow(occ,comp.parent.activityType);
			
			
			boolean is_pool=false;
			boolean low_pol_mat=false;
			boolean with_pol=false;
			
			double area=comp.parent.getArea();
			
			// Pools size the pollution flow by the pool area instead of the room area.
			if (comp.polutionType==PolutionTypeEn.POOLS)
			{
				is_pool=true;
				area = comp.poolArea;
			}
			else if (comp.polutionType==PolutionTypeEn.WITH_75_PERCENT)
			{
				low_pol_mat=true;
			}
			else if (comp.polutionType==PolutionTypeEn.WITH_NORMAL)
			{
				with_pol=true;
			}
			double fpol=getPrescritivePolutionFlow(area,with_pol,is_pool,low_pol_mat);
			
			
			//get max
			res=focc;
			// Sleeping rooms always use the occupant flow, even when the area-based flow is
			// larger.
			if (fpol>res && comp.parent.activityType!=ActivityTypeEn.SLEEP)
			{
				res=fpol;
			}
		}
		
		return res;
	}
	
	private static double getPrescritiveOcupationFlow(double occ,ActivityTypeEn activity)
	{
		double res=0;
		
		if (activity!=null)
		{
			res=activity.toAirFlow()*occ;
		}
		return res;
	}
	
	/*Polution percursor flow calculation*/
	private static double getPrescritivePolutionFlow(
			double area,
			boolean hasPolActivity,
			boolean isPool,
			boolean lowPolMaterials)
	{
		// Factor per unit area: pool 20, 75 percent low-polluting materials 2, polluting activity
		// 5, otherwise 3. For example, 50 m² with a polluting activity gives 250.
		double factor=1;
		
		if (isPool)
		{
			factor=20;
		}
		else
		{
			if (lowPolMaterials)
			{
				factor=2;
			}
			else
			{
				if (hasPolActivity)
				{
					factor=5;
				}
				else
				{
					factor=3;
				}
			}
		}
		
		return area*factor;
	}
	
	
	/*
	 * CO2 concentration model methods
	 * 
	 * */
	private static double Cext=390;//ppm
	
	static AnaliticFlowResult getAnaliticFlow(VentilationComponent comp,UsageProfile.DayUsage occProfile)
	{
		AnaliticFlowResult resObj=new AnaliticFlowResult();
		
		double res=0;
		boolean occupantsCriteria=true;
		
		//return occupants critera
		double result[]=getAnaliticOccFlow(comp, occProfile);
		
		double occflow=result[0];
		
		//get pol flow values
		boolean is_pool=false;
		boolean low_pol_mat=false;
		boolean with_pol=false;
		
		double area=comp.parent.getArea();
		
		if (comp.polutionType==PolutionTypeEn.POOLS)
		{
			is_pool=true;
			area = comp.poolArea;
		}
		else if (comp.polutionType==PolutionTypeEn.WITH_75_PERCENT)
		{
			low_pol_mat=true;
		}
		else if (comp.polutionType==PolutionTypeEn.WITH_NORMAL)
		{
			with_pol=true;
		}
		double fpol=getPrescritivePolutionFlow(area,with_pol,is_pool,low_pol_mat);
		
		
		//get max
		res=occflow;
		// Unlike the prescriptive case, this records that the area-based flow won.
		if (fpol>res && comp.parent.activityType!=ActivityTypeEn.SLEEP)
		{
			res=fpol;
			occupantsCriteria=false;
		}
		
		resObj.flow=res;
		resObj.isOccupantsCriteria=occupantsCriteria;
		resObj.maxCO2=result[1];
		
		return resObj;
	}

	/**
	 * Searches for the flow whose mean occupied-hour CO2 is within 0.1 of the limit, which is
	 * 1250, or 1625 when normalLimiar is false. Starting at 45, the flow rises in steps of 45
	 * until the mean falls below the limit. It then bisects between the last flow above the limit
	 * and the last below it; a mean that is too high means the flow is too small, so it raises the
	 * lower bound. The search stops after about 1000 tries and returns the flow with that run's
	 * peak CO2.
	 */
	private static double[] getAnaliticOccFlow(VentilationComponent comp,UsageProfile.DayUsage occProfile)
	{
		double low=0;
		double high=-1;
		double test=45;
		double delta=test;
		
		double max=1250;
		if (!comp.normalLimiar)//penalty
			max=1625;
		
		double res[]=getAnaliticFlowInteraction(comp, test,occProfile,false);
		
		
		double current=res[0];
		double currentCO2=res[1];
		
		double diff=current-max; //must be smaller than max
		
		if (diff<0) high=test;
		
		int n=0;
		while (diff>0.1 || diff<(-0.1))
		{
			if (high==-1)
			{
				test+=delta;
			}
			else
			{
				test=(high+low)/2;
			}
			
			res=getAnaliticFlowInteraction(comp, test,occProfile,false);
			current=res[0];
			currentCO2=res[1];
			
			diff=current-max;
			
			if (diff>0) low=test;
			else high=test;
			
			n++;
			if (n>1000) break; //never more
		}
		
		
		getAnaliticFlowInteraction(comp, test,occProfile,true);
		
		return new double[]{test,currentCO2};
	}
	
	
	/**
	 * Simulates one day hour by hour, starting from the outdoor level Cext. Returns the mean of
	 * the hourly averages over the counted hours (0 if there are none) and the peak end-of-hour
	 * value, which is never below Cext. A null profile means no occupancy.
	 */
	private static double[] getAnaliticFlowInteraction(
			VentilationComponent comp,
			double Qan, //Vent2Max Flow
			UsageProfile.DayUsage occProfile,
			boolean print_values)
	{
		double res=0;
		double profile[]={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		
		if (occProfile!=null) 
		{
			profile=occProfile.hourUsage;
		}
		
		
		double samples[]={	0,0,0,0,0,0,0,0,0,0,0,0,
							0,0,0,0,0,0,0,0,0,0,0,0};
		
		double samples_M[]={ 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		
		int nocc=comp.parent.getOccupants();
		
		double limiar=1250;
		if (!comp.normalLimiar)
			limiar=1650;
		
		//Q*(Cint-Cext)=Gco2_p*n //n-> (M frac*occs) n internal gains 
		double GCO2=getGCO2(comp.ageType,comp.parent.activityType,nocc,limiar);
		
		double vol=comp.parent.getVolume(false);
		
		double lastCint=Cext;
		double maxCint=Cext;
		
		double Cint=0;
		double Cint_m=0;
		
		// Each hour, the concentration decays toward the steady value Cext + GCO2/Qan × the
		// occupancy fraction, by the factor exp(-Qan/vol). Cint is the end-of-hour value carried
		// into the next hour.
		for (int n=0;n<24;n++)
		{
			/*MASS METHOD*/
			Cint=Cext+GCO2/Qan*profile[n]/100+(lastCint-Cext-GCO2/Qan*profile[n]/100)*Math.exp(-Qan/vol);
			// Average over the hour: the steady value plus (start minus steady) × (vol/Qan) × (1 −
			// exp(−Qan/vol)), written here with the signs flipped.
			Cint_m=Cext+GCO2/Qan*profile[n]/100+(vol/Qan)*(Cext-lastCint+GCO2/Qan*profile[n]/100)*
						(Math.exp(-Qan/vol)-1);
			
			samples[n]=Cint;
			samples_M[n]=Cint_m;

			lastCint=Cint;
			
			if (Cint>maxCint) maxCint=Cint;
		}
		
		
		double div=0.00;
		double total=0.00;
		
		for (int n=0;n<24;n++)
		{
			// Only hours at least 50% occupied count toward the mean.
			if (profile[n]>=50)
			{
				total+=samples_M[n];
				div++;
			}
		}
		
		if (div>0)
			res=total/div;
		
		return new double[]{res,maxCint};
		
	}
	
	private static double getGCO2(AgeTypeEn age,ActivityTypeEn activity,int nocc,double limiar)
	{
		double res=0;
		
		// Generation for all occupants at full presence, scaled by the age factors and the
		// activity heat gain; the caller applies the hourly percentage.
		res+=0.0094*age.toAdu()*(activity.toHeatGain()+age.toDeltaM())*nocc*1000000;//mg
		
		return res;
	}
}
