/*
 * Holds one improvement measure record as plain getter and setter fields; clone returns a
 * field-by-field copy that shares the same string and enum values.
 */
package net.dalranor.mbdata;

import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;

/**
 * One predefined improvement measure text of the IMPROVEMENT_MEASURE table: its name, texts and
 * the measure type and subtype it belongs to.
 */
public class DBImprovementMeasure implements Cloneable {

	/**
	 * Text fields start empty rather than null, so a getter returns "" until a setter stores
	 * something else.
	 */
	private String name = "";
	private String description = "";
	private String notes = "";
	private String resume = "";
	/**
	 * New instances start with this type and subtype pair; the setters store any value and never
	 * check that the subtype fits the type.
	 */
	private ImprovementAssociationMeasureEn type = ImprovementAssociationMeasureEn.T1;
	private ImprovementMeasureResumeEn stype = ImprovementMeasureResumeEn.T1_1;

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String aDescription) {
		description = aDescription;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String aNotes) {
		notes = aNotes;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String aResume) {
		resume = aResume;
	}

	public ImprovementAssociationMeasureEn getType() {
		return type;
	}

	public void setType(ImprovementAssociationMeasureEn aType) {
		type = aType;
	}

	public ImprovementMeasureResumeEn getStype() {
		return stype;
	}

	public void setStype(ImprovementMeasureResumeEn aStype) {
		stype = aStype;
	}

	@Override
	public DBImprovementMeasure clone() throws CloneNotSupportedException {
		return (DBImprovementMeasure) super.clone();
	}
}
