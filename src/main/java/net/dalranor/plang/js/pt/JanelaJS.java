/*
 * Read-only view of a Window for the scripting layer, where each getter reads the wrapped Window
 * at call time. Measured sizes pass through CoreJS.rnd. Enumerated settings come in pairs: the
 * plain getter returns the enum's toString() and the Txt getter its toName(). Linked objects
 * (unheated space, shadings, solution) are wrapped in a new EspacoNaoUtilJS, SombreamentoJS or
 * SolucaoJanelaJS on every call, and null is returned when the Window has none, so scripts must
 * test for null before using them.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.project.DescriptionObject;

//xlint:disable removal
//LINTY: The class is an alias object and it fields are described in the manual
/**
 * This class represents the javascript script of the window.
 * 
 */
public class JanelaJS extends DescriptionObject
{

	/**
	 * Source of every value returned; it is set once by the constructor and never reassigned.
	 */
	private Window m_window = null;

	//--------------------------------------------------------------------------
	public JanelaJS(Window w)
	{
		this.m_window = w;
		// The same Window is also stored in the inherited mbaseObject field, so DescriptionObject
		// code sees it as the base object, as getBaseObject does.
		this.mbaseObject = w;
	}

	//--------------------------------------------------------------------------
	@Override 
	public String getDescription()
	{
		// Overrides the inherited description so scripts read the text held by the Window itself.
		return this.m_window.getDescription();
	}

	//--------------------------------------------------------------------------
	public Window getBaseObject()
	{
		return this.m_window;
	}

	//--------------------------------------------------------------------------
	public String getCompartimento()
	{
		return this.m_window.getAreaElementName();
	}

	//--------------------------------------------------------------------------
	public double getAlfa0Inverno()
	{
		// Passes true to getWinterAlpha0, as getAlfa0Verao does for summer; neither alpha value is
		// rounded here.
		return this.m_window.getWinterAlpha0(true);
	}

	//--------------------------------------------------------------------------
	public double getAlfa0Verao()
	{
		return this.m_window.getSummerAlpha0(true); 
	}

	//--------------------------------------------------------------------------
	public double getAlfahInverno()
	{
		return this.m_window.getWinterAlphaH();
	}

	//--------------------------------------------------------------------------
	public double getAlfahVerao()
	{
		return this.m_window.getSummerAlphaH();
	}

	//--------------------------------------------------------------------------
	public double getAltura()
	{
		// Height, width and both area getters are rounded through CoreJS.rnd, whereas
		// getProfundidade returns the depth unrounded.
		return CoreJS.rnd(this.m_window.getHeight());
	}

	//--------------------------------------------------------------------------
	public boolean getApenasArea()
	{
		return this.m_window.isHardcodedArea();
	}

	//--------------------------------------------------------------------------
	public double getArea()
	{
		return CoreJS.rnd(this.m_window.getArea());
	}

	//--------------------------------------------------------------------------
	public double getAreaUmaJanela()
	{
		// Area of a single opening, while getArea returns the Window's total area and
		// getNumeroVaos gives the count of equal openings.
		return CoreJS.rnd(this.m_window.getSingleArea());
	}

	//--------------------------------------------------------------------------
	public double getBetadInverno()
	{
		return this.m_window.getWinterBetaD();
	}

	//--------------------------------------------------------------------------		
	public double getBetadVerao()
	{
		return this.m_window.getSummerBetaD();
	}

	//--------------------------------------------------------------------------
	public double getBetaeInverno()
	{
		return this.m_window.getWinterBetaE();
	}

	//--------------------------------------------------------------------------
	public double getBetaeVerao()
	{
		return this.m_window.getSummerBetaE();		
	}

	//--------------------------------------------------------------------------
	public String getDispositivoOclusaoNoturno()
	{
		// Returns the enum code as text. getDispositivoOclusaoNoturnoTxt returns the display name
		// lowercased, the only Txt getter in this class that changes case.
		return this.m_window.getnOcclusion().toString();
	}

	//--------------------------------------------------------------------------
	public String getDispositivoOclusaoNoturnoTxt()
	{
		return this.m_window.getnOcclusion().toName().toLowerCase();
	}

	//--------------------------------------------------------------------------
	public double getFfInv()
	{
		// The Ff, Fh and Fo factors are requested with false and then rounded, whereas getFsInv
		// and getFsVer request with true and return the value unrounded.
		return CoreJS.rnd(this.m_window.getWinterFf(false));
	}

	//--------------------------------------------------------------------------
	public double getFfVer()
	{
		return CoreJS.rnd(this.m_window.getSummerFf(false));
	}

	//--------------------------------------------------------------------------
	public double getFhInv()
	{
		return CoreJS.rnd(this.m_window.getWinterFh(false));
	}

	//--------------------------------------------------------------------------
	public double getFoInv()
	{
		return CoreJS.rnd(this.m_window.getWinterFo(false));
	}

	//--------------------------------------------------------------------------
	public double getFoVer()
	{
		return CoreJS.rnd(this.m_window.getSummerFo(false));
	}

	//--------------------------------------------------------------------------
	public double getFsInv()
	{
		return this.m_window.getFsi(true);
	}

	//--------------------------------------------------------------------------
	public double getFsVer()
	{
		return this.m_window.getFsv(true);
	}

	//--------------------------------------------------------------------------
	public double getFwInv()
	{
		// The Fw values take no argument and are rounded like the other factors.
		return CoreJS.rnd(this.m_window.getWinterFw());
	}

	//--------------------------------------------------------------------------
	public double getFwVer()
	{
		return CoreJS.rnd(this.m_window.getSummerFw());
	}

	//--------------------------------------------------------------------------
	public double getGnInv()
	{
		// The Gn values are requested with true and then rounded.
		return CoreJS.rnd(this.m_window.getWinterGn(true));
	}

	//--------------------------------------------------------------------------
	public double getGnVer()
	{
		return CoreJS.rnd(this.m_window.getSummerGn(true));
	}

	//--------------------------------------------------------------------------
	public boolean getInterior()
	{
		// Only the INTERNAL position yields true and every other SurroundingPlacePosEn value gives
		// false; getPosicao returns the position itself as text.
		if(this.m_window.getPosition() == SurroundingPlacePosEn.INTERNAL) {

			return true;
		}
		else {

			return false;
		}
	}

	//--------------------------------------------------------------------------
	public double getLargura()
	{
		return CoreJS.rnd(this.m_window.getWidth());
	}

	//--------------------------------------------------------------------------
	public EspacoNaoUtilJS getEnu()
	{
		// Reads getNotHeatedPlace twice, once to test for null and once to wrap it; null means no
		// unheated space is attached.
		if(this.m_window.getNotHeatedPlace() != null) {

			return new EspacoNaoUtilJS(this.m_window.getNotHeatedPlace());
		}

		return null;
	}

	//--------------------------------------------------------------------------
	public String getNome()
	{
		return this.m_window.getName();
	}

	//--------------------------------------------------------------------------
	public int getNumeroVaos()
	{
		return this.m_window.getNumberOfEquals();
	}

	//--------------------------------------------------------------------------
	public String getOrientacao()
	{
		// Orientation is requested with false, and getOrientacaoTxt uses the same argument, so the
		// code and the display name refer to the same orientation.
		return this.m_window.getOrientation(false).toString();
	}

	//--------------------------------------------------------------------------
	public String getOrientacaoTxt()
	{
		return this.m_window.getOrientation(false).toName();
	}

	//--------------------------------------------------------------------------
	public String getPermeabilidadeAr()
	{
		return this.m_window.getFrameAirPermeability().toString();
	}

	//--------------------------------------------------------------------------
	public String getPermeabilidadeArTxt()
	{
		return this.m_window.getFrameAirPermeability().toName();
	}

	//--------------------------------------------------------------------------
	public String getPosicao()
	{
		return this.m_window.getPosition().toString();
	}

	//--------------------------------------------------------------------------
	public double getProfundidade()
	{
		return this.m_window.getWindowDepth();
	}

	//--------------------------------------------------------------------------
	public SombreamentoJS getProteccaoInverno()
	{		
		// Winter and summer protections are separate Shading objects; each getter wraps its own,
		// or returns null when that season has none.
		if (this.m_window.getWinterShading() != null) {

			return new SombreamentoJS(this.m_window.getWinterShading());
		}

		return null;
	}

	//--------------------------------------------------------------------------
	public SombreamentoJS getProteccaoVerao()
	{
		if(this.m_window.getSummerShading() != null) {

			return new SombreamentoJS(this.m_window.getSummerShading());
		}

		return null;
	}

	//--------------------------------------------------------------------------
	public SombreamentoJS[] getListaProteccoes()
	{
		// Builds a fresh array on each call, with one SombreamentoJS per entry of the Window's
		// shading list in list order; an empty list gives an empty array.
		List<SombreamentoJS> new_f_lst = new ArrayList<>();
		List<Window.ShadingEl> f_lst = this.m_window.getShadingLst();

		try {

			for(Window.ShadingEl shad : f_lst){

				// Each entry's colour and mobile flag are set on a clone rather than on
				// shad.mShading, so the wrapper carries the per-entry settings without this getter
				// modifying the Shading held by the entry.
				Shading titem = shad.mShading.clone();
				titem.setColorType(shad.mColor);
				titem.setMobile(shad.mIsMobile);

				new_f_lst.add(new SombreamentoJS(titem));
			}
		}catch(CloneNotSupportedException e){

		}

		// If a clone throws CloneNotSupportedException, the loop stops there and the array holds
		// only the entries wrapped before it.
		return new_f_lst.toArray(new SombreamentoJS[new_f_lst.size()]);
	}

	//--------------------------------------------------------------------------
	public boolean getPossuiProteccoes()
	{
		// True when the shading list has at least one entry; getListaProteccoes then returns that
		// many wrappers unless a clone fails.
		if(this.m_window.getShadingLst().size() > 0) {

			return true;
		}

		return false;

	}

	//--------------------------------------------------------------------------
	public SolucaoJanelaJS getSolucao()
	{
		// Null when no solution is set, a case getTipoCalculoSolucaoTxt reports as TABELAS.
		if(this.m_window.getSolution() != null) {

			return new SolucaoJanelaJS(this.m_window.getSolution());
		}

		return null;
	}

	//--------------------------------------------------------------------------
	public String getSombreamentoInvEdificioExistente()
	{
		return this.m_window.getExBuildWinShading().toString();
	}

	//--------------------------------------------------------------------------
	public String getSombreamentoInvEdificioExistenteTxt()
	{
		return this.m_window.getExBuildWinShading().toName();
	}

	//--------------------------------------------------------------------------
	public boolean getSombreamentoNTSCE()
	{
		return this.m_window.isSimplifiedShadings();
	}

	//--------------------------------------------------------------------------
	public String getSombreamentoVerEdificioExistente()
	{
		return this.m_window.getExBuildSumShading().toString();
	}

	//--------------------------------------------------------------------------
	public String getSombreamentoVerEdificioExistenteTxt()
	{
		return this.m_window.getExBuildSumShading().toName();
	}

	//--------------------------------------------------------------------------
	public String getTipoAbertura()
	{
		return this.m_window.getOpening().toString();
	}

	//--------------------------------------------------------------------------
	public String getTipoAberturaTxt()
	{
		return this.m_window.getOpening().toName();
	}

	//--------------------------------------------------------------------------
	public double getValorU()
	{
		// Passes true to getUwdn and returns the value unrounded, as getGt and getGtvi also do;
		// getGtvi reads the glass g value.
		return this.m_window.getUwdn(true);
	}

	//--------------------------------------------------------------------------
	public double getGt()
	{
		return this.m_window.getGt();
	}

	//--------------------------------------------------------------------------
	public double getGtvi()
	{
		return this.m_window.getGlassG();
	}

	//--------------------------------------------------------------------------
	public String getTipoCaixaEstore()
	{
		return this.m_window.getBlindBoxPerm().toString();
	}

	//--------------------------------------------------------------------------
	public String getTipoCaixaEstoreTxt()
	{
		return this.m_window.getBlindBoxPerm().toName();
	}

	//--------------------------------------------------------------------------
	/*
	 * how the window solution was calculated: ISO 10077 or tables
	 */
	public String getTipoCalculoSolucaoTxt()
	{
		// Default result, kept when there is no solution or when the solution is neither ISO 10077
		// calculated nor has a user-defined Uw.
		String t = "TABELAS";

		boolean iso10077Calculation = false;
		boolean tablesCalculation = false;

		WindowSolution solution = this.m_window.getSolution();

		if(solution != null) {

			// Either condition selects ISO10077. For example, a solution with mUserDefinedUw set
			// but isCalculationByIso10077 false still returns ISO10077, while one with both false
			// returns TABELAS.
			if(solution.isCalculationByIso10077() || solution.mUserDefinedUw) {

				iso10077Calculation = true;
			} else {

				tablesCalculation = true;
			}
		}

		if(iso10077Calculation) {

			t = "ISO10077";
		}

		return t;
	}

	//--------------------------------------------------------------------------
}
