package net.dalranor.mcore;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.plang.js.pt.CaixilhoJS;
import net.dalranor.plang.js.pt.CoreJS;
import net.dalranor.plang.js.pt.EnvolventeOpacaJS;
import net.dalranor.plang.js.pt.FraccaoJS;
import net.dalranor.plang.js.pt.JanelaJS;
import net.dalranor.plang.js.pt.MaterialEnvolventeOpacaJS;
import net.dalranor.plang.js.pt.PdfExporterJS;
import net.dalranor.plang.js.pt.ProjectoJS;
import net.dalranor.plang.js.pt.SistemaTecnicoJS;
import net.dalranor.plang.js.pt.SolucaoEnvolventeOpacaJS;
import net.dalranor.plang.js.pt.SolucaoJanelaBaseJS;
import net.dalranor.plang.js.pt.SolucaoJanelaJS;
import net.dalranor.plang.js.pt.SombreamentoJS;
import net.dalranor.plang.js.pt.VentilationJS;
import net.dalranor.plang.js.pt.VidroJS;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * A text page: the template (plain text echoed, (%= expression %) printed, (% code %) run) is
 * turned into JavaScript and run over the wrappers of net.dalranor.plang.js.pt. Each page runs in
 * a global of its own, so the pages a template opens itself (_c.txt) keep their own variables.
 * Names a template sees: _obj (the object, as its wrapper), _c (CoreJS), _projecto and _fraccao
 * (active project and unit), _calc (CalcJS), _regulamento (RegulamentoJS), _pdf (PdfExporterJS),
 * echo(text), _rnd(value), _rndd(value, places), lower(text).
 */
public class LTextPage {

	/** The report book (exportBook.js) takes all the units, not only the current one. */
	public boolean m_exportAllUnits = false;

	/**
	 * One engine serves every page. Each call to result() gets its own context and bindings, so
	 * one page's globals never reach another.
	 */
	private static ScriptEngine mEngine = null;

	// Helpers; _calc and _regulamento are made on first use (the sheets may need calculating)
	private static final String PRELUDE = "var _out = '';"
			+ "function echo(s) { _out += s; }"
			+ "function _rndd(v, n) { return Java.type('net.dalranor.utils.DMath').roundf(v, n); }"
			+ "function _rnd(v) { return _rndd(v, _decPlaces); }"
			+ "function lower(s) { return String(s).toLowerCase(); }"
			+ "var __calc = null, __regulamento = null;"
			+ "Object.defineProperty(this, '_calc', { get: function() { if (__calc == null) __calc = "
			+ "new (Java.type('net.dalranor.plang.js.pt.CalcJS'))(_projecto.project, _fraccao.unit, _pcalc); return __calc; } });"
			+ "Object.defineProperty(this, '_regulamento', { get: function() { if (__regulamento == null) __regulamento = "
			+ "new (Java.type('net.dalranor.plang.js.pt.RegulamentoJS'))(_fraccao.unit); return __regulamento; } });";

	/**
	 * Until createPage runs, result() runs only the prelude and returns an empty text.
	 */
	private String mScript = "";
	private DescriptionObject mObj = null;

	/** Turns the template into the page's script, for the object (may be null). */
	public void createPage(String aCode, DescriptionObject aObj) {
		mObj = aObj;
		StringBuilder script = new StringBuilder();
		// A null template is treated as empty and gives an empty page.
		String code = aCode == null ? "" : aCode;
		int pos = 0;
		while (pos < code.length()) {
			int start = code.indexOf("(%", pos);
			// The search for "%)" starts after the "(%", so "(%)" is not taken as an opening and a
			// closing.
			int end = start < 0 ? -1 : code.indexOf("%)", start + 2);
			// An unclosed "(%" is echoed as plain text, together with everything after it.
			if (start < 0 || end < 0) {
				addText(script, code.substring(pos));
				break;
			}
			addText(script, code.substring(pos, start));
			// This test must come before the plain code case, because "(%=" also starts with "(%".
			// For example, "(%= a %)" becomes "_out +=  a ;".
			if (code.startsWith("(%=", start))
				script.append("_out += ").append(code, start + 3, end).append(";");
			else
				script.append(code, start + 2, end).append("\n");
			// Scanning resumes after the "%)". The newline added after a code block keeps a
			// trailing // comment in it from swallowing the next statement.
			pos = end + 2;
		}
		mScript = script.toString();
	}

	/** Plain text, echoed (a line of script for each of its lines). */
	private static void addText(StringBuilder aScript, String aText) {
		// The limit -1 keeps trailing empty pieces. Without it, "a\n" would split to ["a"] and the
		// final newline would be lost.
		String[] lines = aText.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i] + (i < lines.length - 1 ? "\n" : "");
			// A text that ends in a newline leaves an empty last piece, which echoes nothing.
			if (line.isEmpty())
				continue;
			aScript.append("_out += \"");
			// A quote or backslash would end or alter the JavaScript string literal. \n, \r,
			// U+2028 and U+2029 are line terminators there and cannot appear raw.
			for (char ch : line.toCharArray()) {
				switch (ch) {
				case '"': aScript.append("\\\""); break;
				case '\\': aScript.append("\\\\"); break;
				case '\n': aScript.append("\\n"); break;
				case '\r': aScript.append("\\r"); break;
				case '\u2028': aScript.append("\\u2028"); break;
				case '\u2029': aScript.append("\\u2029"); break;
				default: aScript.append(ch);
				}
			}
			aScript.append("\";");
			if (i < lines.length - 1)
				aScript.append("\n");
		}
	}

	/**
	 * Runs the page and returns its text. A script error gives the text written until then and
	 * the error.
	 */
	public String result() {
		ScriptEngine engine = getEngine();
		ScriptContext context = new SimpleScriptContext();
		Bindings bindings = engine.createBindings();
		// The engine-scope bindings are the page's globals. _out is read back from them after the
		// run.
		context.setBindings(bindings, ScriptContext.ENGINE_SCOPE);

		Project project = Globals.coreWorker.getActiveProject();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		PdfExporterJS pdf = new PdfExporterJS();
		pdf.m_exportAllUnits = m_exportAllUnits;
		bindings.put("_obj", wrap(mObj));
		bindings.put("_c", new CoreJS());
		// With no active project or unit these are null, and _calc or _regulamento then fail as a
		// script error on first use.
		bindings.put("_projecto", project == null ? null : new ProjectoJS(project));
		bindings.put("_fraccao", unit == null ? null : new FraccaoJS(unit));
		bindings.put("_pdf", pdf);
		bindings.put("_pcalc", Globals.coreWorker.projectCalculator);
		// This is the default for _rnd: 2 decimal places unless the preference says otherwise.
		bindings.put("_decPlaces", Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2));
		try {
			// The prelude must run first in the same context: it defines _out, echo and the lazy
			// getters the page script relies on.
			engine.eval(PRELUDE, context);
			engine.eval(mScript, context);
			return String.valueOf(bindings.get("_out"));
		} catch (ScriptException e) {
			Globals.coreWorker.sendCrashError(e, true);
			// The text echoed before the failure is kept, and the message is appended after it.
			return bindings.get("_out") + "\nErro no texto: " + e.getMessage();
		}
	}

	private static synchronized ScriptEngine getEngine() {
		// Synchronized so that concurrent first calls create only one engine.
		if (mEngine == null)
			mEngine = new NashornScriptEngineFactory().getScriptEngine();
		return mEngine;
	}

	/** The object as the templates see it: its JavaScript wrapper. */
	private static Object wrap(DescriptionObject aObj) {
		// The first matching test wins, so a class that extends another one listed here must be
		// tested before it.
		if (aObj instanceof Project)
			return new ProjectoJS((Project) aObj);
		if (aObj instanceof Unit)
			return new FraccaoJS((Unit) aObj);
		if (aObj instanceof Surrounding)
			return new EnvolventeOpacaJS((Surrounding) aObj);
		if (aObj instanceof SurroundingSolution)
			return new SolucaoEnvolventeOpacaJS((SurroundingSolution) aObj);
		if (aObj instanceof SurroundingMaterial)
			return new MaterialEnvolventeOpacaJS((SurroundingMaterial) aObj);
		if (aObj instanceof Window)
			return new JanelaJS((Window) aObj);
		if (aObj instanceof WindowSolution)
			return new SolucaoJanelaJS((WindowSolution) aObj);
		if (aObj instanceof WindowSolutionItem)
			return new SolucaoJanelaBaseJS((WindowSolutionItem) aObj);
		if (aObj instanceof Glass)
			return new VidroJS((Glass) aObj);
		if (aObj instanceof Frame)
			return new CaixilhoJS((Frame) aObj);
		if (aObj instanceof Shading)
			return new SombreamentoJS((Shading) aObj);
		if (aObj instanceof Ventilation)
			return new VentilationJS((Ventilation) aObj);
		if (aObj instanceof TechnicalSystem)
			return new SistemaTecnicoJS((TechnicalSystem) aObj);
		// Null and any other type are handed over unwrapped.
		return aObj;
	}
}
