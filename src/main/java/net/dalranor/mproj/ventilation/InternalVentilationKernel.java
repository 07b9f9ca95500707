package net.dalranor.mproj.ventilation;

import java.util.List;

import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.den.TerrainTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.ventilation.VentilationEN15242.PassiveDuct;
import net.dalranor.mproj.ventilation.VentilationEN15242.Ventilator;
import net.dalranor.mproj.ventilation.den.BuildShieldingEn;
import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.mproj.ventilation.den.FacadePartEn;
import net.dalranor.mproj.ventilation.den.RoofInclinationEn;

public class InternalVentilationKernel
{
private VentilationEN15242 mVen15242;
public FacadePartEn mFacadePart;
public BuildShieldingEn mBuildShielding;
private double mPInternal;
private boolean mAllowBlindBoxAndFrame2;
private final double TREF=273.15d+10; //Kelvin degrees
private final double RAR_REF=1.22d; //beware this value depend on temperature by function RAR=345.443/TK
private final double TINT=18d; //Celsius degrees

	public InternalVentilationKernel()
	{
	this.mVen15242=null;
	this.mFacadePart=FacadePartEn.LOW;
	this.mBuildShielding=BuildShieldingEn.SHIELDED;
	this.mPInternal=0d;
	this.mAllowBlindBoxAndFrame2=true;
	}

	public void setVen15242(VentilationEN15242 aObject)
	{
	this.mVen15242=aObject;
	}


	/**
	 * Obtains the reference value of Cp to compute pressure on the external facade.
	 * @param aFp facade part
	 * @param aBs building shielding
	 * @param aOrient facade orientation
	 * @return double number
	 */
	private double getFacadeCp(FacadePartEn aFp,BuildShieldingEn aBs,OrientationEn aOrient)
	{
	if (aOrient==OrientationEn.N)
		{
		if (aFp==FacadePartEn.LOW)
		   {
			if (aBs==BuildShieldingEn.OPEN) return 0.5d;
			else 
				{
				if (aBs==BuildShieldingEn.NORMAL) return 0.25d;
		    	else return 0.05d;
				}
		   }
		else	
			{
			if (aFp==FacadePartEn.MEDIUM)
				{
				if (aBs==BuildShieldingEn.OPEN) return 0.65d;
				else {
					if (aBs==BuildShieldingEn.NORMAL) return 0.45d;
		    		else return 0.25d;
					}
				}
			else return 0.8d;
			}
		}
	else
		{
		if (aOrient==OrientationEn.S)
			{
			if (aFp==FacadePartEn.LOW)
			   {
				if (aBs==BuildShieldingEn.OPEN) return -0.7d;
				else 
					{
					if (aBs==BuildShieldingEn.NORMAL) return -0.5d;
					else return -0.3d;
					}
			   }
			else	
				{
				if (aFp==FacadePartEn.MEDIUM)
					{
					if (aBs==BuildShieldingEn.OPEN) return -0.7d;
					else {
						if (aBs==BuildShieldingEn.NORMAL) return -0.5d;
						else return -0.3d;
						}
					}
				else return -0.7d;
				}
			}
		else return 0d;
		}
	}

	/**
	 * Returns value of Cp on cowels and ducts
	 * Note that for air supply ducts we use mean values of Cp at northern and 
	 * southern facades
	 * @param aBs
	 * @param aInclination
	 * @param aExtraction
	 * @return double number
	 */
	private double getDuctCp(BuildShieldingEn aBs,RoofInclinationEn aInclination,boolean aExtraction)
	{
	if (aExtraction)
		{
		if (aInclination==RoofInclinationEn.LOW)
			{
			if (aBs==BuildShieldingEn.OPEN) return -0.7d;
			else {
				if (aBs==BuildShieldingEn.NORMAL) return -0.6d;
				else return -0.5d;
				}
			}
		else 
			{
			if (aInclination==RoofInclinationEn.MEDIUM)
				{
				   if (aBs==BuildShieldingEn.OPEN) return -0.6d;
				   else 
					   {
					   if (aBs==BuildShieldingEn.NORMAL) return -0.5d;
					   else return -0.4d;
					   }
			     }
			else return -0.2d;
			}
		}
	else
		{
		double cp1=this.getFacadeCp(this.mFacadePart,aBs,OrientationEn.N);
		double cp2=this.getFacadeCp(this.mFacadePart,aBs,OrientationEn.S);
		// A supply duct uses the mean of the N and S facade Cp values for the current facade part.
		return (cp1+cp2)/2d;
		}
	
	}


	/**
	 * Returns the flow of all extraction ventilators in m3/h as a negative value,
	 * or 0 when mechanical systems are not in use.
	 * @return double number
	 */
	public double getExtractionFlow()
	{
	double total=0d;
	if (!this.mVen15242.mHasMechanicalVentilation || !this.mVen15242.mMayUseMechanicalSystems) return total;
	for (Ventilator ventilator:this.mVen15242.mVentilatorLst)
		{
		if (ventilator.mIsExtraction) total-=ventilator.mFlow;
		}
	return total;
	}

	/**
	 * Returns sum of all insufflation ventilators flow in m3/h,
	 * or 0 when mechanical systems are not in use.
	 * @return double number
	 */
	public double getInsufflationFlow()
	{
	double total=0d;
	if (!this.mVen15242.mHasMechanicalVentilation || !this.mVen15242.mMayUseMechanicalSystems) return total;
	for (Ventilator ventilator:this.mVen15242.mVentilatorLst)
		{
		if (!ventilator.mIsExtraction) total+=ventilator.mFlow;
		}
	return total;
	}

	/**
	 * Returns internal air density RAR in kg/m3 at 18 Celsius degrees
	 * @return double number
	 */
	public double getRarInt()
	{
	double value=0d;
	// This value equals 345.443/(273.15+18), matching getRarExt at TINT.
	value=1.1864777606044994d;
	return value;
	}

	/**
	 * Returns external air density RAR in kg/m3
	 * Obtained from average winter temperature
	 * @return double number
	 */
	public double getRarExt()
	{
	double value=0d;
	double tExt=ProjectData.getTexti(this.mVen15242.mUnit.getProject());
	value=345.443d/(273.15d+tExt);
	return value;
	}

	/**
	 * Returns total wind pressure on the facade in Pa
	 * @param aCp pressure coefficient
	 * @return double number
	 */
	private double getPw(double aCp)
	{
	double value=0d;
	value=aCp*0.5d*Math.pow(this.getWindVelocity(true),2d)*this.getRarExt();
	return value;
	}


	/**
	 * Returns stack pressure in Pa at height aZ relative to the maximum height
	 * @param aZ
	 * @return double number
	 */
	private double getPst(double aZ)
	{
	// Stack pressure is zero at getZmax and grows downward with the density difference. With
	// colder outside air it is positive below zmax, pushing air in.
	double pst=-1d*(aZ-this.getZmax())*(this.getRarExt()-this.getRarInt())*9.81d;
	return pst;
	}

	/**
	 * Returns flow of autoregulable facade openings if exist
	 * and sum of all the openings flow together
	 * [m3/h]
	 * @param aA2 flow of A2 openings
	 * @param aA10 flow of A10 openings
	 * @param aA20 flow of A20 openings
	 * @param aDp the total pressure difference at this level in Pa
	 * @return double number
	 */
	private double getAutoRegFlow(double aA2,double aA10,double aA20,double aDp)
	{
	double a2flow=0d,a10flow=0d,a20flow=0d;
	// The area of each kind of opening is split over the exposed facades and over two
	// orientations, N and S, which are the two sides each facade is modelled with.
	double ca2=aA2/(this.mVen15242.mNExposedFacades*2d);
	if (aA2>0d)
	  {
	  // Below the nominal pressure the flow follows a square-root law and reaches the nominal
	  // value (ca) at that pressure: sqrt(0.5*2) = 1. Above it, the flow rises linearly to 1.5*ca
	  // at 100 Pa.
	  if (Math.abs(aDp)<2d) a2flow=Math.pow(0.5d,0.5d)*Math.pow(Math.abs(aDp),0.5d)*ca2;
	  else a2flow=(1d+(Math.abs(aDp)-2d)*0.5d/98d)*ca2*1d;
	  }
	double ca10=aA10/(this.mVen15242.mNExposedFacades*2);
	if (aA10>0d)
	  {
	  if (Math.abs(aDp)<10d) a10flow=Math.pow(0.1d,0.5d)*Math.pow(Math.abs(aDp),0.5d)*ca10;
	  else a10flow=(1d+(Math.abs(aDp)-10d)*0.5d/90d)*ca10*1d;
	  }
	double ca20=aA20/(this.mVen15242.mNExposedFacades*2d);
	if (aA20>0d)
	  {
	  if (Math.abs(aDp)<20d) a20flow=Math.pow(0.05d,0.5d)*Math.pow(Math.abs(aDp),0.5d)*ca20;
	  else a20flow=(1d+(Math.abs(aDp)-20d)*0.5d/80d)*ca20*1d;
	  }
	return a2flow+a10flow+a20flow;
	}


	/**
	 * Returns the z coordinate that includes the upper opening(s) or duct(s)
	 * in m
	 * @return double number
	 */
	public double getZmax()
	{
	double ceiling=this.mVen15242.mUnit.getCeiling(false);
	double nFloors=this.mVen15242.mUnit.getNumberFloors();
	// Guards against zero or negative floor counts in the zmax height.
	if (nFloors<1d) nFloors=1d;
	// The default level is 75% of the unit height. Any passive duct outlet above the unit raises
	// it to that duct top.
	double z_max=0.75d*ceiling*nFloors; // default at 75% of the unit height
	for (PassiveDuct pd:this.mVen15242.mDuctLst)
		{
		if (pd.getHeight()+ceiling*nFloors>z_max) z_max=pd.getHeight()+ceiling*nFloors;
		}
	return z_max;	
	}

	
	/**
	 * Obtains flow using openings (windows + blindbox + alwaysopen A2,A10,A20)
	 * Don't include ducts
	 * @param aZ
	 * @param aOrientation
	 * @return double number
	 */
	private double getOpeningsFlow(double aZ,OrientationEn aOrientation)
	{
	// With a single exposed facade only the N side is modelled, and the S calls contribute
	// nothing.
	if (this.mVen15242.mNExposedFacades==1 && aOrientation==OrientationEn.S) return 0d; //solo una fachada exterior
	double ceiling=this.mVen15242.mUnit.getCeiling(false);
	double nFloors=this.mVen15242.mUnit.getNumberFloors();
	double cp=this.getFacadeCp(this.mFacadePart,this.mBuildShielding,aOrientation);
	// aZ is a fraction of the unit height. For example, 0.75 with a 2.5 m ceiling and 2 floors
	// gives 3.75 m.
	double z_loc=aZ*ceiling*nFloors;
	double pst_n=getPst(z_loc);
	// Pressure difference across the opening is the outside wind pressure minus the internal
	// pressure plus the stack term.
	double dp=this.getPw(cp)-this.mPInternal+pst_n;
	double winflow=this.getWindowFlow(dp);
	double bbflow=this.getBlindBoxFlow(dp);
	double fixedflow=this.getFixedOpeningsFlow(dp);
	double n50low=this.getN50Flow(dp);
	double a2=this.getAutoRegFlow(this.mVen15242.mA2Flow,0d,0d,dp);
	double a10=this.getAutoRegFlow(0d,this.mVen15242.mA10Flow,0d,dp);
	double a20=this.getAutoRegFlow(0d,0d,this.mVen15242.mA20Flow,dp);
	double total=bbflow+a2+a10+a20+winflow+fixedflow+n50low;
	// The component flows are built from |dp|, so the sign of dp is applied at the end. Positive
	// means inflow.
	if (dp<0d) total=-total;
	return total;
	}


	/**
	 * Returns flow in m3/h using simple openings if exists
	 * @param aDp
	 * @return double number
	 */
	private double getFixedOpeningsFlow(double aDp)
	{
	double total=0d;
	// The area is split per exposed facade and per N/S side. 0.281 is the factor for m3/h per m2
	// at a pressure of 1 Pa.
	double cfo=this.mVen15242.mFixedOpeningsArea/this.mVen15242.mNExposedFacades*0.281d/2d; //m3/m2h
	total=cfo*Math.pow(Math.abs(aDp),0.5d);
	return total;
	}

	/**
	 * Returns the resistence factor of a duct from its properties
     * multiplied by the number of the ducts with the same
     * characteristics.
	 * @param aPd
	 * @return double number
	 */
	private double getDuctC(PassiveDuct aPd)
	{
	double res=0d;
	if (aPd.mPressureLoss==DuctPressureLossEn.LOW) res=113d/(Math.pow(2.03d+0.14d*Math.abs(aPd.getHeight()),0.5d));
	else {
		 if (aPd.mPressureLoss==DuctPressureLossEn.MEDIUM) res=44.2d/(Math.pow(1.93d+0.14d*Math.abs(aPd.getHeight()),0.5d));
		 else res=28.3d/(Math.pow(3.46d+0.21d*Math.abs(aPd.getHeight()),0.5d));
		 }
	res=res*aPd.mNumberEquals;
	return res;
	}
	
	/**
	 * Returns the flow in m3/h of an individual passive duct
	 * @param aPd
	 * @return double number [m3/h]
	 */
	private double getDuctFlow(PassiveDuct aPd)
	{
	double ceiling=this.mVen15242.mUnit.getCeiling(false);
	double nFloors=this.mVen15242.mUnit.getNumberFloors();
	double cp=this.getDuctCp(this.mBuildShielding,aPd.mRoofType,aPd.mIsExtraction);
	double pw=this.getPw(cp);
	double z=aPd.getHeight()+ceiling*nFloors;
	double c=this.getDuctC(aPd); //m3/h Pa^0.5
	// A supply duct (not extraction) is evaluated at the negative of its height, while an
	// extraction duct is evaluated at its outlet above the unit.
	if (!aPd.mIsExtraction) z=-aPd.getHeight();
	double pst_n=getPst(z);
	double dp=pw-this.mPInternal+pst_n;
	double total=c*Math.pow(Math.abs(dp),0.5d);
	// The result carries the sign of dp, like the opening flows: positive is inflow.
	if (dp<0d) total=-total; 
	return total;
	}

	/**
	 * We have measured the total value of n50 for the complete space
	 * Here we know how to distribute into all the environment
	 * Note: we divide it by 2 to apply the value mean for north and south facades!
	 * @param aDp
	 * @return double number
	 */
	private double getN50Flow(double aDp)
	{
	double totalCn50=0d,total=0d;
	if (this.mVen15242.mWasMeasuredN50)
		{
		// Leakage coefficient taken from n50: for example, n50 = 3 /h and V = 200 m3 give
		// 600/50^0.67 ≈ 43.5 m3/h per Pa^0.67. This is then halved for the N and S sides and
		// divided by the number of facades.
		totalCn50=this.mVen15242.mN50*this.mVen15242.mUnit.getVolume()/Math.pow(50d,0.67d);
		totalCn50=totalCn50/2d/this.mVen15242.mNExposedFacades;
		total=totalCn50*Math.pow(Math.abs(aDp),0.67d);
		}
	return total;
	}
	
	
	/**
	 * Use for the shutter box flow calculation
	 * from the low or high permeability of the shutter boxes of the windows
     * Returns flow in m3/h
	 * @param aDp
	 * @return double number
	 */
	private double getBlindBoxFlow(double aDp)
	{
	if (!this.mAllowBlindBoxAndFrame2) return 0d;
	List<Window> winLst=this.mVen15242.mUnit.getWindows();
	double totalCbbLow=0d;
	double totalCbbHigh=0d;
	double total=0d;
	// Window, door and blind box leakage is used only when n50 was not measured. A measured n50
	// already covers them.
	if (!this.mVen15242.mWasMeasuredN50)
		{
		for (Window win:winLst)
			{
			if (win.getFrameAirPermeability()==FrameAirPermeabilityEn.NOT_APPLY) continue;
			BlindBoxPermEn bbox_perm=win.getBlindBoxPerm();
			if (win.getNotHeatedPlace()!=null)
           		{
           		NHPlace nhspace=win.getNotHeatedPlace();
           		switch(nhspace.getVentilationInfluence())
           			{
           			case AIRTIGHT:
           				continue;
           			case LOW_PERMEABLE:
           				// A low-permeable unheated space in front of the window reduces a
           				// high-permeability blind box to low.
           				if (bbox_perm==BlindBoxPermEn.eHIGH) bbox_perm=BlindBoxPermEn.eLOW;
           				break;
           			}
           		}
			if (bbox_perm==BlindBoxPermEn.eLOW) totalCbbLow+=win.getArea()*0.7d;
			else {
				if (bbox_perm==BlindBoxPermEn.eHIGH) totalCbbHigh+=win.getArea()*7d;
				}
			}
		totalCbbLow=totalCbbLow/2d/this.mVen15242.mNExposedFacades;
		totalCbbHigh=totalCbbHigh/2d/this.mVen15242.mNExposedFacades;
		total=totalCbbLow*Math.pow(Math.abs(aDp),0.67d);
		total+=totalCbbHigh*Math.pow(Math.abs(aDp),0.5d);
		}
	return total;
	}
	
	
	/**
	 * Use for the window and door flow calculation
	 * When verifying the minimum, windows and doors without class or of class 1 or 2 are skipped.
	 * Returns flow in m3/h
	 * @param aDp
	 * @return double number
	 */
	private double getWindowFlow(double aDp)
	{
	List<Window> winLst=this.mVen15242.mUnit.getWindows();
	List<Surrounding> surrLst=this.mVen15242.mUnit.getSurroundingLst();
	double totalCwin=0d;
	double total=0d;
	if (!this.mVen15242.mWasMeasuredN50)
		{
		for (Window win:winLst)
			{
			if (win.getFrameAirPermeability()==FrameAirPermeabilityEn.NOT_APPLY) continue;
			if (!this.mAllowBlindBoxAndFrame2 && (win.getFrameAirPermeability()==FrameAirPermeabilityEn.WITHOUT || 
					win.getFrameAirPermeability()==FrameAirPermeabilityEn.CLASS_1 ||
					win.getFrameAirPermeability()==FrameAirPermeabilityEn.CLASS_2)) continue;
			double m=100.d;
			FrameAirPermeabilityEn base_fap=win.getFrameAirPermeability();
			if (win.getNotHeatedPlace()!=null)
        		{
        		NHPlace nhspace=win.getNotHeatedPlace();
        		switch(nhspace.getVentilationInfluence())
        			{
        			case AIRTIGHT:
        				continue;
        			case LOW_PERMEABLE:
        				// Behind a low-permeable unheated space, any class below 4 is treated as
        				// class 3.
        				if (base_fap.toValue()<4) base_fap=FrameAirPermeabilityEn.CLASS_3;
        				break;
        			case MEDIUM_PERMEABLE:
        				if (base_fap==FrameAirPermeabilityEn.WITHOUT) base_fap=FrameAirPermeabilityEn.CLASS_1;
        				break;
        			}
        		}
			if (base_fap==FrameAirPermeabilityEn.CLASS_1) m=50d;
				else {
					if (base_fap==FrameAirPermeabilityEn.CLASS_2) m=27d;
					else {
						if (base_fap==FrameAirPermeabilityEn.CLASS_3) m=9d;
						else {
							if (base_fap==FrameAirPermeabilityEn.CLASS_4) m=3d;
							}
						}
				}
			totalCwin+=m*win.getArea();
			}
		for (Surrounding bsurr:surrLst)
			{
			if (bsurr.getType()==SurroundingTypeEn.DOOR)
				{
				// Doors are skipped only in minimum checks, when their class is WITHOUT, 1 or 2. A
				// null class passes this test and is then treated as WITHOUT.
				if (this.mAllowBlindBoxAndFrame2 || (bsurr.getFrameAirPermeability()!=FrameAirPermeabilityEn.WITHOUT && 
						bsurr.getFrameAirPermeability()!=FrameAirPermeabilityEn.CLASS_1 &&
						bsurr.getFrameAirPermeability()!=FrameAirPermeabilityEn.CLASS_2))
					{
					double m=100.d;
					FrameAirPermeabilityEn base_fap=bsurr.getFrameAirPermeability();
					if (base_fap==null) base_fap=FrameAirPermeabilityEn.WITHOUT;
					if (bsurr.getNotHeatedPlace()!=null)
		        		{
		        		NHPlace nhspace=bsurr.getNotHeatedPlace();
		        		switch(nhspace.getVentilationInfluence())
		        			{
		        			case AIRTIGHT:
		        				// Inside the switch, continue moves on to the next surrounding and
		        				// skips this door.
		        				continue;
		        			case LOW_PERMEABLE:
		        				if (base_fap.toValue()<4) base_fap=FrameAirPermeabilityEn.CLASS_3;
		        				break;
		        			case MEDIUM_PERMEABLE:
		        				if (base_fap==FrameAirPermeabilityEn.WITHOUT) base_fap=FrameAirPermeabilityEn.CLASS_1;
		        				break;
		        			}
		        		}
					if (base_fap==FrameAirPermeabilityEn.CLASS_1) m=50d;
						else {
							if (base_fap==FrameAirPermeabilityEn.CLASS_2) m=27d;
							else {
								if (base_fap==FrameAirPermeabilityEn.CLASS_3) m=9d;
								else {
									if (base_fap==FrameAirPermeabilityEn.CLASS_4) m=3d;
									}
								}
						}
					totalCwin+=m*bsurr.getArea();
					}
				}
			}
		// Values of m are the flows at 100 Pa. Dividing by 100^0.67 (about 21.9) gives the
		// coefficient at 1 Pa. For example, class 3 gives 9/21.9 ≈ 0.41 m3/h m2.
		totalCwin=totalCwin/Math.pow(100d,0.67d);
		// now the resulting factor is in m3/hm2Pa0.67
		totalCwin=totalCwin/2d/this.mVen15242.mNExposedFacades;
		total=totalCwin*Math.pow(Math.abs(aDp),0.67d);
		}
	return total;
	}

	/**
	 * Returns the flow balance of the unit in m3/h at the current internal pressure
	 * @return double number
	 */
	public double getQintRes()
	{
	double z_l=0.25d;
	double z_h=0.75d;
	double qNh=getOpeningsFlow(z_h,OrientationEn.N);
	double qNl=getOpeningsFlow(z_l,OrientationEn.N);
	double qSh=getOpeningsFlow(z_h,OrientationEn.S);
	double qSl=getOpeningsFlow(z_l,OrientationEn.S);
	double ductTotal=0d;
	for (PassiveDuct pd:this.mVen15242.mDuctLst)
		{
		double dflow=this.getDuctFlow(pd);
		ductTotal+=dflow;	
		}
	double extraction=this.getExtractionFlow();
	double insufflation=this.getInsufflationFlow();
	double res=qNh+qNl+qSh+qSl+ductTotal+extraction+insufflation;
	return res;
	}

	/**
	 * Finds the internal pressure that balances the flows of the unit,
	 * first bracketing the solution and then bisecting it.
	 */
	private void getQint()
	{
	double qiA=-5d,qiB=5d,qiC=0d;
	double resA,resB,resC;
	boolean limit_found=false;
	boolean up_flow=true;
	double dif=0.01d; //m3/h
	double step=2d;
	mPInternal=qiA;
	resA=this.getQintRes();
	mPInternal=qiB;
	resB=this.getQintRes();
	// Equal residuals at both ends mean the balance does not depend on the internal pressure.
	// mPInternal is then left at 5 Pa, the last value set.
	if (resA==resB) return; // the system is not compensated - no solution
	// The residual falls as internal pressure rises, so a root lies between qiA and qiB when resA
	// >= 0 and resB <= 0.
	if (resA>=0d && resB<=0d) limit_found=true;
	if (!limit_found && resA<0d) up_flow=false;
		else {
			if (!limit_found && resB>0d) up_flow=true;
		     }
	if (Math.abs(resB)<=dif)
		{
		mPInternal=qiB;
		return; // we have found a solution
		}
	int nt=0;
	// The bracket is widened on one side with a step that doubles each time: 2, 4, 8... After 26
	// tries the upper end has moved by about 2^27 Pa. If that fails, the bisection below still
	// runs and may abort at the sign check.
	while (!limit_found)
	   {
	   if (up_flow)
	   	{
		if (resB>0d)
			{
			qiA=qiB;
			resA=resB;
			}
		qiB=qiB+step;
		mPInternal=qiB;
		resB=this.getQintRes();
		if (resA>=0d && resB<=0d) limit_found=true;
	   	}
	   else
		{
		if (resA<0d)
			{
			qiB=qiA;
			resB=resA;
			}
		qiA=qiA-step;
		mPInternal=qiA;
		resA=this.getQintRes();
		if (resA>=0d && resB<=0d) limit_found=true;
		}
	   nt++;
	   if (nt>25) break; // no solution found
	   step=step*2d;
	   }
	qiC=(qiA+qiB)/2d;
	mPInternal=qiC;
	resC=this.getQintRes();
	// All three residuals share one sign, so no root is bracketed. mPInternal stays at the
	// midpoint.
	if ((resC>0d && resA>0d && resB>0d) || (resC<0d && resA<0d && resB<0d)) return; //no solution, abort
	// Stops only when |residual| <= 0.01 m3/h. There is no iteration limit, so the loop relies on
	// the residual changing sign across the bracket.
	while (Math.abs(resC)>dif)
		{
		if (resC>0d && resA>0d)
			{
			qiA=qiC;
			resA=resC;
			}
		if (resC>0d && resB>0d)
			{
			qiB=qiC;
			resB=resC;
			}
		if (resC<0d && resB<0d)
			{
			qiB=qiC;
			resB=resC;
			}
		if (resC<0d && resA<0d)
			{
			qiA=qiC;
			resA=resC;
			}
		qiC=(qiA+qiB)/2d;	
		mPInternal=qiC;
		resC=this.getQintRes();
		}
	}

	
	/**
	 * Returns total ventilation flow in m3/h
	 * @return double number
	 */
	public double getFlow()
	{
	double baseRph=this.getRph();
	double flow=baseRph*this.mVen15242.mUnit.getVolume();
	return flow;
	}
	
	/**
	 * Sets the facade part from the height of the top of the unit above the ground
	 */
	private void updateFacadePart()
	{
	// Height of the top of the unit above the ground. Up to 15 m is LOW, up to 50 m is MEDIUM, and
	// above that is HIGH.
	double fh=this.mVen15242.mUnit.getUnitSize().getHeightFromGround()+this.mVen15242.mUnit.getCeiling(false);
	if (fh<=15d) this.mFacadePart=FacadePartEn.LOW;
	else {
		if (fh<=50d) this.mFacadePart=FacadePartEn.MEDIUM;
		     else this.mFacadePart=FacadePartEn.HIGH;
		 }
	}
	
	/**
	 * Sets the building shielding from the height of and the distance to
	 * the surrounding obstacles
	 */
	private void updateBuildShielding()
	{
	this.mBuildShielding=BuildShieldingEn.OPEN;
	if (this.mVen15242.mExistsOtherBuildings)
		{
		double hbuild=this.mVen15242.mUnit.getNumberFloorsBody()*this.mVen15242.mUnit.getUnitSize().getMeanFloorHeight();
		double rel=0d;
		// rel is distance over obstacle height. It stays 0 for a non-positive obstacle height,
		// which leads to SHIELDED if the height test passes.
		if (mVen15242.mHobst>0d) rel=this.mVen15242.mDob/this.mVen15242.mHobst;
		if (this.mFacadePart==FacadePartEn.LOW) 
			{
			double min=hbuild;
			if (min>15d) min=15d;
			if (this.mVen15242.mHobst>=0.5d*min)
				{
				if (rel>4d) this.mBuildShielding=BuildShieldingEn.OPEN;
					else {
						if (rel>=1.5d) this.mBuildShielding=BuildShieldingEn.NORMAL;
						else this.mBuildShielding=BuildShieldingEn.SHIELDED;
						}
				}
			}
		else {
			if (mFacadePart==FacadePartEn.MEDIUM) 
				{
				// For the MEDIUM part, the obstacle must reach 15 m plus half the body height
				// above 15 m, with that excess capped at 35 m.
				double min=hbuild-15d;
				if (min>35d) min=35d;
				if (this.mVen15242.mHobst>=15d+0.5d*min)
					{
					if (rel>4d) this.mBuildShielding=BuildShieldingEn.OPEN;
						else {
							if (rel>=1.5d) this.mBuildShielding=BuildShieldingEn.NORMAL;
							else this.mBuildShielding=BuildShieldingEn.SHIELDED;
							}
					}
				}
		     }
		}
	}

	public void updateFacadeAndBuildShielding()
	{
	this.updateFacadePart();
	this.updateBuildShielding();
	}

	/**
	 * Number of changes / hour
	 * @return double number
	 */
	public double getRph()
	{
	return this.getRph(false);
	}
	
	
	/**
	 * Number of changes / hour, adding only the positive flows
	 * @param aVerifyMin
	 * @return double number
	 */
	public double getRph(boolean aVerifyMin)
	{
	// This flag is an instance field read by getBlindBoxFlow and getWindowFlow. The solve and the
	// flow sums below must run after it is set.
	this.mAllowBlindBoxAndFrame2=!aVerifyMin;
	this.updateFacadeAndBuildShielding();
	this.getQint();
	double totalQ=0d;
	double z_l=0.25d;
	double z_h=0.75d;
	double qNh=getOpeningsFlow(z_h,OrientationEn.N);
	double qNl=getOpeningsFlow(z_l,OrientationEn.N);
	double qSh=getOpeningsFlow(z_h,OrientationEn.S);
	double qSl=getOpeningsFlow(z_l,OrientationEn.S);
	for (PassiveDuct pd:this.mVen15242.mDuctLst)
		{
		double tpd=this.getDuctFlow(pd);
		// Only inflows (positive values) count as air changes. The duct flow is computed a second
		// time here with the same state, so both calls give the same value.
		if (tpd>0d) totalQ+=this.getDuctFlow(pd);
		}
	if (qNh > 0d) totalQ+= qNh;
 	if (qNl > 0d) totalQ+= qNl;
 	if (qSh > 0d) totalQ+= qSh;
 	if (qSl > 0d) totalQ+= qSl;
 	double extraction=this.getExtractionFlow();
    // Extraction is never positive, since getExtractionFlow returns 0 or a negative value. In
    // practice this line never adds anything.
    if (extraction>0d) totalQ+=extraction;
 	double insuflation=this.getInsufflationFlow();
 	if (insuflation>0d) totalQ+=insuflation;
	double rph=totalQ/this.mVen15242.mUnit.getVolume();
	return rph;
	}
	
	/**
	 * Returns [m/s]
	 * @param aFinalValue
	 * @return double number
	 */
	public double getWindVelocity(boolean aFinalValue)
	{
	if (aFinalValue)
		{
		double vel=0d;
		Project project=this.mVen15242.mUnit.getProject();
		double alpha=0.2d;
		double zu=400d;
		if (project.getTerrainRoughness()==TerrainTypeEn.ROUGHNESS_1)
			{
			alpha=0.4d;
			zu=550d;
			}
		else {
			if (project.getTerrainRoughness()==TerrainTypeEn.ROUGHNESS_2)
				{
				alpha=0.3d;
				zu=480d;
				}
			}
		double hbuild=this.mVen15242.getBuildingHeight();
		TerrainTypeEn tregion=ProjectData.getTerrainRegion(project);
		if (!this.mVen15242.mIsDefaultWindVel)
			{
			double vref=this.mVen15242.mWindVelocity10m/Math.pow(10d/zu,alpha);
			if (vref<0d) vref=0d;
			// The 10 m velocity is scaled with the power law to the building height, but is never
			// allowed to drop below the given 10 m value.
			vel=vref*Math.pow(hbuild/zu,alpha);
			if (vel<this.mVen15242.mWindVelocity10m) vel=this.mVen15242.mWindVelocity10m;
			}
		else {
			if (tregion==TerrainTypeEn.REGION_A) vel=11.5d*Math.pow(hbuild/zu,alpha);
			else vel=12.6d*Math.pow(hbuild/zu,alpha);
			// For the default wind, the velocity is floored at 3.6 m/s.
			if (vel<3.6d) vel=3.6d; // minimum velocity
			}
		return vel;
		}
	else return this.mVen15242.mWindVelocity10m;
	}

	public double getPInternal()
	{
	return this.mPInternal;
	}

	
	public double getTREF() 
	{
	return TREF;
	}

	public double getRAR_REF() 
	{
	return RAR_REF;
	}

	public double getTINT() 
	{
	return TINT;
	}




	public double getVentilatorsPower()
	{
	if (!this.mVen15242.mHasMechanicalVentilation) return 0d;
	double max_pressure=-1d;
	if (this.mVen15242.mHasHybridVentilation) max_pressure=20d;
	double mult=0.3d;
	double res=0d;
	if (this.mVen15242.mUnit.getProject().getProcessType()==ProcessTypeEn.EXISTENT) mult=0.32d;
	if (this.mVen15242.mHasHybridVentilation) mult=0.03d;
	for (Ventilator vent:this.mVen15242.mVentilatorLst)
		{
		if (vent.mKnowPressure)
			{
			double pressure=vent.mPressure; // Pa
			if (max_pressure!=-1d) {
				if (pressure>max_pressure) pressure=max_pressure;
				}
			// With a known fan pressure, power in kW is flow in m3/s times pressure over
			// efficiency, divided by 1000. For example, 360 m3/h at 100 Pa and 50% gives 0.02 kW.
			// Hybrid systems cap the pressure at 20 Pa.
			res+=vent.mFlow/3600d*pressure/(vent.mYield/100d)/1000d;
			}
		else {
			// With no known pressure, a specific power per m3/h of flow is assumed: 0.3, 0.32 for
			// existing buildings, or 0.03 for hybrid systems.
			res+=mult*vent.mFlow/1000d;
			}
		}
	return res;
	}


	public double getVentilatorsEnergyUse()
	{
	double total_power=this.getVentilatorsPower();
	double hours=8760d; // 365 days full year
	return hours*total_power;
	}


	public double getHeatRecovery()
	{
	if (!this.mVen15242.mHasMechanicalVentilation) return 0d;
	double exc_mech_flow=0d;
	double exc_mech_heat_flow=0d;
	for (Ventilator vent:this.mVen15242.mVentilatorLst)
		{
		if (!vent.mIsExtraction)
			{
			exc_mech_flow+=vent.mFlow;
			if (vent.mHasHeatRecovery) exc_mech_heat_flow+=vent.mFlow*vent.mHeatRecoveryYield/100d;
			}
		}
	if (exc_mech_flow==0d) return 0d;
	// Ratio of recovered supply flow to total air change flow, in the range 0-1. This calls
	// getRph, which re-solves the internal pressure.
	return exc_mech_heat_flow/(this.getRph()*this.mVen15242.mUnit.getVolume()); // Ratio (Return 0-1(==100%))
	}

	public double getMechanicalInfiltrationFlow()
	{
	double rph=this.getRph();
	double flow=rph*this.mVen15242.mUnit.getVolume();
	double insufflation=this.getInsufflationFlow();
	// Mechanical infiltration is the total air change flow less the supply fans.
	return flow-insufflation; 
	}


	public double getMechanicalOffFlow()
	{
	if (!this.mVen15242.mHasMechanicalVentilation) return this.getRph()*this.mVen15242.mUnit.getVolume();
	// The flag is turned off only for this solve so that mechanical flows count as zero. It is
	// then set back to true whatever its value was before.
	this.mVen15242.mMayUseMechanicalSystems=false;
	double rph=this.getRph();
	this.mVen15242.mMayUseMechanicalSystems=true;
	return rph*this.mVen15242.mUnit.getVolume();
	}


	/**
	 * Returns the flow with all ventilator flows scaled by aFactor
	 * To calculate natural flow use getMechanicalOffFlow()
	 * @param aFactor
	 * @return double number [m3/h]
	 */
	public double getMechanicalFlowAtPercentage(double aFactor)
	{
	if (!this.mVen15242.mHasMechanicalVentilation) return this.getRph()*this.mVen15242.mUnit.getVolume();
	for (Ventilator ventilator:this.mVen15242.mVentilatorLst)
		{
		// The nominal flows are saved in mBackupFlow and restored after the solve. If getRph
		// throws, the scaled flows are left in place.
		ventilator.mBackupFlow=ventilator.mFlow;
		ventilator.mFlow*=aFactor;
		}
	double rph=this.getRph();
	for (Ventilator ventilator:this.mVen15242.mVentilatorLst)
		{
		ventilator.mFlow=ventilator.mBackupFlow;
		}
	return rph*this.mVen15242.mUnit.getVolume();
	}

}
