package net.dalranor.mcore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.ShadingElement;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.den.ProtectionPositionEn;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class DBaseUpdater implements IRunnableWithProgress
{
	/**
	 * Set to true only while updateDBVersion_8 runs and reset afterwards, so other code can tell
	 * when it is being called from that step.
	 */
	public static boolean m_insideUpdateTo_8 = false;
	/**
	 * Set to true only while updateDBVersion_9 runs; it is reset after the catch, so an exception
	 * does not leave it set.
	 */
	public static boolean m_insideUpdateTo_9 = false;

	/**
	 * Stamps the base as version 5 before changing any rows, so if the text updates below throw,
	 * the version is already 5 and this step does not run again.
	 */
	private static void updateDBVersion_5()
	{
		try
		{
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 5";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

			String ntext = HardcodedTexts.getText("TSYS_DEFAULT");
			if (ntext != null)
			{
				String baseName = Globals.pref.getStringPreference("TSYSTEM_BASE_DESC");
				DescriptionString baseDesc = BuildingDBase.getBaseComponentDescriptionObjFromName(baseName, ComponentDescEn.TECHNIC_SYSTEM, null);
				// Falls back to the fixed name when the name stored in the preference has no
				// matching description in the base.
				if (baseDesc == null)
					baseDesc = BuildingDBase.getBaseComponentDescriptionObjFromName("T\u00edpica", ComponentDescEn.TECHNIC_SYSTEM, null);
				if (baseDesc != null)
				{
					baseDesc.setDescription(ntext);
					BuildingDBase.replaceBaseComponentDescriptionInDB(baseDesc, ComponentDescEn.TECHNIC_SYSTEM);
				}
			}

			ntext = HardcodedTexts.getText("TSYS_DEFAULT_2");
			if (ntext != null)
			{
				DescriptionString baseDesc = new DescriptionString();
				baseDesc.setDescription(ntext);
				baseDesc.setName("T\u00edpica - data desconhecida");
				baseDesc.setUserDefined(true);
				BuildingDBase.replaceBaseComponentDescriptionInDB(baseDesc, ComponentDescEn.TECHNIC_SYSTEM);
				// Points the preference at the description just written, so later reads of
				// TSYSTEM_BASE_DESC find the new entry.
				Globals.pref.setPreference("TSYSTEM_BASE_DESC", "T\u00edpica - data desconhecida");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	private static void updateDBVersion_6()
	{
		try
		{
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 6";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

			DescriptionString desc = new DescriptionString();
			desc.setUserDefined(true);
			desc.setName("Estrutura mista A\u00e7o e Bet\u00e3o");
			desc.setDescription("construção mista de aço e betão armado");
			// Removing by name before adding means running this step twice leaves one copy of each
			// description, not two.
			BuildingDBase.removeDescriptionInDB(desc.getName(), TextTypeEn.BUILDING_STRUCTURE);
			BuildingDBase.addDescriptionToDB(desc, TextTypeEn.BUILDING_STRUCTURE);

			// The same object is used again for the second entry; this is fine because
			// addDescriptionToDB has already run for the first one.
			desc.setName("Estrutura mista Alvenaria e Bet\u00e3o");
			desc.setDescription("construção mista de alvenaria e betão armado");
			BuildingDBase.removeDescriptionInDB(desc.getName(), TextTypeEn.BUILDING_STRUCTURE);
			BuildingDBase.addDescriptionToDB(desc, TextTypeEn.BUILDING_STRUCTURE);

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	private static void updateDBVersion_7()
	{
		try
		{
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 7";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

			DescriptionString desc = new DescriptionString();
			desc.setUserDefined(true);
			desc.setName("Paredes resistentes de tijolo");
			desc.setDescription("paredes resistentes de tijolo");
			BuildingDBase.removeDescriptionInDB(desc.getName(), TextTypeEn.BUILDING_STRUCTURE);
			BuildingDBase.addDescriptionToDB(desc, TextTypeEn.BUILDING_STRUCTURE);

			desc.setName("Paredes resistentes de tijolo maciço");
			desc.setDescription("paredes resistentes de tijolo maciço");
			BuildingDBase.removeDescriptionInDB(desc.getName(), TextTypeEn.BUILDING_STRUCTURE);
			BuildingDBase.addDescriptionToDB(desc, TextTypeEn.BUILDING_STRUCTURE);

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	private static void updateDBVersion_8()
	{
		m_insideUpdateTo_8 = true;
		try
		{
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 8";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

			// Copy the colour data of the exterior canvas to the exterior metal shutter.
			List<Shading> shadings = WindowsDBase.getShadingLst(null);
			Shading ext_canvas = null;
			Shading ext_shutter = null;
			for (Shading elm : shadings)
			{
				if (elm.getProtectionPosition() == ProtectionPositionEn.EXTERIOR &&
						elm.getName().equals("Lona pouco transparente"))
				{
					ext_canvas = elm;
				}

				if (elm.getProtectionPosition() == ProtectionPositionEn.EXTERIOR &&
						elm.getName().equals("Portada metálica de lâminas fixas perfuradas em Z"))
				{
					ext_shutter = elm;
				}
			}

			if (ext_canvas != null && ext_shutter != null)
			{
				List<ShadingElement> clear = ext_canvas.getClearColor();
				List<ShadingElement> average = ext_canvas.getAverageColor();
				List<ShadingElement> dark = ext_canvas.getDarkColor();
				ext_shutter.setClearColor(clear);
				ext_shutter.setAverageColor(average);
				ext_shutter.setDarkColor(dark);
				// The shutter is passed as both the old and the new entry, so it is rewritten in
				// place under its own identity.
				WindowsDBase.replaceShadingInDB(ext_shutter, ext_shutter, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
		// This line sits outside the try, so the flag is cleared even when the step fails and the
		// crash report has been sent.
		m_insideUpdateTo_8 = false;
	}

	/**
	 * Sets the user_version to 9 only after every material update has gone through, so a failure
	 * part way leaves the version below 9 and the step can run again; the crash report passes
	 * false here, unlike the other steps.
	 */
	private static void updateDBVersion_9()
	{
		m_insideUpdateTo_9 = true;
		try
		{
			List<SurroundingMaterial> materials = SurroundingsDBase.getSurroundingMaterialsLst(null);
			for (SurroundingMaterial material : materials)
			{
				boolean replace = false;

				// Add a default surface mass if not present.
				if (material.m_Id.equals("M3150") && material.getMass() < 1.0)
				{
					material.setMass(1110.0);
					replace = true;
				}

				if (material.m_Id.equals("M3160") && material.getMass() < 1.0)
				{
					material.setMass(555.0);
					replace = true;
				}

				if (material.m_Id.equals("M3170") && material.getMass() < 1.0)
				{
					material.setMass(1665.0);
					replace = true;
				}

				if (material.m_Id.equals("M3180") && material.getMass() < 1.0)
				{
					material.setMass(2220.0);
					replace = true;
				}

				if (material.m_Id.equals("M3190") && material.getMass() < 1.0)
				{
					material.setMass(320.0);
					replace = true;
				}

				if (material.m_Id.equals("M3210") && material.getMass() < 1.0)
				{
					material.setMass(1110.0);
					replace = true;
				}

				if (material.m_Id.equals("M3220") && material.getMass() < 1.0)
				{
					material.setMass(1480.0);
					replace = true;
				}

				if (material.m_Id.equals("M3230") && material.getMass() < 1.0)
				{
					material.setMass(1850.0);
					replace = true;
				}

				if (material.m_Id.equals("M3200") && material.getMass() < 1.0)
				{
					material.setMass(740.0);
					replace = true;
				}

				if (replace)
				{
					// The material is removed and then added again rather than changed in place;
					// if the add fails, the material is left missing and the version is not
					// raised.
					SurroundingsDBase.removeMaterialFromDB(material, null);
					SurroundingsDBase.addMaterialToDB(material, null, false);
				}
			}

			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 9";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, false);
		}
		m_insideUpdateTo_9 = false;
	}

}
