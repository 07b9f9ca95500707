/*
 * Gets the maximum allowed thermal transmittance for an envelope element. EnvelopeModelConfig
 * starts from defaults, and fromSurrounding overwrites them from the element, its unit and its
 * project. getMaxUValue sends those settings as JSON through GrpcKernel.resolveCommand with
 * argument 3, then reads thermalTransmittanceLimit from the JSON reply.
 */
package net.dalranor.mproj.envelope;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.GrpcKernel;
import net.dalranor.mcore.legis.Portaria2972019;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class EnvelopeKernel
{
	private static class EnvelopeModelConfig
	{		
		UnitTypeEn buildingType;
		RegionsEn region;
		ProcessTypeEn processType;
		SurroundingPlaceTypeEn placeType;
		SurroundingTypeEn type;
		int winterZone;
		boolean isInContactWithSoil;
		CalculationModelEn calculationModel;
		Portaria2972019.OperationTypeEn operationType;
		boolean changed;

		/**
		 * These start at -1.0. btr stays -1.0 when the element has no unheated place, and
		 * adjacentEnvelopeUValue is not assigned anywhere in this file, so it is sent as -1.0.
		 */
		double btr=-1.0;
		double adjacentEnvelopeUValue=-1.0;
		double rMaxUValue=-1.0;

		public EnvelopeModelConfig()
		{
			buildingType=UnitTypeEn.EHSC;
			region = RegionsEn.PC;
			processType = ProcessTypeEn.NEW;
			placeType= SurroundingPlaceTypeEn.VERTICAL;
			type = SurroundingTypeEn.NORMAL;
			winterZone = 1;
			calculationModel = CalculationModelEn.eJUL_2021;
			operationType = Portaria2972019.OperationTypeEn.Type_NA;
			changed = true;

			isInContactWithSoil = false;
		}

		public void fromSurrounding(Surrounding envelope)
		{
			Unit unit= envelope.getUnit();
			Project project = unit.getProject();

			buildingType=unit.getUnitType();
			region = project.getRegion();
			processType = project.getProcessType();
			placeType= envelope.getPlaceType();
			type = envelope.getType();

			isInContactWithSoil = envelope.isWithSoilElement;

			// Maps I1 to 1, I2 to 2, and any other string, including I3, to 3.
			String winterZoneStr = project.getWinterZone();
			if (winterZoneStr.equals("I1"))
				winterZone = 1;
			else if (winterZoneStr.equals("I2"))
				winterZone = 2;
			else
				winterZone = 3;

			calculationModel = AddonsKernel.getCalculationMethod(unit);
			operationType = project.mOperationType;
			changed = envelope.isSurrChanged();
			
			NHPlace nhplace = envelope.getNotHeatedPlace();			
			// Reset before the lookup, so a reused config does not keep an older btr.
			btr = -1.0;

			if (nhplace != null)
			{
				btr = nhplace.getBtr();
			}
		}
	}

	public static double getMaxUValue(Surrounding envelope)
	{
		EnvelopeModelConfig config = new EnvelopeModelConfig();
		config.fromSurrounding(envelope);

		// Define JSon to send
		JSONObject obj = new JSONObject();
		// Enum fields are sent as their toValue codes, while the zone, the flags and the doubles
		// are sent as raw values.
		obj.put("unitType",config.buildingType.toValue());
		obj.put("region",config.region.toValue());
		obj.put("processType",config.processType.toValue());
		obj.put("envelopePlace",config.placeType.toValue());
		obj.put("envelopeType",config.type.toValue());
		obj.put("winterZone",config.winterZone);
		obj.put("calculationModel",config.calculationModel.toValue());
		obj.put("operationType",config.operationType.toValue());
		obj.put("wasChanged",config.changed);
		obj.put("btr",config.btr);
		obj.put("adjacentEnvelopeUValue",config.adjacentEnvelopeUValue);
		obj.put("isInContactWithSoil",config.isInContactWithSoil);

		// The reply must be JSON with a numeric thermalTransmittanceLimit; casting it to Number
		// accepts both integer and decimal replies.
		String result = GrpcKernel.resolveCommand(obj.toJSONString(),3);
		// Parse JSON

		JSONObject json = (JSONObject)JSONValue.parse(result);


		// Read Values
		config.rMaxUValue = (((Number) json.get("thermalTransmittanceLimit")).doubleValue());
		return config.rMaxUValue; 
	}
}
