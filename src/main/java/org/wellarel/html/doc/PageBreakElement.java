/*
 * Page break element that has a content width of 1, collects nothing into component maps, and acts
 * only when painted. On a PD4Device it may skip the break when enough space is left below, and
 * otherwise asks the device to break the page, passing the html width, page format, multicolumn,
 * page counter and next attributes. On RtfOptions it only breaks, and any other Graphics gets a
 * horizontal line at the break position.
 */
package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class PageBreakElement extends BoxElement2 {

    public PageBreakElement(ElementStyle parent, HashMap attributes, Document document) {
        super(parent, attributes, PD4ML_PAGE_BREAK, document, null);
		setContentWidthValue(1);
        setContentWidth(1);
    }
    
    public String toString() {
        return ("PageBreak(" + getDisplayType() + ") " + attributes);
    }
    
	/**
	 * Outer size is just the content height and content width value.
	 */
	public int getOuterHeight() {
		return getContentHeight();
	}
	
	public int getOuterWidth() {
		return getContentWidthValue();
	}
    
	public void collectInto(Map components, int parentContentWidth) {
	}
	
    public void paint(int scLeft, int scTop, Rectangle clipArea, Graphics gx) {
        if (isHidden()) return;
        if (gx instanceof org.wellarel.pd4ml.pdf.PD4Device) {
    		int pbs = getIntAttribute("ifspacebelowlessthan", -1, false);
    		// A positive ifspacebelowlessthan skips the break when fitsTheCurrentPage reports that
    		// amount fits below scTop + 1.
    		if (pbs > 0 && ((org.wellarel.pd4ml.pdf.PD4Device)gx).fitsTheCurrentPage(scTop + 1, pbs )) return;
            int htw = getIntAttribute("htmlwidth",-1, false);
            // A value of reset restores the document's initial user space width, and pageformat
            // reset restores the initial page size.
            if (htw < 0 && "reset".equalsIgnoreCase(getStringAttribute("htmlwidth","none"))) {
                htw = getDocument().getInitialUserSpaceWidth();
            }
            String pf = getStringAttribute("pageformat", (String)null, false);
            if ("reset".equalsIgnoreCase(pf)) {
                pf = getDocument().getInitialPageSize();
            }
            boolean mter = false;
    	    String mt = getStringAttribute("multicolumn", "false", false);
        	if ("true".equalsIgnoreCase(mt)) mter = true;
            // rotate swaps the two sides of the initial size, e.g. 100x200 becomes 200x100; a size
            // without x stays unchanged.
            if ("rotate".equalsIgnoreCase(pf)) {
                pf = getDocument().getInitialPageSize();
                if (pf != null) {
                    StringTokenizer pz = new StringTokenizer(pf, "x");
                    if (pz.hasMoreTokens()) {
                        String first = pz.nextToken();
                        if (pz.hasMoreTokens()) {
                            String second = pz.nextToken();
                            pf = second + "x" + first;
                        }
                    }
                }
            }
            ((org.wellarel.pd4ml.pdf.PD4Device)gx).pageBreak(scTop + 1, htw, pf, mter, 
            getStringAttribute("pagecounter", (String)null, false), getStringAttribute("next", (String)null, false));
        } else if (gx instanceof org.wellarel.pd4ml.pdf.RtfOptions) {
            ((org.wellarel.pd4ml.pdf.RtfOptions)gx).pageBreak(scTop + 1);
        } else {
            gx.setColor(new Color(236, 235, 230));
            gx.drawLine(0, scTop + 1, (int)clipArea.getWidth(), scTop + 1);
        }
    }
}
