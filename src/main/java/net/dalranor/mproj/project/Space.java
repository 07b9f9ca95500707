/*
 * Extends BaseData with three numeric values, ai_au_1 to ai_au_3, each starting at 0 and read or
 * set through plain getters and setters. Its clone only calls super.clone and adds nothing of its
 * own.
 */
package net.dalranor.mproj.project;

import net.dalranor.mproj.BaseData;

public class Space extends BaseData implements Cloneable {

	private double ai_au_1 = 0;
	
	private double ai_au_2 = 0;
	
	private double ai_au_3 = 0;
	
	
	public Space () {
		
	}
	
	public Space clone () throws CloneNotSupportedException {
		Space obj = (Space)super.clone();
		return obj;
	}

	public double getAi_au_1() {
		return ai_au_1;
	}

	public void setAi_au_1(double ai_au_1) {
		this.ai_au_1 = ai_au_1;
	}

	public double getAi_au_2() {
		return ai_au_2;
	}

	public void setAi_au_2(double ai_au_2) {
		this.ai_au_2 = ai_au_2;
	}

	public double getAi_au_3() {
		return ai_au_3;
	}

	public void setAi_au_3(double ai_au_3) {
		this.ai_au_3 = ai_au_3;
	}
	
}
