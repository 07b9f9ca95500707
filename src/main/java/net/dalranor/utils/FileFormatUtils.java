/*
 * Gives object number ids to the EN15242 ventilators of a unit and of the virtual units of its
 * improvement measures, changing the ventilators in place. A ventilator in an improvement measure
 * whose calculation JSON, minus __ID__, matches a main-unit ventilator takes that ventilator's id.
 * Any other ventilator still at -1 draws a fresh id from the shared counter
 * VentilationEN15242.s_ventilatorElementNumber. Ventilators without heat recovery have their yield
 * set to 0 before they are serialised and compared.
 */
package net.dalranor.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationEN15242;

import org.json.simple.JSONObject;

public class FileFormatUtils {

	public static void updateVentilatorObjectIds( final Unit _mainUnit ){
		
		final List<ImprovementMeasure> measures = _mainUnit.getImprovementMeasureLst();
		// With no improvement measures, nothing is touched: main-unit ids and yields stay as they
		// are.
		if (measures.isEmpty()) {
			return;
		}
		
		final Map<VentilationEN15242.Ventilator, String> ventilatorsJson = new HashMap<>( );
		final Ventilation ventilation = _mainUnit.getVentilation();
		// Can be null. The map then stays empty, so every unnumbered ventilator in an improvement
		// measure gets a fresh id.
		VentilationEN15242 ventEn15242 = ventilation.getVen15242();
		if (ventEn15242 != null) {
			for (VentilationEN15242.Ventilator ventilator : ventEn15242.getVentilatorLst()) {
				if (!ventilator.mHasHeatRecovery) {
					ventilator.mHeatRecoveryYield = 0;
				}
				
				// Post-increment means that if the counter is at 7, this ventilator gets 7 and the
				// counter moves to 8.
				if (ventilator.mObjectNumberId == -1){
					ventilator.mObjectNumberId = VentilationEN15242.s_ventilatorElementNumber++;
				}
				
				final JSONObject json = new JSONObject();
				ventilator.saveToJSon(json, JSonConvertTypeEn.CALCULATION);
				// Removes __ID__ from the stored text before improvement ventilators are matched
				// to it by string equality.
				json.remove("__ID__");
				// HashMap iteration order is not defined. So if two main-unit ventilators produce
				// the same text, which of their ids gets reused does not depend on list order.
				ventilatorsJson.put(ventilator, json.toString());
			}
		}

		// ventilators of the improvement measures reuse the id of an identical ventilator of the main unit
		final Project building = _mainUnit.getProject();
		for (ImprovementMeasure improvement : _mainUnit.getImprovementMeasureLst()) {
			// Improvement measures whose virtual fraction is not found are skipped.
			final Unit vir_unit = building.getFraction(improvement.getVirtualFractionId());
			if (vir_unit != null) {
				final Ventilation im_ventilation = vir_unit.getVentilation();
				final VentilationEN15242 im_ventEn15242 = im_ventilation.getVen15242();
				if (im_ventEn15242 != null) {
					// This list is rebuilt for each virtual unit, so within one unit each
					// main-unit id is reused at most once. For example, if main ventilator A has
					// id 3 and a unit holds two copies of A, the first copy gets 3 and the second
					// skips 3 and takes a fresh id. Another unit can reuse 3 again.
					List<Integer> idsUsed = new ArrayList<>( );
					for (VentilationEN15242.Ventilator ventilator : im_ventEn15242.getVentilatorLst()) {
						if (!ventilator.mHasHeatRecovery) {
							ventilator.mHeatRecoveryYield = 0;
						}

						// Ventilators that already have an id keep it and are not added to
						// idsUsed.
						if (ventilator.mObjectNumberId == -1){
							final JSONObject jsonIm = new JSONObject();
							ventilator.saveToJSon(jsonIm, JSonConvertTypeEn.CALCULATION);
							jsonIm.remove("__ID__");
							for (VentilationEN15242.Ventilator key : ventilatorsJson.keySet() ) {
						        boolean alreadyChecked = false;
								for (int idUsed : idsUsed) {
									if (key.mObjectNumberId == idUsed){
										alreadyChecked = true;
										break;
									}
								}
								if (alreadyChecked) {
									continue;
								}
						        
						        if (ventilatorsJson.get(key).equals(jsonIm.toString()) ){
						        	ventilator.mObjectNumberId = key.mObjectNumberId;
						        	idsUsed.add(ventilator.mObjectNumberId);
						        	break;
						        }
							}
							// No unused main-unit ventilator matched, so a new id is drawn.
							if (ventilator.mObjectNumberId == -1){
								ventilator.mObjectNumberId = VentilationEN15242.s_ventilatorElementNumber++;
							}
						}
					}
				}									
			}
		}		
	}

}
