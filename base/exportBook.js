// Caderno em pdf: as páginas de cálculo de cada fracção exportada (a actual ou todas), num só ficheiro.
// Corre como código de uma página (LTextPage): _pdf (PdfExporterJS), _projecto, _fraccao, _c (CoreJS).
var ficheiro = _pdf.getFileName();
if (ficheiro != null) {
	var actual = _fraccao.nome;
	var fraccoes = _pdf.exportAllUnits() ? _projecto.listaFraccoes : [_fraccao];
	var descritivas = ["desc_building", "desc_fraction", "desc_surr", "desc_hvac", "desc_aqs", "desc_inertia",
		"desc_shading", "desc_measurements", "desc_improvements", "desc_conclusion", "desc_surr_common", "desc_ventilation"];
	var folhasReh = ["reh/fc_a", "reh/fc_b", "reh/fc_c", "reh/fc_d", "reh/fc_e", "reh/fc_f", "reh/fc_g", "reh/f_balanco"];
	var folhasRecs = ["recs/f_envolventes", "recs/f_sistemas", "recs/f_resultados", "recs/f_balanco"];
	_pdf.clearBook();
	for (var i = 0; i < fraccoes.length; i++) {
		_c.setActiveFraction(fraccoes[i].nome);
		var folhas = fraccoes[i].tipoEdificio == "EHSC" ? folhasReh : folhasRecs;
		var paginas = descritivas.concat(folhas);
		if (_projecto.exportarCalculoPotencialMedidasMelhoria) {
			_calc.especificaFraccao(fraccoes[i]);
			_calc.calcularPotencialMedidasMelhoria();
			paginas.push("potential_report");
		}
		for (var p = 0; p < paginas.length; p++)
			_pdf.addPage("base/" + paginas[p] + ".html");
	}
	_c.setActiveFraction(actual);
	_pdf.exportBook(ficheiro);
}
