/*
 * Exposes an opaque envelope solution to JavaScript. Direct getters forward to the wrapped
 * SurroundingSolution. The material list is wrapped on demand as MaterialEnvolventeOpacaJS
 * objects. The surface resistances for external and internal placement are read by briefly
 * changing the solution's position and then restoring it. That step changes shared state while the
 * call runs.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.utils.DMath;

/**
 * Classe que representa uma solucao de envolvente opaca para ser
 * usada em Javascript
 */
public class SolucaoEnvolventeOpacaJS extends DescriptionObject {

	//solucao mbase
	private SurroundingSolution m_surrsol = null;

	/**
	 * Also stored in the inherited mbaseObject so the base class works on the same solution.
	 */
	public SolucaoEnvolventeOpacaJS(SurroundingSolution _surrsol)
	{
		m_surrsol = _surrsol;
		mbaseObject = _surrsol;
	}

	@Override
	public String getDescription() {
        return m_surrsol.getDescription();
    }

	public String getCodigo()
	{
		return m_surrsol.getId();
	}

	public double getMassa()
	{
		return m_surrsol.getMass();
	}

	public double getEspessura()
	{
		// Same thickness call as getEspessuraEmM but with the first flag true; getEspessuraEmM
		// passes false.
		return m_surrsol.getThickness(true, true);
	}

	public double getEspessuraEmM()
	{
		return m_surrsol.getThickness(false, true);
	}

	public boolean getEspessuraTotalDefinida()
	{
		List<SurroundingMaterial> mat_lst = m_surrsol.getMaterialLst();
		// Returns false as soon as any layer has a near-zero thickness, and true for an empty
		// material list.
		for (SurroundingMaterial mat : mat_lst)
		{
			if (DMath.nearZero(mat.getThickness()))
				return false;
		}

		return true;
	}

	public int getNumeroTotalElementos()
	{
		return m_surrsol.getMaterialLst().size();
	}

	public MaterialEnvolventeOpacaJS[] getmateriais()
	{
		// Builds new wrappers on every call, so repeated calls return different wrapper objects.
		List<SurroundingMaterial> mat_lst = m_surrsol.getMaterialLst();
		List<MaterialEnvolventeOpacaJS> new_mat_lst = new ArrayList<MaterialEnvolventeOpacaJS>();

		for (SurroundingMaterial mat : mat_lst)
			new_mat_lst.add(new MaterialEnvolventeOpacaJS(mat));

		return new_mat_lst.toArray(new MaterialEnvolventeOpacaJS[new_mat_lst.size()]);
	}

	public String getNome()
	{
		return m_surrsol.getName();
	}

	public String getPosicao()
	{
		return m_surrsol.getPosition().toString();
	}

	public String getPosicaoTxt()
	{
		return m_surrsol.getPosition().toName();
	}

	public double getRseExterior()
	{
		// The resistance getters depend on the position, so it is forced to EXTERNAL and restored
		// afterwards; during the call the solution's position differs from its stored value.
		SurroundingPlacePosEn curr = m_surrsol.getPosition();
		m_surrsol.setPosition(SurroundingPlacePosEn.EXTERNAL);
		// The external resistance read at the external position; getRsiExterior reads the internal
		// one.
		double val = m_surrsol.getExternalResistance();
		m_surrsol.setPosition(curr);
		return val;
	}

	public double getRsiExterior()
	{
		SurroundingPlacePosEn curr = m_surrsol.getPosition();
		m_surrsol.setPosition(SurroundingPlacePosEn.EXTERNAL);
		double val = m_surrsol.getInternalResistance();
		m_surrsol.setPosition(curr);
		return val;
	}

	public double getRseInterior()
	{
		// Same swap, using the INTERNAL position.
		SurroundingPlacePosEn curr = m_surrsol.getPosition();
		m_surrsol.setPosition(SurroundingPlacePosEn.INTERNAL);
		double val = m_surrsol.getExternalResistance();
		m_surrsol.setPosition(curr);
		return val;
	}

	public double getRsiInterior()
	{
		SurroundingPlacePosEn curr = m_surrsol.getPosition();
		m_surrsol.setPosition(SurroundingPlacePosEn.INTERNAL);
		double val = m_surrsol.getInternalResistance();
		m_surrsol.setPosition(curr);
		return val;
	}

	public double getRj()
	{
		return m_surrsol.getRj(true);
	}

	public String getTipo()
	{
		return m_surrsol.getType().toString();
	}

	public String getTipoTxt()
	{
		return m_surrsol.getType().toName();
	}

	public boolean getuExplicito()
	{
		return m_surrsol.getIsUHardcoded();
	}

	public double getValorUExterior()
	{
		// U is computed with 0 as its first argument and then rounded by CoreJS.rnd.
		return CoreJS.rnd(m_surrsol.getExternalU(0, true));
	}

	public double getValorUInterior()
	{
		return CoreJS.rnd(m_surrsol.getInternalU(true));
	}

	public String getTipoSolucaoTxt()
	{
		return m_surrsol.getSoltype().toName();
	}
}
