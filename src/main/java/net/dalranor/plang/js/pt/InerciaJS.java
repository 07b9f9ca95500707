package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.inertia.InertiaMassElement;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.DescriptionObject;

/**
 *Classe usada pelo Javascript para obter a classe de Inercia
 *
 */
public class InerciaJS extends DescriptionObject {

	/**The thermal inertia object of this instance*/
	private Inertia m_inertia = null;

	//--------------------------------------------------------------------------
	/**
	 * Constructor
	 * @param _inertia the thermal inertia object of this instance
	 */
	InerciaJS(Inertia _inertia){

		this.m_inertia = _inertia;
	}

	//--------------------------------------------------------------------------
	/**
	 * Verifies if the inertia was assumed to be with a strong inertia
	 * @return 
	 * true -> strong inertia
	 * false -> otherwise
	 */
	public boolean getComBaseExperiencia(){

		// True for any hardcoded inertia, whether it came from the table or from the user.
		return this.m_inertia.isHarcoded();
	}

	//--------------------------------------------------------------------------
	/**
	 * Verifies if the inertia was calculated in a table
	 * @return
	 * true -> calculated in a table
	 * false -> calculated in another situation
	 */
	public boolean getComBaseNaTabela(){

		// Table-based means hardcoded and not user defined; a hardcoded value entered by the user
		// returns false here even though getComBaseExperiencia returns true.
		if(this.m_inertia.isHarcoded() && ! this.m_inertia.getUserDefined()){

			return true;
		}
		else {
			return false;
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Verifies if the inertia was calculated for a medium inertia
	 * @return 
	 * true -> medium inertia
	 * false -> otherwise
	 */
	public boolean getInerciaMedia(){

		// Only the MEAN level counts; strong and weak inertia both return false.
		if(this.m_inertia.getInertia() == InertiaEn.MEAN){

			return true;
		}
		else {
			return false;
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the m_weakRoof
	 */
	public boolean getTetoLeve() {

		// The weak and strong flags are read from the inertia's public fields directly, so they
		// reflect its state at call time with no recalculation.
		return this.m_inertia.m_weakRoof;
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the m_weakFloor
	 */
	public boolean getPavimentoLeve() {

		return this.m_inertia.m_weakFloor;
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the m_weakWall
	 */
	public boolean getParedeLeve() {

		return this.m_inertia.m_weakWall;
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the m_strongFloorRoof
	 */
	public boolean getTetoPavimentoPesado() {

		return this.m_inertia.m_strongFloorRoof;
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the m_strongRoofSurface
	 */
	public boolean getRevestimentoTetoPesado() {

		return this.m_inertia.m_strongRoofSurface;
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the m_strongFloorSurface
	 */
	public boolean getRevestimentoPavimentoPesado() {

		return this.m_inertia.m_strongFloorSurface;
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the m_strongInteriorWall
	 */
	public boolean getParedeInteriorPesada() {

		return this.m_inertia.m_strongInteriorWall;
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the m_strongExternalWall
	 */
	public boolean getParedeExteriorPesada() {

		return this.m_inertia.m_strongExternalWall;
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the m_strongInternalWall
	 */
	public boolean getParedeEnvolventeInteriorPesada() {

		return this.m_inertia.m_strongInternalWall;
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the element list to javascript
	 */
	public ElementoMassaInerciaJS [] getElementosMassa(){

		// A new wrapper array is built on each call; changes made to the array from javascript do
		// not reach the inertia's element list.
		List<InertiaMassElement> elm_lst = this.m_inertia.getElementLst();

		List<ElementoMassaInerciaJS> new_elms_lst = new ArrayList<>();

		for(InertiaMassElement elm : elm_lst){

			new_elms_lst.add(new ElementoMassaInerciaJS(elm));
		}

		// An empty element list gives an empty array, never null.
		return new_elms_lst.toArray(
				new ElementoMassaInerciaJS[new_elms_lst.size()]);
	}

	//--------------------------------------------------------------------------
}
