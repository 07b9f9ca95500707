/*
 * Exposes a People record's contact, address, tax and professional data to the scripting layer,
 * with each getter reading the wrapped object on each call. The professional order is the only
 * value converted to a display name; every other getter returns the stored string as it is.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.People;

//xlint:ignore[removal]
//LINTY: Its an alias class, method don't require comments
public class PessoaJS{

	private People m_people = null;

	//--------------------------------------------------------------------------
	PessoaJS(People _people){

		this.m_people = _people;
	}

	//--------------------------------------------------------------------------
	public String getEmail(){
		
		return this.m_people.getEmail();
	}
	
	//--------------------------------------------------------------------------
	public String getEmpresa(){

		return this.m_people.getCompany();
	}

	//--------------------------------------------------------------------------
	public String getMorada(){

		return this.m_people.getAddress();
	}

	//--------------------------------------------------------------------------
	public String getPorta(){

		// Door and floor are separate address parts; getAlojamento returns the floor value.
		return this.m_people.getDoor();
	}

	//--------------------------------------------------------------------------
	public String getAlojamento(){

		return this.m_people.getFloor();
	}

	//--------------------------------------------------------------------------
	public String getNif(){

		return this.m_people.getNif();
	}

	//--------------------------------------------------------------------------
	public String getNome(){

		return this.m_people.getName();
	}

	//--------------------------------------------------------------------------
	public String getNumeroProfissional(){

		return this.m_people.getProfessionalNumber();
	}

	//--------------------------------------------------------------------------
	public String getOrdemProfissional(){

		// Returns the toName() display text of the professional order enum rather than its code.
		return this.m_people.getProfOrder().toName();
	}

	//--------------------------------------------------------------------------
	public String getTelefone(){

		return this.m_people.getPhone();
	}

	//--------------------------------------------------------------------------
	public String getCodigoPostalMaior(){

		// The postcode is held in two parts, major and minor, returned separately by this getter
		// and getCodigoPostalMenor.
		return this.m_people.getMajorpcode();
	}

	//--------------------------------------------------------------------------
	public String getCodigoPostalMenor(){

		return this.m_people.getMinorpcode();
	}

	//--------------------------------------------------------------------------
}
