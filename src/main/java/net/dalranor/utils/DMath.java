/*
 * Numeric helpers for parsing decimal text, rounding to a number of decimal places taken from
 * preferences, linear interpolation and comparison within a tolerance. roundResult reads the place
 * count from Globals.pref and hands it to roundf. On failure roundf reports through
 * Globals.coreWorker and limits its warning dialog with the static lastTime, which all callers
 * share. Interpolation comes in two forms: one over a list of InterpolationItem pairs, which can
 * extrapolate, and one over parallel arrays, which holds to the end values.
 */
package net.dalranor.utils;

import java.util.Date;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;

public class DMath {

    /**
     * This is a non-static inner class, so creating an item needs an enclosing DMath instance, as
     * in dmath.new InterpolationItem(1.0, 2.0).
     */
    public class InterpolationItem {

        public InterpolationItem( double _index , double _result ) {
            m_indexValue = _index;
            m_resultValue = _result;
        }

        double m_indexValue = 0.0;
        double m_resultValue = 0.0;
    }

    /**
     * Time of the last warning shown by roundf, in epoch milliseconds. It starts at 0, so the
     * first failure is always reported.
     */
    private static long lastTime = 0;

    /**
     * Accepts a comma as the decimal separator and treats empty text as 0. For example ",5"
     * becomes ".5" and then "0.5", and "3," becomes "3.0". A null argument throws
     * NullPointerException, and other malformed text throws NumberFormatException from
     * Double.parseDouble.
     */
    public static double toDouble( String val ) {

        if ( val.isEmpty( ) ) {
            val = "0";
        }
        String nval = val.replace( "," , "." );

        if ( nval.startsWith( "." ) ) {
            nval = "0" + nval;
        }
        if ( nval.endsWith( "." ) ) {
            nval = nval + "0";
        }
        return Double.parseDouble( nval );
    }

    /**
     * Passing true uses the RESULT_DECPLACE preference (default 2). Passing false uses
     * GENERAL_DECPLACE (default 4).
     */
    public static double roundResult( double aValue , boolean aIsResul ) {
        int decPlaces = Globals.pref.getIntegerPreference( "GENERAL_DECPLACE" , 4 );
        if ( aIsResul ) {
            decPlaces = Globals.pref.getIntegerPreference( "RESULT_DECPLACE" , 2 );
        }
        return roundf( aValue , decPlaces );
    }

    /**
     * Scales the value by 10^nplaces, rounds it to a whole number, adjusts ties and scales back.
     * On a caught exception it returns 0.0 instead of a rounded value.
     */
    public static double roundf( double value , int nplaces ) {
        double mult , valrnd;
        try {
            mult = Math.pow( 10 , nplaces );

            double vtemp = ( value * mult );
            valrnd = Math.round( vtemp );

            // ties are rounded to the even neighbour
            if ( ( vtemp - valrnd == 0.5 ) || ( vtemp - valrnd == -0.5 ) ) {

                // Math.round rounds a tie upwards, so an odd result is moved down by one. For
                // example, vtemp 2.5 gives valrnd 3 and then 2, while 3.5 gives 4, which stays.
                if ( (int) valrnd % 2 == 1 ) {
                    valrnd -= 1.0;
                }
            }
        }
        catch ( NumberFormatException | ArithmeticException e ) {
            long timeNow = new Date( ).getTime( );
            // The crash report and the dialog are only produced if more than 2500 ms have passed
            // since the last one. Within that window a failure quietly becomes 0.0.
            if ( ( timeNow - lastTime ) > 2500 ) {
                Globals.coreWorker.sendCrashError( e , true );
                String error="Foi encontrado um erro no cálculo de um valor.\n" +
                	     "Deve procurar por valores não válidos nas dimensões ou entradas de valores.\n" +
                	     "Caso não consiga determinar o problema deve contactar o suporte do dentherm"
                	     +" ( support@vendor.example )."; 
                GUIAux.showWarningMessage( Globals.coreWorker.mainWindow , "Erro" , error );
                lastTime = new Date( ).getTime( );
            }

            return 0.0;
        }

        // Example: value 1.236 with 2 places gives vtemp 123.6, which rounds to 124, and 124 / 100
        // = 1.24.
        return valrnd / mult;
    }

    /**
     * Evaluates the straight line through (x1, y1) and (x2, y2) at xact. For example, xact 15
     * between (10, 1) and (20, 3) gives 1 + 5 * 2 / 10 = 2. Equal x1 and x2 divide by zero, giving
     * an infinite or NaN double rather than an exception.
     */
    public static double calculateInterValue( double xact , double x1 , double x2 , double y1 , double y2 ) {
        return y1 + ( ( xact - x1 ) * ( y2 - y1 ) ) / ( x2 - x1 );
    }

    /**
     * Treats the first and last items as the bounds of the table, so the list is expected in
     * ascending index order. An empty list returns -1.0, and a single item returns its result for
     * any index.
     */
    public static double linearInterpolationResult( List< InterpolationItem > values , double currentIndex ,
            boolean allowOutOfInterval ) {
        if ( values.size( ) == 0 ) {
            return -1.0;
        }
        if ( values.size( ) == 1 ) {
            return values.get( 0 ).m_resultValue;
        }

        // When extrapolation is not allowed, an index outside the table returns the result of the
        // nearest end item.
        if ( !allowOutOfInterval ) {
            if ( currentIndex < values.get( 0 ).m_indexValue ) {
                return values.get( 0 ).m_resultValue;
            }

            if ( currentIndex > values.get( values.size( ) - 1 ).m_indexValue ) {
                return values.get( values.size( ) - 1 ).m_resultValue;
            }
        }

        double index1 = 0;
        double index2 = 0;
        double res1 = 0;
        double res2 = 0;

        // When extrapolation is allowed, the line through the first two items (or the last two
        // items) is extended. For example, with items (0, 0) and (10, 5), index -2 gives 0 + (-2)
        // * 5 / 10 = -1.
        if ( currentIndex < values.get( 0 ).m_indexValue ) {
            index1 = values.get( 0 ).m_indexValue;
            index2 = values.get( 1 ).m_indexValue;
            res1 = values.get( 0 ).m_resultValue;
            res2 = values.get( 1 ).m_resultValue;
        }
        else {
            if ( currentIndex > values.get( values.size( ) - 1 ).m_indexValue ) {
                int last = values.size( ) - 1;
                index1 = values.get( last - 1 ).m_indexValue;
                index2 = values.get( last ).m_indexValue;
                res1 = values.get( last - 1 ).m_resultValue;
                res2 = values.get( last ).m_resultValue;
            }
            else {

                // The lower point follows every item whose index is below currentIndex, and the
                // scan stops at the first item at or above it. For example, with (0, 0), (10, 5)
                // and (20, 25) and index 15, the points are (10, 5) and (20, 25), giving 5 + 5 *
                // 20 / 10 = 15.
                boolean firstValue = true;
                for ( InterpolationItem data : values ) {
                    if ( firstValue ) {
                        index1 = data.m_indexValue;
                        res1 = data.m_resultValue;
                        index2 = index1;
                        res2 = res1;
                        firstValue = false;
                    }
                    else {

                        if ( currentIndex <= data.m_indexValue ) {
                            index2 = data.m_indexValue;
                            res2 = data.m_resultValue;
                            break;
                        }

                        index1 = data.m_indexValue;
                        res1 = data.m_resultValue;
                    }
                }
            }
        }

        return res1 + ( ( currentIndex - index1 ) * ( res2 - res1 ) ) / ( index2 - index1 );
    }

    /**
     * Holds to the end values instead of extrapolating, and expects ascending angles. Arrays of
     * different lengths return -1.0. Two empty arrays reach values[0] and throw
     * ArrayIndexOutOfBoundsException.
     */
    public static double calculateInterValue( double[] angles , double[] values , double mvalue ) {
        if ( angles.length != values.length ) {

            return -1.0;
        }

        int prev_ind = -1, next_ind = -1;
        for ( int x = 0; x < angles.length; x++ ) {

            double angle = angles[ x ];
            // Stops at the first angle not below mvalue. For example, angles {0, 30, 60} and
            // values {1, 2, 4} at 45 give prev 1 and next 2, so 15 * 2 / 30 + 2 = 3. At exactly 30
            // the result is 2.
            if ( !( angle < mvalue ) ) {
                next_ind = x;
                break;
            }

            prev_ind = x;
        }

        // No angle lies below mvalue, so mvalue is at or before the first angle.
        if ( prev_ind == -1 ) {
            return values[ 0 ];
        }
        // Every angle lies below mvalue.
        if ( next_ind == -1 ) {
            return values[ values.length - 1 ];
        }

        double pvalue = values[ prev_ind ];
        double nvalue = values[ next_ind ];
        double pangle = angles[ prev_ind ];
        double nangle = angles[ next_ind ];

        return ( ( ( mvalue - pangle ) * ( nvalue - pvalue ) ) / ( nangle - pangle ) ) + pvalue;
    }

    /**
     * Uses a fixed absolute tolerance, and the test is strict. For example, 1.00005 equals 1.0,
     * but 1.0002 does not.
     */
    public static boolean areEqual( double _val1 , double _val2 ) {
        double diff = _val1 - _val2;
        if ( diff < 0.0 ) {
            diff = -diff;
        }
        return diff < 0.0001;
    }

    /**
     * Same test as areEqual, but the caller supplies the tolerance. A tolerance of 0 or less is
     * never met.
     */
    public static boolean areEqualLessThan( double _val1 , double _val2 , double _difference ) {
        double diff = _val1 - _val2;
        if ( diff < 0.0 ) {
            diff = -diff;
        }
        return diff < _difference;
    }

    /**
     * True when the absolute value is below 0.0001.
     */
    public static boolean nearZero( double _val1 ) {
        return areEqual( _val1 , 0 );
    }

}
