/*
 * Holds contact and professional details for a person: name, address parts, tax number, company,
 * phone, email, professional order and town codes, plus public role flags and registry fields.
 * clone gives a field-by-field copy. toJSon writes the record into a JSON object, and it writes
 * the personal fields only when saving.
 */
package net.dalranor.mproj.project;

import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.den.ProfessionalOrderEn;

import org.json.simple.JSONObject;

public class People implements Cloneable {

    private String name						=	new String("");
    private String address					=	new String("");
    private String door						=	new String("");
    private String floor					=	new String("");
    private String nif						=	new String("");
    private String professionalNumber		=	new String("");
    private String company					=	new String("");
    private String phone					=	new String("");
    private String email					=	new String("");
    private ProfessionalOrderEn profOrder		=	ProfessionalOrderEn.OE;

    // TODO colocar nos modelos do user interface
    private String	majorpcode				=	new String("0000");
    /**
     * Together with majorpcode, this defaults to a string of zeros instead of an empty string, and
     * both are saved with the other fields.
     */
    private String	minorpcode				=	new String("000");

    /// New parameters regarding new algorithms of design mode.
    public boolean  m_isClient              =   false;
    public boolean  m_isExpert              =   false;
    public boolean  m_isDesigner            =   false;
    public boolean  m_isTIM                 =   false;
    public boolean  m_isTechnician          =   false;
    public String   m_expertNumber          =   "";
    public String   m_registryNumber          =   "";
    public boolean  m_isForeign              =    false;
    /**
     * A plain int starting at 0; nothing here checks which values it may take.
     */
    public int      m_ownerType = 0;

    public People() {
        super();
    }

    @Override
    public People clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a String, an enum constant, a boolean or
        // an int, and none of these can be changed through a shared reference.
        People obj = (People) super.clone();
        return obj;
    }

    public String 	getName() { return(name); }
    public void 	setName( String name ) { this.name=name; }

    public String 	getDoor() { return(door); }
    public void 	setDoor( String door ) { this.door=door; }

    public String 	getFloor() { return(floor); }
    public void 	setFloor( String floor ) { this.floor=floor; }

    public String 	getAddress() { return(address); }
    public void 	setAddress( String address ) { this.address=address; }

    public String 	getNif() { return(nif); }
    public void 	setNif( String nif ) { this.nif=nif; }

    public String 	getProfessionalNumber() { return(professionalNumber); }
    public void 	setProfessionalNumber( String professionalNumber ) { this.professionalNumber=professionalNumber; }

    public String 	getCompany() { return(company); }
    public void 	setCompany( String s ) { this.company=s; }

    public String 	getPhone() { return(phone); }
    public void 	setPhone( String phone ) { this.phone=phone; }

    public String 	getEmail() { return(email); }
    public void 	setEmail( String email ) { this.email=email; }

    public ProfessionalOrderEn getProfOrder() { return(profOrder); }
    public void                 setProfOrder( ProfessionalOrderEn po ) { this.profOrder=po; }

    public String 	getMajorpcode() { return(majorpcode); }
    public void 	setMajorpcode(String s) { majorpcode=s; }
    public String 	getMinorpcode() { return(minorpcode); }
    public void 	setMinorpcode(String s) { minorpcode=s; }

    /**
     * Always writes the PEOPLE type tag and a fixed __ID__ of 0. The personal fields are added
     * only for TO_SAVE, so any other conversion type yields an object with just those two keys.
     */
    public void toJSon(JSONObject obj, JSonConvertTypeEn atype)
    {
        obj.put("__TYPE__", JSonObjectTypeEn.PEOPLE);
        obj.put("__ID__", 0);
        if (atype == JSonConvertTypeEn.TO_SAVE) {
            obj.put("Name", name);
            obj.put("Address", address);
            obj.put("Door", door);
            obj.put("Floor", floor);
            obj.put("Nif", nif);
            obj.put("ProfessionalNumber", professionalNumber);
            obj.put("Company", company);
            obj.put("Phone", phone);
            obj.put("Email", email);
            obj.put("ProfOrder", profOrder);
            obj.put("Majorpcode", majorpcode);
            obj.put("Minorpcode", minorpcode);                         // major and minor code for town.
            /// Save New parameters regarding new algorithms of design mode.
            obj.put("ExpertNumber", m_expertNumber);
            obj.put("RegistryNumber", m_registryNumber);
            obj.put("IsForeign", m_isForeign);
            obj.put("OwnerType", m_ownerType);
        }
    }
}
