/*
 * Typed readers for json-simple JSONObject values, each returning the caller's default when the
 * key is absent, plus a converter from a double array to a JSONArray. Every reader casts the
 * stored value to the expected wrapper. A present key holding another type therefore throws
 * ClassCastException instead of falling back to the default.
 */
package net.dalranor.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JSonUtils {

    // ~ get data from json
    public static String getStringValue(JSONObject json, String key, String defval) {
        if( json.containsKey(key) ) {
            return ( String )json.get( key );
        }
        return defval;
    }

    /**
     * json-simple stores whole numbers as Long and decimals as Double, so 5 reads as 5.0. A key
     * mapped to null throws NullPointerException at getClass.
     */
    public static double getDoubleValue(JSONObject json, String key, double defval) {
        if( json.containsKey(key) ) {
            final Object val = json.get( key );
            if ( val.getClass( ) ==  Long.class ){
                return ( (Long)val ).doubleValue( );
            }
            else{
                return ( (Double)val ).doubleValue( );
            }
        }
        return defval;
    }

    /**
     * Unboxing means a key mapped to null throws NullPointerException. The same holds for
     * getLongValue.
     */
    public static boolean getBoolValue(JSONObject json, String key, boolean defval) {
        if( json.containsKey(key) ) {
            return ( Boolean )json.get( key );
        }
        return defval;
    }

    public static long getLongValue(JSONObject json, String key, long defval) {
        if( json.containsKey(key) ) {
            return ( Long )json.get( key );
        }
        return defval;
    }

    /**
     * intValue truncates a decimal, so 2.9 reads as 2. A long outside the int range wraps.
     */
    public static int getIntValue(JSONObject json, String key, int defval) {
        if( json.containsKey(key) ) {
            // json-simple yields Long for numbers, so the value is read as a Number to accept
            // both Long and Integer values.
            return ( ( Number )json.get( key ) ).intValue( );
        }
        return defval;
    }

    /**
     * Each element is boxed, and an empty array gives an empty JSONArray.
     */
    public static JSONArray jsonArrayFromArrayOfDouble( final double[ ] array ) {
        final List<Double> list = new ArrayList<>( );
        for ( double value : array) {
            list.add( Double.valueOf( value ) );
        }
        final JSONArray valuesArray = new JSONArray( );
        valuesArray.addAll( list );
        return valuesArray;
    }
}
