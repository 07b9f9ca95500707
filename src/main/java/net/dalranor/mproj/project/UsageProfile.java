/*
 * Describes usage profiles as named lists of periods. Each period is a date range with a list of
 * days, and each day holds one usage value for each of its 24 hours. Each clone copies its lists
 * and the hour array, so a copied profile can be edited without changing the original.
 */
package net.dalranor.mproj.project;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.project.calc.recs.den.WeekDayEn;

public class UsageProfile implements Cloneable {
	
	/**
	 * As an inner class, each instance is bound to an enclosing UsageProfile, and super.clone
	 * keeps that binding to the same outer object.
	 */
	public class DayUsage implements Cloneable {
		
		public WeekDayEn weekDay = WeekDayEn.DEFAULT;
		
		/**
		 * One value per hour of the day, indexed 0 to 23.
		 */
		public double[] hourUsage = new double[24];
		
		public DayUsage() {
			
		}
		
		public DayUsage clone() throws CloneNotSupportedException {
			DayUsage obj = (DayUsage)super.clone();
			obj.hourUsage = hourUsage.clone();
			return obj;
		}
		
		void updateNumberId() {
			
		}

	}
	
	public class UsagePeriod implements Cloneable {
		
		public String usagePeriodName = "Geral";
		
		// Vector of day usage structs
		
		public List <DayUsage> dayUsageLst = new ArrayList <DayUsage>();
		
		/**
		 * The defaults run from day 1 of month 1 to day 31 of month 12, the whole year.
		 */
		public int dayStart = 1;
	
		public int monthStart = 1;
	
		public int dayEnd = 31;

		public int monthEnd = 12;
	
		public boolean isDefaultPeriod = true;
	
		public UsagePeriod() {
			
		}
		
		public UsagePeriod clone() throws CloneNotSupportedException {
			UsagePeriod obj = (UsagePeriod)super.clone();
			obj.dayUsageLst = new ArrayList <DayUsage>();
			for (DayUsage item : dayUsageLst) {
				obj.dayUsageLst.add(item.clone());
			}
			return obj;

		}
		
		void updateNumberId() {
			
		}

	}
	
	public String profileName = "";
	
	public List <UsagePeriod> usagePeriodLst = new ArrayList <UsagePeriod>();

	void UsageProfile() {
		
	}

	public UsageProfile clone() throws CloneNotSupportedException {
		UsageProfile obj = (UsageProfile)super.clone();
		obj.usagePeriodLst = new ArrayList <UsagePeriod>();
		for (UsagePeriod item : usagePeriodLst) {
			obj.usagePeriodLst.add(item.clone());
		}
		return obj;
	}

	
	void updateNumberId() {

		
	}
	
}
