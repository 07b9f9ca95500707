/*
 * Reads typed values out of XOM element trees, mostly values stored as the text of a named child
 * element. getChildrenStringValueInNode does the lookup and unescaping, and the double, int and
 * bool getters parse its result. Each public getter either takes a default or has none, and both
 * kinds pass a flag to one private worker. With no default, a missing or unreadable value is
 * reported through Globals.coreWorker.sendCrashMessage and 0 or false is returned. A recursive
 * element search and a filter that drops characters XML does not allow complete the helpers.
 */
package net.dalranor.mbdata;

import nu.xom.Element;
import nu.xom.Elements;

public class XMLTools {

    /**
     * Depth-first, pre-order search that checks aElement itself before its children, so the first
     * match in document order wins and null means no match; only the local name is compared, so
     * the namespace is ignored.
     */
    public static Element findChildInNode(Element aElement,String aChildName){
        if(aElement.getLocalName().equals(aChildName)) return aElement;
        Elements children=aElement.getChildElements();
        for(int x=0;x<children.size();x++){
            Element elm=children.get(x);
            Element res=findChildInNode(elm, aChildName);
            if(res!=null)return res;
        }
        return null;
    }

    public static String stripNonValidXMLCharacters(String aIn) {
        StringBuffer out = new StringBuffer(); // Used to hold the output.
        char current; // Used to reference the current character.
        if (aIn == null || ("".equals(aIn))) return ""; // vacancy test.
        for (int i = 0; i < aIn.length(); i++) {
            current = aIn.charAt(i); // NOTE: No IndexOutOfBoundsException caught here; it should not happen.
            // A valid high/low surrogate pair is copied whole, and ++i skips the low half so it is
            // not tested again on its own.
            if (Character.isHighSurrogate(current) && (i + 1 < aIn.length()) && Character.isLowSurrogate(aIn.charAt(i + 1))) {
                out.append(current).append(aIn.charAt(++i));
                continue;
            }
            // A Java char is 16 bits, so the 0x10000 to 0x10FFFF test never matches. Supplementary
            // characters are kept above as whole surrogate pairs; a lone surrogate half is outside
            // the other ranges and is dropped.
            if ((current == 0x9) || (current == 0xA) || (current == 0xD) || ((current >= 0x20) && (current <= 0xD7FF)) || ((current >= 0xE000) && (current <= 0xFFFD)) || ((current >= 0x10000) && (current <= 0x10FFFF))) {
                out.append(current);
            }
        }
        return out.toString();
    }

    /**
     * Looks at direct children only, unlike findChildInNode, which also searches deeper and can
     * return aElement itself.
     */
    public static Elements findChildrenInNode(Element aElement,String aChildName){
        return aElement.getChildElements(aChildName);
    }

    /**
     * With no default, a missing or unparsable child is reported as a crash message and 0 is
     * returned.
     */
    public static double getChildrenDoubleValueInNode(Element aElement,String aChildName){
       return getChildrenDoubleValueInNode(aElement, aChildName, 0, false);
    }

    public static double getChildrenDoubleValueInNode(Element aElement,String aChildName,double aDefValue){
       return getChildrenDoubleValueInNode(aElement, aChildName, aDefValue, true);
    }

    /**
     * aHasDefValue is needed because any double, 0 included, can be a real default, so the default
     * value alone can't mark "no default given".
     */
    private static double getChildrenDoubleValueInNode(Element aElement,String aChildName,double aDefValue,boolean aHasDefValue){
       String result=getChildrenStringValueInNode(aElement, aChildName);
       try{
           // A missing child or a "$NULL$" value becomes a NumberFormatException so that it takes
           // the same fallback path as bad text.
           if(result==null) throw new NumberFormatException("Null value - "+aChildName);
           return Double.parseDouble(result);
       }catch(NumberFormatException nfe){
           if(aHasDefValue)return aDefValue;
           Globals.coreWorker.sendCrashMessage("XMLTools -> getChildrenFloatValueInNode ->"+ nfe.getMessage());
           return 0;
       }
    }

    public static int getChildrenIntValueInNode(Element aElement,String aChildName,int aDefValue){
       return getChildrenIntValueInNode(aElement, aChildName, aDefValue, true);
    }

    private static int getChildrenIntValueInNode(Element aElement,String aChildName,int aDefValue,boolean aHasDefValue){
       String result=getChildrenStringValueInNode(aElement, aChildName);
       // Parsing as a double and then casting accepts "3.0" or "1e2"; the cast truncates toward
       // zero ("2.9" gives 2, "-2.9" gives -2), clamps values outside int range to
       // Integer.MAX_VALUE or MIN_VALUE, and turns "NaN" into 0.
       try{
           if(result==null) throw new NumberFormatException("Null value - "+aChildName);
           //Simulate an integer
           return (int)Double.parseDouble(result);
       }catch(NumberFormatException nfe){
           if(aHasDefValue)return aDefValue;
           Globals.coreWorker.sendCrashMessage("XMLTools -> getChildrenIntValueInNode ->"+ nfe.getMessage());
           return 0;
       }
    }

    public static boolean getChildrenBoolValueInNode(Element aElement,String aChildName){
       return getChildrenBoolValueInNode(aElement, aChildName, false, false);
    }

    public static boolean getChildrenBoolValueInNode(Element aElement,String aChildName,boolean aDefValue){
       return getChildrenBoolValueInNode(aElement, aChildName, aDefValue, true);
    }

    /**
     * Only the exact strings "T", "t", "F" and "f" count; "true", "1" or a missing child fall
     * through to the default or, without one, to the crash report.
     */
    private static boolean getChildrenBoolValueInNode(Element aElement,String aChildName,boolean aDefValue,boolean aHasDefValue){
       String result=getChildrenStringValueInNode(aElement, aChildName);
       if(result!=null){
            if(result.equals("T") || result.equals("t")) return true;
            else if(result.equals("F") || result.equals("f")) return false;
       }
       if(aHasDefValue)return aDefValue;
       // The report prints the parent element, not the child named aChildName.
       Globals.coreWorker.sendCrashMessage("XMLTools -> getChildrenBoolValueInNode -> O campo"+aElement.toString()+" não possui um valor lógico");
       return false;
    }

    public static String getChildrenStringValueInNode(Element aElement,String aChildName){
        return getChildrenStringValueInNode(aElement, aChildName, null, false);
    }

    public static String getChildrenStringValueInNode(Element aElement,String aChildName,String aDefValue){
       return getChildrenStringValueInNode(aElement, aChildName, aDefValue, true);
    }

    /**
     * Only the first child with the name is read, and getValue joins the text of all its
     * descendants. The text is trimmed before the tokens are replaced, so a trailing line break
     * token survives: " a</#br> " gives "a\n".
     */
    private  static String getChildrenStringValueInNode(Element aElement,String aChildName,String aDefValue,boolean aHasDefValue){
        Elements elLst=aElement.getChildElements(aChildName);
        if(elLst.size()>0){
            String strb;
            strb=elLst.get(0).getValue().trim();
            strb=strb.replace("</#br>","\n");
            strb=strb.replace("</#cr>","\r");
            // "$NULL$" gives null even when a default was passed, so the default applies only when
            // the child is missing.
            if(strb.equals("$NULL$")) return null;
            return strb;
        }
        if(aHasDefValue){
            return aDefValue;
        }
        return null;
    }

}
