/*
 * Keeps preferences in memory as a list of typed key/value entries, looked up by key, and copies
 * them to and from a PREFERENCES table in LOCAL_PATH/preferences.db. The typed getters throw
 * EUserException for an unknown key; the overloads that take a default catch that exception and
 * return the default. setPreference creates an entry or overwrites an existing one and records its
 * type. loadPreferences needs LOCAL_PATH and PROGRAM_PATH to be set first. checkBasePreferences
 * must run before setLastFileUsed, because it creates the RECENT_FILE_0..4 keys that
 * setLastFileUsed reads.
 */
package net.dalranor.mbdata;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.den.PreferenceEn;
import net.dalranor.utils.EUserException;

public class Preferences {

    // Procura pelo Key da preferencia na lista
    private PreferencesKey getKeyPreference(String Key) {
        // Linear scan that returns the first exact, case-sensitive match, or null. Keys stay
        // unique because every setter reuses an existing entry before adding a new one.
        for (PreferencesKey preference : FPreferencesLst) {
            if (preference.FKey.equals(Key))
                return preference;
        }
        return null;
    }
    
    // Variaveis
    private final List<PreferencesKey> FPreferencesLst;
    private final static String prefTable = "PREFERENCES";
    /**
     * Chooses whether a missing key throws EUserException or yields a neutral value: STRING, 0,
     * false or "".
     */
    private boolean throwExeption = true;
    
    // Construtor
    public Preferences() {
        this.FPreferencesLst = new ArrayList<>();
    }
    
    // -----------------------------------------------------------------------------------
    // Funcoes/Procedimentos
    // -----------------------------------------------------------------------------------
    
    // Obtem o tipo de uma preferencia
    public PreferenceEn getPreferenceType(String Key) throws EUserException {
        // Procura pelo Key da preferencia
        PreferencesKey fprefUnit = this.getKeyPreference(Key);
        // Nao encontrou?
        if (fprefUnit == null) {
            // Coloca na lista de erros
            Globals.coreWorker.sendCrashMessage(Messages.Preferences_PreferenceNotFound+" "+Key);
            // Gera excessao?
            if (this.throwExeption)
                throw new EUserException(String.format(Messages.Preferences_PreferenceNotFound,Key));
            else {
                return PreferenceEn.STRING;
            }
        }
        else
            return fprefUnit.FType;
    }
    
    // Obtem o valor de uma preferencia
    public int getIntegerPreference(String Key) throws EUserException {
        // Procura pelo Key da preferencia
        PreferencesKey fprefUnit = getKeyPreference(Key);
        // Nao encontrou?
        if (fprefUnit == null) {
            // Coloca na lista de erros
            Globals.coreWorker.sendCrashMessage(Messages.Preferences_PreferenceNotFound+" "+Key);
            // Gera excessao?
            if (throwExeption)
                throw new EUserException(String.format(Messages.Preferences_PreferenceNotFound,Key));
            else
                return 0;
        }
        else
            return fprefUnit.FIntValue;
    }
    
    // Obtem o valor de uma preferencia
    public int getIntegerPreference(String key, int defValue) {
        int val = defValue;
        try 
        {
            val = getIntegerPreference(key);
        }
        catch(EUserException e)
        {}
        return val;
    }
    
    // Obtem o valor de uma preferencia
    private double getDoublePreference(String Key) throws EUserException {
        // Procura pelo Key da preferencia
        PreferencesKey fprefUnit = getKeyPreference(Key);
        // Nao encontrou?
        if (fprefUnit == null) {
            // Coloca na lista de erros
            Globals.coreWorker.sendCrashMessage(Messages.Preferences_PreferenceNotFound+" "+Key);
            // Gera excessao?
            if (throwExeption)
                throw new EUserException(String.format(Messages.Preferences_PreferenceNotFound,Key));
            else
                return 0;
        }
        else
            return fprefUnit.FDoubleValue;
    }
    
    // Obtem o valor de uma preferencia
    public double getDoublePreference(String key, double defValue) {
        double val = defValue;
        try 
        {
            val = getDoublePreference(key);
        }
        catch(EUserException e)
        {}
        return val;
    }
    
    // Obtem o valor de uma preferencia
    public boolean getBooleanPreference(String key, boolean defVal) {
        boolean res = defVal;
        try 
        {
            res = getBooleanPreference(key);
        }
        catch(EUserException e)
        {}
        return res;
    }

    // Obtem o valor de uma preferencia
    public boolean getBooleanPreference(String Key) throws EUserException {
        // Procura pelo Key da preferencia
        PreferencesKey fprefUnit = getKeyPreference(Key);
        // Nao encontrou?
        if (fprefUnit == null)
            if (throwExeption)
                throw new EUserException("Não encontrada a preferência >"+Key);
            else
                return false;
        else
            return fprefUnit.FBoolValue;
    }

    // Obtem o valor de uma preferencia
    public String getStringPreference(String Key) throws EUserException {
        // Procura pelo Key da preferencia
        PreferencesKey fprefUnit = getKeyPreference(Key);
        // Nao encontrou?
        if (fprefUnit == null) {
            // Coloca na lista de erros
            Globals.coreWorker.sendCrashMessage(Messages.Preferences_PreferenceNotFound+" "+Key);
            // Gera excessao?
            if (throwExeption)
                throw new EUserException("Não encontrada a preferência >"+Key);
            else
                return "";
        } else
            return fprefUnit.FStringValue;
    }
    
    // Obtem o valor de uma preferencia
    public String getStringPreference(String key, String defVal) {
        String res = defVal;
        try 
        {
            res = getStringPreference(key);
        }
        catch(EUserException e)
        {}
        return res;
    }

    // Define o valor de uma preferencia
    public void setPreference(String Key, int Value) {
        // Procura pelo Key da preferencia
        PreferencesKey fprefUnit = getKeyPreference(Key);
        // Nao encontrou?
        if (fprefUnit == null) {
            fprefUnit = new PreferencesKey();
            fprefUnit.FKey = Key;
            FPreferencesLst.add(fprefUnit);
        }
        fprefUnit.FIntValue = Value;
        fprefUnit.FType = PreferenceEn.INTEGER;
    }

    // Define o valor de uma preferencia
    public void setPreference(String Key, double Value) {
        // Procura pelo Key da preferencia
        PreferencesKey fprefUnit = getKeyPreference(Key);
        // Nao encontrou?
        if (fprefUnit == null) {
            fprefUnit = new PreferencesKey();
            fprefUnit.FKey = Key;
            FPreferencesLst.add(fprefUnit);
        }
        fprefUnit.FDoubleValue = Value;
        fprefUnit.FType = PreferenceEn.DOUBLE;
    }

    // Define o valor de uma preferencia
    public void setPreference(String Key, boolean Value) {
        // Procura pelo Key da preferencia
        PreferencesKey fprefUnit = getKeyPreference(Key);
        // Nao encontrou?
        if (fprefUnit == null) {
            fprefUnit = new PreferencesKey();
            fprefUnit.FKey = Key;
            FPreferencesLst.add(fprefUnit);
        }
        fprefUnit.FBoolValue = Value;
        fprefUnit.FType = PreferenceEn.BOOLEAN;
    }

    // Define o valor de uma preferencia
    public void setPreference(String Key, String Value) {
        // Procura pelo Key da preferencia
        PreferencesKey fprefUnit = getKeyPreference(Key);
        // Nao encontrou?
        if (fprefUnit == null) {
            fprefUnit = new PreferencesKey();
            fprefUnit.FKey = Key;
            FPreferencesLst.add(fprefUnit);
        }
        // Null is accepted here, but savePreferences would then fail when it escapes quotes on the
        // value.
        fprefUnit.FStringValue = Value;
        fprefUnit.FType = PreferenceEn.STRING;
    }

    // Seta o ultimo file usado
    public void setLastFileUsed(String filename) throws EUserException {
        // Define a lista
        List<String> new_lst = new ArrayList<>();
        // Adiciona o filename
        new_lst.add(filename);
        // verifica as preferencias atuais
        int x=0;
        for (x=0;x<5;x++) {
            String fname = this.getStringPreference("RECENT_FILE_"+x);
            // Dropping the existing copy of filename prevents it from appearing twice after it is
            // moved to the front.
            if (!fname.equals(filename))
                new_lst.add(fname);
        }
        // Agora grava
        x=0;
        for (String fname : new_lst) {
            // new_lst can hold six names when filename was not already listed; the sixth is
            // discarded here.
            if (x==5)
                break;
            this.setPreference("RECENT_FILE_"+x, fname);
            x++;
        }
        // Define o ultimo dir usado
        File f = new File(filename);
        File parent = f.getParentFile();
        // Stores the absolute path of the folder, for example "/x/y" for "/x/y/p.dat".
        this.setPreference("LAST_DIR_USED", parent.getAbsolutePath());
    }
    
    // Carrega as preferencias
    public void loadPreferences() throws EUserException {
        // Obtem o base dir
        String base_dir = getStringPreference("LOCAL_PATH");
        String base_prog_path = getStringPreference("PROGRAM_PATH");
        // Obtem a conexao
        Connection c = BaseDBase.createDefaultConnection(base_dir+"/preferences.db",false);
        try {
            Statement stmt = null;
            ResultSet rs = null;
            c.setAutoCommit(false);
            stmt = c.createStatement();
            rs = stmt.executeQuery("SELECT * FROM PREFERENCES;");
            while (rs.next()) {
                String key = rs.getString("key");
                String value = rs.getString("value");
                int type = rs.getInt("type");
                // Evita null
                if (value == null) {
                    // A null value becomes "". That is false for a boolean and an empty string for
                    // a string, but parseDouble("") throws for DOUBLE or INTEGER rows and aborts
                    // the whole load.
                    value = "";
                }
                // Type codes are matched against PreferenceEn.toValue(); a row with an unknown
                // code is skipped without error.
                if (type == PreferenceEn.BOOLEAN.toValue()) {
                    boolean bvalue = false;
                    // Only the exact text "1" means true; "true" or "0" give false, matching the
                    // "1"/"0" written by savePreferences.
                    if (value.equals("1"))
                        bvalue = true;
                    setPreference(key,bvalue);
                } else if (type == PreferenceEn.DOUBLE.toValue()) {
                    double bvalue = Double.parseDouble(value);
                    setPreference(key,bvalue);
                } else if (type == PreferenceEn.INTEGER.toValue()) {
                    // Parsed as a double and then truncated, so a stored "3.0" gives 3 and "2.9"
                    // gives 2.
                    double fvalue = Double.parseDouble(value);
                    int bvalue = (int)fvalue;
                    setPreference(key,bvalue);
                } else if (type == PreferenceEn.STRING.toValue()) {
                    setPreference(key,value);
                }
            }
            rs.close();
            stmt.close();
            c.close();
        } catch (Exception e) {
            try {
                if (c!=null)
                    c.close();
            } catch (Exception ee) {
                Globals.coreWorker.sendCrashError(ee, true);
                throw new EUserException(ee.getMessage());
            }
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }
        this.setPreference("LOCAL_PATH", base_dir);
        this.setPreference("PROGRAM_PATH", base_prog_path);
    }

    // Salve todas as preferencias
    public void savePreferences() throws EUserException {
        // Obtem o base dir
        String base_dir = getStringPreference("LOCAL_PATH");
        // Obtem a conexao
        Connection c = BaseDBase.createDefaultConnection(base_dir+"/preferences.db",false);
        Statement stmt = null;
        ResultSet rs = null;
        String sql = "";
        try {
            c.setAutoCommit(false);
            stmt = c.createStatement();
            // Percorre as preferencias e grava
            for (PreferencesKey pref : FPreferencesLst) {
                String val = "";
                // Se for boolean carrega como 1 ou 0
                if (pref.FType == PreferenceEn.BOOLEAN) {
                    val = "0";
                    if (pref.FBoolValue)
                        val = "1";
                } else if (pref.FType == PreferenceEn.DOUBLE) {
                    val = Double.toString(pref.FDoubleValue);
                } else if (pref.FType == PreferenceEn.INTEGER) {
                    val = Integer.toString(pref.FIntValue);
                } else {
                    val = pref.FStringValue;
                }
                sql = "select * from PREFERENCES where key ='"+pref.FKey+"';";
                // Doubles single quotes for an SQL string literal, so O'Neil becomes O''Neil. This
                // happens after the SELECT text is built and applies only to the value.
                val = val.replace("'", "''");
                // Procura a preferencia
                rs = stmt.executeQuery(sql);
                boolean update = false;
                if (rs.next())
                    update = true;
                rs.close();
                //Insere ou update
                sql = "";
                if (update) {
                    // Only STRING values are wrapped in quotes; the other types are written as
                    // bare literals, relying on their text being numeric.
                    if (pref.FType == PreferenceEn.STRING) {
                        sql = "UPDATE PREFERENCES SET value= '"+val+"', type="+pref.FType.toValue()+" WHERE key='"+pref.FKey+"';";
                    } else {
                        sql = "UPDATE PREFERENCES SET value= "+val+", type="+pref.FType.toValue()+" WHERE key='"+pref.FKey+"';";
                    }
                } else {
                    if (pref.FType == PreferenceEn.STRING) {
                        sql = "INSERT INTO PREFERENCES (key, value, type) VALUES ('"+pref.FKey+"','"+val+"',"+pref.FType.toValue()+");";
                    } else {
                        sql = "INSERT INTO PREFERENCES (key, value, type) VALUES ('"+pref.FKey+"',"+val+","+pref.FType.toValue()+");";
                    }
                }
                stmt.executeUpdate(sql);
            }
            stmt.close();
            // The single commit covers every UPDATE and INSERT from the loop.
            c.commit();
            c.close();
        } catch (Exception e) {
            try {
                if (c!=null)
                    c.close();
            } catch (Exception ee) {
                Globals.coreWorker.sendCrashError(ee, true);
                throw new EUserException(ee.getMessage());
            }
            Globals.coreWorker.sendCrashError(e, true);
            // sql holds the statement being built or run when the failure happened, so it helps
            // locate which key failed.
            Globals.coreWorker.sendCrashMessage("SQL Error -> "+sql);
        }
    }
    
    // Insere no lst as preferencias basicas
    public void checkBasePreferences() {
        PreferencesKey fprefUnit = getKeyPreference("HTML_FONT_SIZE");
        if (fprefUnit == null) 
            setPreference("HTML_FONT_SIZE",1.01);
        
        fprefUnit = getKeyPreference("GENERAL_DECPLACE");
        if (fprefUnit == null) 
            setPreference("GENERAL_DECPLACE",4);
        
        fprefUnit = getKeyPreference("RESULT_DECPLACE");
        if (fprefUnit == null) 
            setPreference("RESULT_DECPLACE",2);

        fprefUnit = getKeyPreference("SHADING_BASE_DESC");
        if (fprefUnit == null) 
            setPreference("SHADING_BASE_DESC","");

        fprefUnit = getKeyPreference("WINDOW_SOLUTION_BASE_DESC");
        if (fprefUnit == null) 
            setPreference("WINDOW_SOLUTION_BASE_DESC","");

        fprefUnit = getKeyPreference("WINDOW_BASE_DESC");
        if (fprefUnit == null) 
            setPreference("WINDOW_BASE_DESC","");

        fprefUnit = getKeyPreference("SURROUNDING_SOLUTION_BASE_DESC");
        if (fprefUnit == null) 
            setPreference("SURROUNDING_SOLUTION_BASE_DESC","");

        fprefUnit = getKeyPreference("LAST_DIR_USED");
        if (fprefUnit == null) 
            setPreference("LAST_DIR_USED","");

        fprefUnit = getKeyPreference("SURROUNDING_BASE_DESC");
        if (fprefUnit == null) 
            setPreference("SURROUNDING_BASE_DESC","");

        fprefUnit = getKeyPreference("CONSIDERATE_INTERNAL_WINDOW_VENT_TAU_LIMIT");
        if (fprefUnit == null) 
            setPreference("CONSIDERATE_INTERNAL_WINDOW_VENT_TAU_LIMIT",false);
        
        // These five keys must exist before setLastFileUsed is called, because it reads each of
        // them.
        fprefUnit = getKeyPreference("RECENT_FILE_0");
        if (fprefUnit == null) 
            setPreference("RECENT_FILE_0","");
        fprefUnit = getKeyPreference("RECENT_FILE_1");
        if (fprefUnit == null) 
            setPreference("RECENT_FILE_1","");
        fprefUnit = getKeyPreference("RECENT_FILE_2");
        if (fprefUnit == null) 
            setPreference("RECENT_FILE_2","");
        fprefUnit = getKeyPreference("RECENT_FILE_3");
        if (fprefUnit == null) 
            setPreference("RECENT_FILE_3","");
        fprefUnit = getKeyPreference("RECENT_FILE_4");
        if (fprefUnit == null) 
            setPreference("RECENT_FILE_4","");
        
        fprefUnit = getKeyPreference("MAX_IMAGE_SIZE");
        if (fprefUnit == null) 
            setPreference("MAX_IMAGE_SIZE",150);
        
        fprefUnit = getKeyPreference("SURROUNDING_MATERIAL_BASE_DESC");
        if (fprefUnit == null) 
            setPreference("SURROUNDING_MATERIAL_BASE_DESC","");
        
        fprefUnit = getKeyPreference("TSYSTEM_BASE_DESC");
        // This default is a non-ASCII string; savePreferences stores it as a quoted string.
        if (fprefUnit == null) 
            setPreference("TSYSTEM_BASE_DESC","Típica");
        
        fprefUnit = getKeyPreference("VENTILATION_BASE_DESC");
        if (fprefUnit == null) 
            setPreference("VENTILATION_BASE_DESC","Típica");

        fprefUnit = getKeyPreference("IS_PROJECT_BACKUP");
        if (fprefUnit == null) 
            setPreference("IS_PROJECT_BACKUP",true);

        fprefUnit = getKeyPreference("BACKUP_INTERVAL");
        if (fprefUnit == null) 
            setPreference("BACKUP_INTERVAL",5);

        fprefUnit = getKeyPreference("USE_PROXY");
        if (fprefUnit == null) 
            setPreference("USE_PROXY",false);

        fprefUnit = getKeyPreference("USE_NEW_WINDOWS");
        if (fprefUnit == null) 
            setPreference("USE_NEW_WINDOWS",true);

        fprefUnit = getKeyPreference("CAN_USE_IPV6");
        if (fprefUnit == null) 
            setPreference("CAN_USE_IPV6",true);

        fprefUnit = getKeyPreference("PROXY_URL");
        if (fprefUnit == null) 
            setPreference("PROXY_URL","");
        
        fprefUnit = getKeyPreference("PROXY_PORT");
        if (fprefUnit == null) 
            setPreference("PROXY_PORT",0);
        
        fprefUnit = getKeyPreference("PDF_SCALE");
        if (fprefUnit == null) 
            setPreference("PDF_SCALE",750);
        
        fprefUnit = getKeyPreference("MAX_SYSTEM_IMAGE_SIZE");
        if (fprefUnit == null) 
            setPreference("MAX_SYSTEM_IMAGE_SIZE",250);
        
        fprefUnit = getKeyPreference("CONSIDER_DEF_SYSTEM_COOLING");
        if (fprefUnit == null) 
            setPreference("CONSIDER_DEF_SYSTEM_COOLING",false);
        
        fprefUnit = getKeyPreference("USE_DEFAULT_DATABASE");
        if (fprefUnit == null) 
            setPreference("USE_DEFAULT_DATABASE",true);
        
        fprefUnit = getKeyPreference("DATABASE_PATH");
        if (fprefUnit == null) 
            setPreference("DATABASE_PATH","");
        
        fprefUnit = getKeyPreference("USE_INTERNAL_BROWSER");
        if (fprefUnit == null) 
            setPreference("USE_INTERNAL_BROWSER",false);
        
        fprefUnit = getKeyPreference("ALLOW_OUT_OF_INTERVAL");
        if (fprefUnit == null) 
            setPreference("ALLOW_OUT_OF_INTERVAL",true);

        fprefUnit = getKeyPreference("DEFAULT_SUMMER_SHADING_EQUAL_WINTER_AFFECTS_ALL");
        if (fprefUnit == null) 
            setPreference("DEFAULT_SUMMER_SHADING_EQUAL_WINTER_AFFECTS_ALL",false);
        
        fprefUnit = getKeyPreference("EXPORT_TWO_VENTILATION_REPORTS");
        if (fprefUnit == null) 
            setPreference("EXPORT_TWO_VENTILATION_REPORTS",false);
        
        
        
    }
    
}
