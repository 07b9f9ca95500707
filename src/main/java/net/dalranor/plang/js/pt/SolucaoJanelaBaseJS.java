/*
 * Exposes a window solution to JavaScript. Plain values are forwarded from the wrapped
 * WindowSolutionItem. The frame and glass are wrapped in their own JS classes or returned as null
 * when absent.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.project.DescriptionObject;

/**
 * Classe que representa uma solucao de janela para ser
 * usada em Javascript
 */
public class SolucaoJanelaBaseJS extends DescriptionObject {
	private WindowSolutionItem winsol = null;

	public SolucaoJanelaBaseJS(WindowSolutionItem winsol)
	{
		this.winsol = winsol;
		mbaseObject = winsol;
	}

	@Override
	public String getDescription() {
        return winsol.getDescription();
    }

	public boolean getApenasUmU()
	{
		return winsol.isOnlyOneU();
	}

	public CaixilhoJS getCaixilho()
	{
		// Returns null when the window has no frame.
		if (winsol.getFrame() != null)
			return new CaixilhoJS(winsol.getFrame());
		else
			return null;
	}

	public String getCodigo()
	{
		return winsol.getId();
	}

	public String[] getGrupos()
	{
		// Copies the group list into a new String array.
		return winsol.getGroups().toArray(new String[winsol.getGroups().size()]);
	}

	public String getNome()
	{
		return winsol.getName();
	}

	/**
	 * Returns the array from the window item directly, without copying it.
	 */
	public double[] getuVaoFixo()
	{
		return winsol.getUwFixedOpn();
	}

	public double[] getuVaoGirar()
	{
		return winsol.getUwSwivelOpn();
	}

	public double[] getuVaoCorrer()
	{
		return winsol.getUwRunOpn();
	}

	public double getuwTodos()
	{
		return winsol.getUwAll();
	}

	public VidroJS getVidro()
	{
		// Returns null when the window has no glass.
		if (winsol.getGlass() != null)
			return new VidroJS(winsol.getGlass());
		else
			return null;
	}
}
