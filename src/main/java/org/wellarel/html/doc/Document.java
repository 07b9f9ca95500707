/*
 * Holds one parsed HTML document's element tree and the per-document settings that steer output
 * generation, and gathers the page decorations found while the tree is built and laid out:
 * headers, footers, footnotes, table-of-contents entries and page break positions. Settings are
 * read first from system properties in the constructor, then from setRuntimeProperties, and can be
 * changed by the setters. Layout and painting are passed to the root BlockElement, and the height
 * that layout yields is cached until the next layout or root change. Header and footer lookup
 * chooses candidates by cumulative offset and drops those whose scope attribute excludes the page.
 * A static alias table maps charset names so that two spellings of one encoding compare equal.
 */
package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.wellarel.cache.ResourceCache;
import org.wellarel.font.FallbackFontMetrics;
import org.wellarel.html.doc.view.FootnoteBox;
import org.wellarel.html.util.ClipRectangle;
import org.wellarel.html.util.ProgressMeter;

/**
 * The header, footer, footnote and meta collections stay null until their first add, so every
 * reader checks for null first; getFootnotes returns null rather than an empty vector when nothing
 * matches.
 */
public class Document {

  private BlockElement root;
  private String title;
  private String encoding;
  private URL base;

  private int initialUserSpaceWidth;
  private int userSpaceHeight;
  private String initialPageSize;

  /**
   * Starts at -1 and keeps that value until setActualScaleToProtectPhysicalDimensions is called;
   * this class never reads it.
   */
  private double actualScaleToProtectPhysicalDimensions = -1;

  /**
   * Keyed by entry string; adding an entry that already exists replaces the LineBreaker stored for
   * it.
   */
  private HashMap tocPageEntries = new HashMap();
  private boolean tocDefined = false;
  private SpaceElement tocTable;
  private int tocPageNumberCorrection = 0;
  private boolean generateTooltips = false;
  private boolean legacyAbsoluteAddressSpace = false;
  
  private boolean structuredDocumentGeneration = false;
  private boolean useNativeImageObjects = false; 
  private boolean rtl = false;
  private boolean legacyRtl;
  private boolean forceRtl;
  
  private ProgressMeter progressMeter; 

  private List stylesheet;
  /**
   * Lazily created by addMeta; repeated names are merged into one comma-joined value rather than
   * stored as separate entries.
   */
  private HashMap meta = null;
  private HashSet headers = null;
  private HashSet footers = null;
  private Vector footnotes = null;
  private boolean pdfGeneration;
  private boolean rtfGeneration;
  private boolean imageGeneration;
  private boolean footnoteGeneration = false;
  private boolean headerFooterGeneration = false;
  private boolean bookmarksFromHeadings= false;
  private boolean bookmarksFromAnchors= false;
  private boolean disableHyperlinks = false;
  private boolean enableTableBreaks = false;
  private boolean generateForms = false;  
  private String formFont; 
  
  /**
   * Package-visible and null until setRuntimeProperties runs; getRuntimeProperty returns null
   * while it is unset.
   */
  Properties runtimeProperties = null;

  private ResourceCache dataCache;
  private boolean debugOn = true;
  private boolean pdfa;
  
  /**
   * Holds Integer positions, filled by other classes; arePageBreaksBelow casts each element, so
   * anything other than an Integer placed here causes a ClassCastException there.
   */
  public HashSet pageBreaks = new HashSet();  

  /** rows with page-break-inside: avoid are kept on one page */
  public boolean avoidRowBreaks = true;
  
  private boolean mobileOptimize = false;
  /**
   * Stays -1 unless mobile optimisation is enabled and the width property parses as an integer.
   */
  private int mobileWidthRestriction = -1; 
  private boolean idsAsDestinations; 
  /**
   * Cache for getHeight, where -1 means not yet computed; setRoot and layout set it back to -1.
   */
  private int height = -1;
  
  public boolean fix20130116;

  

  /**
   * Each system property is read in its own try block, so if one read throws (for example a
   * SecurityException under a security manager), the other flags are still read and the failed one
   * keeps its field default. The instance initialisers at the end of the class run before this
   * body, so backgroundAsPatterns is already true when it is read here.
   */
  public Document(ResourceCache dataCache, boolean isPdfGeneration) {
    this.dataCache = dataCache;
    this.pdfGeneration = isPdfGeneration;
    try {    	
        // Defaults to true when the property is absent, and the match is case-sensitive, unlike
        // the other three flags, which use equalsIgnoreCase.
        idsAsDestinations = "true".equals(System.getProperty("pd4ml.ids.as.destinations", "true"));    	    	
    } catch (Exception e) { 
    	// ignore
    }

    try {    	
        fix20130116 = "true".equalsIgnoreCase(System.getProperty("pd4ml.fix.20130116", "false"));    	    	
    } catch (Exception e) { 
    	// ignore
    }
        
    try {    	
        forceRtl = "true".equalsIgnoreCase(System.getProperty("pd4ml.force.rtl", "false"));    	    	
    } catch (Exception e) { 
    	// ignore
    }
    
    try {    	
        // Because the default is true, only an explicit value other than "true" in any case turns
        // pattern backgrounds off at construction.
        backgroundAsPatterns = "true".equalsIgnoreCase(System.getProperty("pd4ml.background.as.patterns", "true"));    	    	
    } catch (Exception e) { 
    	// ignore
    }
  }
  
  public boolean isForceRTL() {
	return forceRtl;
  }
  
  public void setForceRTL(boolean forceRtl) {
	this.forceRtl = forceRtl;
  }
  
  public boolean isLegacyRtl() {
	return legacyRtl;
  }
  
  public void setLegacyRtl(boolean v) {
	this.legacyRtl = v;
  }
  
  public boolean isStructuredDocumentGeneration() {
    return structuredDocumentGeneration;
  }

  public void setStructuredDocumentGeneration(boolean structuredDocumentGeneration) {
    this.structuredDocumentGeneration = structuredDocumentGeneration;
  }


  /**
   * Adding "a" and then "b" under one name leaves "a,b"; a value is never removed or deduplicated,
   * so adding "a" twice gives "a,a".
   */
  public void addMeta(String name, String content) {
    if (meta == null) {
      meta = new HashMap();
    }
    String current = (String) meta.get(name);
    if (current != null) {
      // multiple values are joined with a comma
      String comb = current + "," + content;
      meta.put(name, comb);
    }
    else {
      meta.put(name, content);
    }
  }

  public void addHeader(PageHeaderElement header) {
    if (headers == null) {
      headers = new HashSet();
    }

    // The new header's offset is read again on every pass, so any change incrementOffset makes
    // affects the comparisons that follow; since HashSet iteration order is not fixed, the number
    // of increments may depend on which existing headers are visited first.
    for (Iterator it = headers.iterator(); it.hasNext();) {
      PageHeaderElement next = (PageHeaderElement) it.next();
      if (next.getCumulativeOffset() == header.getCumulativeOffset()) {
        header.incrementOffset();
      }
    }
    headers.add(header);
  }

  public void addFooter(PageHeaderElement f) {
    if (footers == null) {
      footers = new HashSet();
    }

    // Same clash handling as addHeader, applied to the footer set.
    for (Iterator it = footers.iterator(); it.hasNext();) {
      PageHeaderElement next = (PageHeaderElement) it.next();
      if (next.getCumulativeOffset() == f.getCumulativeOffset()) {
        f.incrementOffset();
      }
    }

    footers.add(f);
  }

  /**
   * A footnote equal to one already held is ignored; otherwise it is added and the whole list is
   * re-sorted, so the vector stays ordered by getIndex after every call.
   */
  public void addFootnote(FootnoteBox f) {
    if (footnotes == null) {
      footnotes = new Vector();
    }
    
    if (footnotes.contains(f)) {
    	return;
    }
    
    footnotes.add(f);

    // getIndex must return a Comparable of one common type for all footnotes, otherwise compareTo
    // fails during the sort.
    Collections.sort(footnotes, new Comparator() {
      public int compare(Object a, Object b) {
        return ((FootnoteBox) a).getIndex().compareTo(((FootnoteBox) b).getIndex());
      }
    });
  }
  
  /**
   * Empties the list and clears the generation flag; when no footnote was ever added it returns
   * early and leaves footnoteGeneration as it was.
   */
  public void clearFootnotes() {
	  if (footnotes == null) {
		  return;
	  }
	  
	  footnotes.clear();
	  footnoteGeneration = false;
  }
  
  /**
   * Keeps the footnotes but calls reset on each one and clears the generation flag; like
   * clearFootnotes, it does nothing at all when the list was never created.
   */
  public void resetFootnoteAllocationFlags() {
	  if (footnotes == null) {
		  return;
	  }
	  
	  for (Object o: footnotes) {
		  ((FootnoteBox) o).reset();
	  }
	  
	  footnoteGeneration = false;
  }

  /**
   * Looks only at the root's direct children and uses the first whose display type is BODY; the
   * result is border plus margin plus padding on the left, for example 1 + 8 + 4 = 13, and 0 when
   * there is no root or no such child.
   */
  public int getLeftBodyMargin() {
    if (root != null) {
      for (int i = 0; i < root.childCount(); i++) {
        ElementStyle e = root.getChild(i);
        if (e.getDisplayType() == HtmlElements.BODY) {
          return ((BlockElement)e).getBorderLeftWidth() + ((BlockElement)e).getMarginLeft() + ((BlockElement)e).getPaddingLeft();
        }
      }
    }
    return 0;
  }
  
  /**
   * Finds the BODY child the same way as getLeftBodyMargin but returns the element's own combined
   * horizontal margins, or 0 when no root or BODY child exists.
   */
  public int getHorizontalBodyMargins() {
    if (root != null) {
      for (int i = 0; i < root.childCount(); i++) {
        ElementStyle e = root.getChild(i);
        if (e.getDisplayType() == HtmlElements.BODY) {
          return ((BlockElement)e).getHorizontalMargins();
        }
      }
    }
    return 0;
  }  


  /**
   * Collects the non-caption footnotes placed on the given page, keeping the sorted index order of
   * the list; a caption is added only when at least one such footnote exists.
   */
  public Vector getFootnotes(int pageNr) {
    if (footnotes == null) {
      return null;
    }

    Vector ret = new Vector();

    for (Iterator it = footnotes.iterator(); it.hasNext();) {
      FootnoteBox fb = (FootnoteBox) it.next();
      if (fb.getPageNumber() == pageNr && !fb.isCaption()) {
        ret.add(fb);
      }
    }

    // Picks the caption with the highest page number not after pageNr and puts it first; with
    // captions on pages 1 and 4, page 5 gets the page-4 caption and page 3 gets the page-1
    // caption. On a tie the caption met first in the list wins, because the comparison is strict.
    if (!ret.isEmpty()) {
      FootnoteBox caption = null;
      for (Iterator it = footnotes.iterator(); it.hasNext();) {
        FootnoteBox fb = (FootnoteBox) it.next();
        if (fb.isCaption()) {
          if (fb.getPageNumber() <= pageNr) {
            if (caption == null || caption.getPageNumber() < fb.getPageNumber()) {
              caption = fb;
            }            
          }
        }
      }

      if (caption != null) {
        ret.add(0, caption);
      }
    }

    // A page that has no footnotes, even one holding only a caption, yields null, so callers must
    // test for null rather than for emptiness.
    if (ret.isEmpty()) {
      return null;
    }

    return ret;
  }

  public PageHeaderElement getFirstHeader() {
    if (headers == null) {
      return null;
    }
    // Headers whose offset is 100000 or more can never be returned; among equal lowest offsets,
    // the first one the HashSet iteration yields is kept.
    int min = 100000;
    PageHeaderElement ret = null;
    for (Iterator it = headers.iterator(); it.hasNext();) {
      PageHeaderElement h = (PageHeaderElement) it.next();
      if (h.getCumulativeOffset() < min) {
        ret = h;
        min = h.getCumulativeOffset();
        if (min == 0) { // aka can't get lower...
          break;
        }
      }
    }
    return ret;
  }

  public PageHeaderElement getFirstFooter() {
    if (footers == null) {
      return null;
    }
    // Same selection as getFirstHeader, applied to footers.
    int min = 100000;
    PageHeaderElement ret = null;
    for (Iterator it = footers.iterator(); it.hasNext();) {
      PageHeaderElement h = (PageHeaderElement) it.next();
      if (h.getCumulativeOffset() < min) {
        ret = h;
        min = h.getCumulativeOffset();
        if (min == 0) { // aka can't get lower...
          break;
        }
      }
    }
    return ret;
  }

  /**
   * First pass: among headers whose offset lies in [pageNr, nextID), takes the one with the
   * largest offset that its scope allows for lastEvenOffset. With headers at offsets 0, 3 and 7,
   * pageNr 3 and nextID 7 give the header at 3. Scope is tested against lastEvenOffset, not
   * against pageNr.
   */
  public PageHeaderElement getHeader(int pageNr, int nextID, int lastEvenOffset) {
    if (headers == null) {
      return null;
    }
    PageHeaderElement ret = null;
    for (Iterator it = headers.iterator(); it.hasNext();) {
      PageHeaderElement h = (PageHeaderElement) it.next();
      if (h.getCumulativeOffset() >= pageNr && h.getCumulativeOffset() < nextID) {
        if (ret == null || h.getCumulativeOffset() > ret.getCumulativeOffset()) {
          if (!matchesScope(lastEvenOffset, h)) {
            ret = h;
          }
        }
      }
    }

    // Fallback when nothing lies in the range: takes the allowed header with the largest offset
    // below pageNr; in the example above, pageNr 4 with nextID 7 falls back to the header at 3.
    if (ret == null) {
      for (Iterator it = headers.iterator(); it.hasNext();) {
        PageHeaderElement h = (PageHeaderElement) it.next();
        if (h.getCumulativeOffset() < pageNr) {
          if (ret == null || h.getCumulativeOffset() > ret.getCumulativeOffset()) {
            if (!matchesScope(lastEvenOffset, h)) {
              ret = h;
            }
          }
        }
      }
    }

    return ret;
  }

  /**
   * Same two-pass selection as getHeader, applied to the footer set.
   */
  public PageHeaderElement getFooter(int pageNr, int nextID, int lastEvenOffset) {
    if (footers == null) {
      return null;
    }
    PageHeaderElement ret = null;
    for (Iterator it = footers.iterator(); it.hasNext();) {
      PageHeaderElement h = (PageHeaderElement) it.next();
      if (h.getCumulativeOffset() >= pageNr && h.getCumulativeOffset() < nextID) {
        if (ret == null || h.getCumulativeOffset() > ret.getCumulativeOffset()) {
        	
          if (!matchesScope(lastEvenOffset, h)) {

            ret = h;
          }
        }
      }
    }

    if (ret == null) {
      for (Iterator it = footers.iterator(); it.hasNext();) {
        PageHeaderElement h = (PageHeaderElement) it.next();
        if (h.getCumulativeOffset() < pageNr) {
          if (ret == null || h.getCumulativeOffset() > ret.getCumulativeOffset()) {
            if (!matchesScope(lastEvenOffset, h)) {
              ret = h;
            }
          }
        }
      }
    }

    return ret;
  }

  /**
   * Returns true when the element's "scope" attribute excludes the given page.
   */
  private boolean matchesScope(int lastEvenOffset, PageHeaderElement h) {
    if (h == null)
      return true;

    // Starts as allowed; a non-blank scope flips it to excluded until a page token matches. A null
    // element counts as excluded, and a missing or blank scope allows every page.
    boolean notValidForPage = false;
    String scope = h.getStringAttribute("scope", null, false);
    if (scope != null && !"".equals(scope.trim())) {
      boolean rf = false;
      StringTokenizer st = new StringTokenizer(scope, ",");
      notValidForPage = true;
      while (st.hasMoreTokens()) {
        String tk = st.nextToken();
        // The odd, even and skiplast keywords are skipped in this pass; odd and even are applied
        // in the second pass, and skiplast has no effect in this method.
        if ("odd".equalsIgnoreCase(tk) || "even".equalsIgnoreCase(tk) || "skiplast".equalsIgnoreCase(tk)) {
          continue;
        }
        rf = true;
        int pos = -1;
        // "a-b" is an inclusive range; "2-5" allows 2, 3, 4 and 5. The position must be above 0,
        // so a token starting with '-' is not a range and goes to the plain-number branch.
        if ((pos = tk.indexOf('-')) > 0) {
          try {
            String s1 = tk.substring(0, pos);
            String s2 = tk.substring(pos + 1);
            int p1 = Integer.parseInt(s1);
            int p2 = Integer.parseInt(s2);
            if (p1 <= lastEvenOffset && p2 >= lastEvenOffset) {
              notValidForPage = false;
              break;
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        else if (tk.endsWith("+")) {
          try {
            int p1 = Integer.parseInt(tk.substring(0, tk.length() - 1));
            if (p1 <= lastEvenOffset) {
              notValidForPage = false;
              break;
            }
          } catch (Exception ex) {
          }
        }
        else {
          // A plain number allows only that exact value; tokens that fail to parse here or in the
          // "n+" branch are ignored without a trace.
          try {
            int p1 = Integer.parseInt(tk);
            if (p1 == lastEvenOffset) {
              notValidForPage = false;
              break;
            }
          } catch (Exception ex) {
          }
        }
      }

      // The second pass re-reads all tokens, because the first pass may have stopped early at its
      // break.
      st = new StringTokenizer(scope, ",");

      // When the scope holds only keywords, the page-number result is dropped and the page stays
      // allowed unless odd or even excludes it below.
      if (!rf) { // no non-shorthand tokens - just all or odd/even trimming
        notValidForPage = false;
      }

      // Odd and even apply on top of the page tokens: "2-5,odd" allows 3 but excludes 4 (4 % 2 is
      // 0), and "odd,even" excludes every page. For a negative odd value, % gives -1, so "odd"
      // excludes it too.
      while (st.hasMoreTokens()) {
        String tk = st.nextToken();
        if ("odd".equalsIgnoreCase(tk) && lastEvenOffset % 2 != 1) {
          notValidForPage = true;
        }
        if ("even".equalsIgnoreCase(tk) && lastEvenOffset % 2 == 1) {
          notValidForPage = true;
        }
      }
    }
    return notValidForPage;
  }

  public int getHeight() {
    if (root != null) {
      // The height is computed on the first call after a layout or a new root and is then cached.
      // -1 means it has not been computed yet.
      if (height < 0) {
        height = getRoot().getRequiredHeight(0);
      }
      return height;
    }
    else {
      return 0;
    }
  }

  public String getMeta(String name) {
    if (meta == null) {
      return null;
    }
    return (String) meta.get(name);
  }

  public URL getBase() {
    return base;
  }

  public void setBase(URL base) {
    this.base = base;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public BlockElement getRoot() {
    return root;
  }

  /**
   * Replacing the root drops the cached height, so the next getHeight measures the new tree.
   */
  public void setRoot(BlockElement root) {
    this.root = root;
    this.height = -1;
  }

  public List getStylesheet() {
    return stylesheet;
  }

  public void setStylesheet(List stylesheet) {
    this.stylesheet = stylesheet;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public ElementStyle getElementByID(String id) {
    if (root != null) {
      return root.findById(id);
    }
    else {
      return null;
    }
  }

  /**
   * Returns 1 rather than 0 when there is no root.
   */
  public int countBlocks() {
    if (root != null) {
      return root.countBlocks();
    }
    else {
      return 1;
    }
  }

  /**
   * Layout the elements.
   */

  public void layout(int w) {
    // Only the first call made with a positive width, or while the stored value is 0 or less,
    // records the width; later calls keep it unless setInitialUserSpaceWidth changes it.
    if (initialUserSpaceWidth <= 0) {
      initialUserSpaceWidth = w;
    }

    if (root != null) {
      // The clip is as wide as w and has unbounded height, so vertical size is left to the
      // content.
      root.layout(new ClipRectangle(0, 0, w, Integer.MAX_VALUE), 0);
      // The cache must be cleared after layout and before getHeight, otherwise getHeight would
      // return the height from the previous layout.
      height = -1;
      setUserSpaceHeight(getHeight());
    }
  }

  /**
   * Paint the document
   */

  public void paint(int forcedWidth, int docScale, Rectangle clip, Graphics g) {
    if (root != null) {
      root.paint(forcedWidth, docScale, clip, g);
    }
  }

  public void replaceFontMetrics(FallbackFontMetrics fallbackFontMetrics) {
    if (root != null) {
      root.applyFont(fallbackFontMetrics);
    }
  }

  public void splitContentElementsByScriptGroups() {
    if (root != null) {
      root.flattenChildren();
    }
  }

  public void substitutePlaceholders(Map substMap, int totalPageCount) {
    if (root != null) {
      root.collectInto(substMap, totalPageCount);
    }
  }

  public void setDebugOn(boolean debugOn) {
    this.debugOn = debugOn;
  }

  public boolean isDebugOn() {
    return debugOn;
  }

  public ResourceCache getDataCache() {
    return dataCache;
  }

  public boolean isPdfGeneration() {
    return pdfGeneration;
  }

  public boolean isRtfGeneration() {
    return rtfGeneration;
  }

  
  public boolean isImageGeneration() {
    return imageGeneration;
  } 
  

  public void setImageGeneration(boolean imageGeneration) {
    this.imageGeneration = imageGeneration;
  }

  public void setRtfGeneration(boolean rtfGeneration) {
    this.rtfGeneration = rtfGeneration;
  }

  public boolean isDisableHyperlinks() {
    return disableHyperlinks;
  }

  public void setDisableHyperlinks(boolean disableHyperlinks) {
    this.disableHyperlinks = disableHyperlinks;
  }

  public boolean isGenerateBookmarksFromAnchors() {
    return bookmarksFromAnchors;
  }

  public void setGenerateBookmarksFromAnchors(boolean createBookmarksFromAnchors) {
    this.bookmarksFromAnchors = createBookmarksFromAnchors;
  }

  public boolean isGenerateBookmarksFromHeadings() {
    return bookmarksFromHeadings;
  }

  public void setGenerateBookmarksFromHeadings(boolean createBookmarksFromHeadings) {
    this.bookmarksFromHeadings = createBookmarksFromHeadings;
  }

  public boolean isHeaderfooterGeneration() {
    return headerFooterGeneration;
  }

  public void setHeaderFooterGeneration(boolean generateHeadersFooters) {
    this.headerFooterGeneration = generateHeadersFooters;
  }


  public boolean isRtl() {
    return rtl;
  }

  public void setRtl(boolean rtl) {
    this.rtl = rtl;
  }

  /**
   * Both names go through the alias table and are then compared ignoring case: "latin1" and
   * "ISO-8859-1" both become "ISO8859_1"; "utf8" is not a key and stays as is, "UTF-8" becomes
   * "UTF8", and the case-insensitive match makes them equal.
   */
  public static boolean charsetsEqual(String x, String y) {
    String valX = getEncodingName(x);
    String valY = getEncodingName(y);
    return valX.equalsIgnoreCase(valY);
  }
  
  /**
   * Looks up the upper-cased name and returns the original string, in its original case, when no
   * alias exists.
   */
  public static String getEncodingName(String Xtype){
	  String ret = (String)ENCODING_ALIASES.get(Xtype.toUpperCase());
	  if (ret == null) {
	    ret = Xtype;
	  }
	  return ret;
  }

  /**
   * A later entry with the same string replaces the earlier parent.
   */
  public void addTocPageEntry(String entry, LineBreaker parent) {
    tocPageEntries.put(entry, parent);
  }

  public LineBreaker getTocPageEntry(String s) {
    return (LineBreaker) tocPageEntries.get(s);
  }

  public boolean isTocDefined() {
    return tocDefined;
  }

  public void setTocDefined(boolean tocDefined) {
    this.tocDefined = tocDefined;
  }

  public SpaceElement getTocTable() {
    return tocTable;
  }

  public void setTocTable(SpaceElement tocTable) {
    this.tocTable = tocTable;
  }

  public int getTocPageNumberCorrection() {
    return tocPageNumberCorrection;
  }

  public void setTocPageNumberCorrection(int tocPageNumberCorrection) {
    this.tocPageNumberCorrection = tocPageNumberCorrection;
  }

  public int getInitialUserSpaceWidth() {
    return initialUserSpaceWidth;
  }

  public void setInitialUserSpaceWidth(int initialUserSpaceWidth) {
    this.initialUserSpaceWidth = initialUserSpaceWidth;
  }

  public int getUserSpaceHeight() {
    return userSpaceHeight;
  }

  public void setUserSpaceHeight(int userSpaceHeight) {
    this.userSpaceHeight = userSpaceHeight;
  }

  public String getInitialPageSize() {
    return initialPageSize;
  }

  /**
   * Stored as text; width 595 and height 842 give "595x842".
   */
  public void setInitialPageSize(int w, int h) {
    this.initialPageSize = ""+w+"x"+h;
  }

  public double getActualScaleToProtectPhysicalDimensions() {
    return actualScaleToProtectPhysicalDimensions;
  }

  public void setActualScaleToProtectPhysicalDimensions(double actualScaleToProtectPhysicalDimensions) {
    this.actualScaleToProtectPhysicalDimensions = actualScaleToProtectPhysicalDimensions;
  }

  public boolean isEnableTableBreaks() {
    return enableTableBreaks;
  }

  public void setEnableTableBreaks(boolean enableTableBreaks) {
    this.enableTableBreaks = enableTableBreaks;
  }

  /**
   * Fixed values that do not depend on any setting or on the stylesheet.
   */
  public int getBaseFontSize() {
	  return 16;
  }

  public String getBaseFontFace() {
	  return "Serif";
  }

public String getFormFont() {
	return formFont;
}

public void setFormFont(String formFont) {
	this.formFont = formFont;
}

public boolean isGenerateForms() {
	return generateForms;
}

public void setGenerateForms(boolean generateForms) {
	this.generateForms = generateForms;
}

/**
 * True as soon as any stored break position is strictly greater than lineTop; a break exactly at
 * lineTop does not count, and an empty set gives false.
 */
public boolean arePageBreaksBelow(int lineTop) {
	for (Object o: pageBreaks) {
		int val = ((Integer)o).intValue();
		if (val > lineTop) {
			return true;
		}
	}
	return false;
	
}

public void setFootnoteGeneration(boolean footnotes) {
	this.footnoteGeneration = footnotes;
}

public boolean isFootnoteGeneration() {
	return footnoteGeneration;
}

public String getRuntimeProperty(String name) {
	if (runtimeProperties == null) {
		return null;
	}
	return runtimeProperties.getProperty(name);
}

/**
 * The properties are stored before anything else, because the mobile branch reads the width
 * through getRuntimeProperty, which uses the stored field.
 */
public void setRuntimeProperties(Properties runtimeProperties) {
	this.runtimeProperties = runtimeProperties;
	
	// This method can only switch mobile optimisation on; a later call without the property leaves
	// it on.
	if (runtimeProperties != null && "true".equalsIgnoreCase(runtimeProperties.getProperty("pd4ml.mobile.device.optimize", "false"))) {
	     mobileOptimize  = true;
	    
	     String mobileWidth = getRuntimeProperty("pd4ml.mobile.device.width");
	     if (mobileWidth != null) {
	    	 try {
	    		 // A width that does not parse leaves the previous restriction, -1 by default.
	    		 mobileWidthRestriction = Integer.parseInt(mobileWidth);
	    	 } catch (NumberFormatException e) {
	    		 // ignore 
	    	 }
	     }
	            	    
	     // The runtime override of ids-as-destinations is applied only inside the mobile branch;
	     // without mobile optimisation the value from the constructor stands.
	     String property = runtimeProperties.getProperty("pd4ml.ids.as.destinations", null);
	     if (property != null) {
	     	 idsAsDestinations = "true".equals(property);
	     }	                                	     
	 }
	
	if (runtimeProperties != null) {
		// Set on every call with non-null properties, so a call without the key turns tooltips off
		// again.
		generateTooltips = "true".equals(runtimeProperties.getProperty("pd4ml.generate.tooltips", "false"));
		
		// A flag already set by the system property stays set; runtime properties can only turn it
		// on.
		if (!fix20130116) {
			fix20130116 = "true".equalsIgnoreCase(runtimeProperties.getProperty("pd4ml.fix.20130116", "false"));
		}
		
		// Runtime properties can only turn pattern backgrounds off; once false, this block is
		// skipped and the value cannot come back to true here.
		if (backgroundAsPatterns) {
			backgroundAsPatterns = "true".equalsIgnoreCase(runtimeProperties.getProperty("pd4ml.background.as.patterns", "true"));
		}
		
		// Overwritten unconditionally, so it replaces both the system property value and any
		// earlier setForceRTL call; a missing key gives false.
		forceRtl = "true".equalsIgnoreCase(runtimeProperties.getProperty("pd4ml.force.rtl", "false"));
	}
}

public int getMobileWidthRestriction() {
	return mobileWidthRestriction;
}

public boolean isMobileOptimize() {
	return mobileOptimize;
}

/**
 * debugCounter is public, so code elsewhere can read or write it between these calls.
 */
public void resetDebugCounter() {
	debugCounter  = 0;	
}

public void incrementDebugCounter() {
	debugCounter ++;	
}
    
  public boolean useIdsAsDestinations() {
	return idsAsDestinations;
  }
  
  public void setPdfa(boolean pdfa) {
	this.pdfa = pdfa;
	
  }
  
  public boolean isPdfa() {
	return pdfa;
	
  }

  /**
   * The tooltip setting counts only for PDF output; for other outputs this returns false whatever
   * the property said.
   */
  public boolean isGenerateTooltips() {
    return generateTooltips && isPdfGeneration();
  }
  
  public boolean isLegacyAbsoluteAddressSpace() {
    return legacyAbsoluteAddressSpace;
  }
  
  public void setLegacyAbsoluteAddressSpace(boolean  legacyAbsoluteAddressSpace) {
	    this.legacyAbsoluteAddressSpace = legacyAbsoluteAddressSpace;
	  } 
  
  public boolean useNativeImageObjects() {
    return useNativeImageObjects;
  }
  
  public void setUseNativeImageObjects(boolean useJpedal) {
    this.useNativeImageObjects = useJpedal;
  }
  
public void setProgressMeter(ProgressMeter meter) {
	this.progressMeter = meter;	
}

public ProgressMeter getProgressMeter() {
	return progressMeter;
}

public boolean disableArabicConversion() {
	return arabicConversionDisabled;
}

public void setDisableArabicConversion(boolean disable) {
	arabicConversionDisabled = disable;	
}

/** Maps upper-cased charset names and aliases to Java encoding names. */
private static final HashMap ENCODING_ALIASES = new HashMap();

static {
  // Keys are written upper-case because getEncodingName upper-cases its argument before lookup;
  // putting an existing key again replaces its earlier value.
  ENCODING_ALIASES.put("BIG5", "Big5");
  ENCODING_ALIASES.put("CSBIG5", "Big5");
  
  ENCODING_ALIASES.put("CP037", "CP037");
  ENCODING_ALIASES.put("IBM037", "CP037");
  ENCODING_ALIASES.put("CSIBM037", "CP037");
  ENCODING_ALIASES.put("EBCDIC-CP-US", "CP037");
  ENCODING_ALIASES.put("EBCDIC-CP-CA", "CP037");
  ENCODING_ALIASES.put("EBCDIC-CP-NL", "CP037");
  ENCODING_ALIASES.put("EBCDIC-CP-WT", "CP037");
  
  ENCODING_ALIASES.put("IBM273", "CP273");
  ENCODING_ALIASES.put("CP273", "CP273");
  ENCODING_ALIASES.put("CSIBM273", "CP273");
  
  ENCODING_ALIASES.put("IBM277", "CP277");
  ENCODING_ALIASES.put("CP277", "CP277");
  ENCODING_ALIASES.put("CSIBM277", "CP277");
  ENCODING_ALIASES.put("EBCDIC-CP-DK", "CP277");
  ENCODING_ALIASES.put("EBCDIC-CP-NO", "CP277");
  
  ENCODING_ALIASES.put("IBM278", "CP278");
  ENCODING_ALIASES.put("CP278", "CP278");
  ENCODING_ALIASES.put("CSIBM278", "CP278");
  ENCODING_ALIASES.put("EBCDIC-CP-FI", "CP278");
  ENCODING_ALIASES.put("EBCDIC-CP-SE", "CP278");
  
  ENCODING_ALIASES.put("IBM280", "CP280");
  ENCODING_ALIASES.put("CP280", "CP280");
  ENCODING_ALIASES.put("CSIBM280", "CP280");
  ENCODING_ALIASES.put("EBCDIC-CP-IT", "CP280");
  
  ENCODING_ALIASES.put("IBM284", "CP284");
  ENCODING_ALIASES.put("CP284", "CP284");
  ENCODING_ALIASES.put("CSIBM284", "CP284");
  ENCODING_ALIASES.put("EBCDIC-CP-ES", "CP284");
  
  ENCODING_ALIASES.put("EBCDIC-CP-GB", "CP285");
  ENCODING_ALIASES.put("IBM285", "CP285");
  ENCODING_ALIASES.put("CP285", "CP285");
  ENCODING_ALIASES.put("CSIBM285", "CP285");
  
  ENCODING_ALIASES.put("EBCDIC-JP-KANA", "CP290");
  ENCODING_ALIASES.put("IBM290", "CP290");
  ENCODING_ALIASES.put("CP290", "CP290");
  ENCODING_ALIASES.put("CSIBM290", "CP290");
  
  ENCODING_ALIASES.put("EBCDIC-CP-FR", "CP297");
  ENCODING_ALIASES.put("IBM297", "CP297");
  ENCODING_ALIASES.put("CP297", "CP297");
  ENCODING_ALIASES.put("CSIBM297", "CP297");
  
  ENCODING_ALIASES.put("EBCDIC-CP-AR1", "CP420");
  ENCODING_ALIASES.put("IBM420", "CP420");
  ENCODING_ALIASES.put("CP420", "CP420");
  ENCODING_ALIASES.put("CSIBM420", "CP420");
  
  ENCODING_ALIASES.put("EBCDIC-CP-HE", "CP424");
  ENCODING_ALIASES.put("IBM424", "CP424");
  ENCODING_ALIASES.put("CP424", "CP424");
  ENCODING_ALIASES.put("CSIBM424", "CP424");
  
  ENCODING_ALIASES.put("IBM437", "CP437");
  ENCODING_ALIASES.put("437", "CP437");
  ENCODING_ALIASES.put("CP437", "CP437");
  ENCODING_ALIASES.put("CSPC8CODEPAGE437", "CP437");
  
  ENCODING_ALIASES.put("EBCDIC-CP-CH", "CP500");
  ENCODING_ALIASES.put("IBM500", "CP500");
  ENCODING_ALIASES.put("CP500", "CP500");
  ENCODING_ALIASES.put("CSIBM500", "CP500");
  
  ENCODING_ALIASES.put("EBCDIC-CP-CH", "CP500");  
  ENCODING_ALIASES.put("EBCDIC-CP-BE", "CP500"); 
  
  ENCODING_ALIASES.put("IBM775", "CP775");
  ENCODING_ALIASES.put("CP775", "CP775");
  ENCODING_ALIASES.put("CSPC775BALTIC", "CP775");
  
  
  ENCODING_ALIASES.put("IBM850", "CP850");
  ENCODING_ALIASES.put("850", "CP850");
  ENCODING_ALIASES.put("CP850", "CP850");
  ENCODING_ALIASES.put("CSPC850MULTILINGUAL", "CP850");
  
  ENCODING_ALIASES.put("IBM852", "CP852");
  ENCODING_ALIASES.put("852", "CP852");
  ENCODING_ALIASES.put("CP852", "CP852");
  ENCODING_ALIASES.put("CSPCP852", "CP852");
  
  ENCODING_ALIASES.put("IBM855", "CP855");
  ENCODING_ALIASES.put("855", "CP855");
  ENCODING_ALIASES.put("CP855", "CP855");
  ENCODING_ALIASES.put("CSIBM855", "CP855");
  
  ENCODING_ALIASES.put("IBM857", "CP857");
  ENCODING_ALIASES.put("857", "CP857");
  ENCODING_ALIASES.put("CP857", "CP857");
  ENCODING_ALIASES.put("CSIBM857", "CP857");
  
  ENCODING_ALIASES.put("IBM00858", "CP858");
  ENCODING_ALIASES.put("CP00858", "CP858");
  ENCODING_ALIASES.put("CCSID00858", "CP858");
  
  ENCODING_ALIASES.put("IBM860", "CP860");
  ENCODING_ALIASES.put("860", "CP860");
  ENCODING_ALIASES.put("CP860", "CP860");
  ENCODING_ALIASES.put("CSIBM860", "CP860");
  
  ENCODING_ALIASES.put("IBM861", "CP861");
  ENCODING_ALIASES.put("861", "CP861");
  ENCODING_ALIASES.put("CP861", "CP861");
  ENCODING_ALIASES.put("CP-IS", "CP861");
  ENCODING_ALIASES.put("CSIBM861", "CP861");
  
  ENCODING_ALIASES.put("IBM862", "CP862");
  ENCODING_ALIASES.put("862", "CP862");
  ENCODING_ALIASES.put("CP862", "CP862");
  ENCODING_ALIASES.put("CSPC862LATINHEBREW", "CP862");
  
  ENCODING_ALIASES.put("IBM863", "CP863");
  ENCODING_ALIASES.put("863", "CP863");
  ENCODING_ALIASES.put("CP863", "CP863");
  ENCODING_ALIASES.put("CSIBM863", "CP863");
  
  ENCODING_ALIASES.put("IBM864", "CP864");
  ENCODING_ALIASES.put("CP864", "CP864");
  ENCODING_ALIASES.put("CSIBM864", "CP864");
  
  ENCODING_ALIASES.put("IBM865", "CP865");
  ENCODING_ALIASES.put("865", "CP865");
  ENCODING_ALIASES.put("CP865", "CP865");
  ENCODING_ALIASES.put("CSIBM865", "CP865");
  
  ENCODING_ALIASES.put("IBM866", "CP866");
  ENCODING_ALIASES.put("866", "CP866");
  ENCODING_ALIASES.put("CP866", "CP866");
  ENCODING_ALIASES.put("CSIBM866", "CP866");
  
  
  ENCODING_ALIASES.put("IBM868", "CP868");  
  ENCODING_ALIASES.put("CP868", "CP868");
  ENCODING_ALIASES.put("CSIBM868", "CP868");
  ENCODING_ALIASES.put("CP-AR", "CP868");
 
  ENCODING_ALIASES.put("IBM869", "CP869");
  ENCODING_ALIASES.put("CP869", "CP869");
  ENCODING_ALIASES.put("CSIBM869", "CP869"); 
  ENCODING_ALIASES.put("CP-GR", "CP869");
 
  ENCODING_ALIASES.put("IBM870", "CP870");
  ENCODING_ALIASES.put("CP870", "CP870");
  ENCODING_ALIASES.put("CSIBM870", "CP870");
  ENCODING_ALIASES.put("EBCDIC-CP-ROECE", "CP870");
  ENCODING_ALIASES.put("EBCDIC-CP-YU", "CP870");
  
  ENCODING_ALIASES.put("IBM871", "CP871");
  ENCODING_ALIASES.put("CP871", "CP871");
  ENCODING_ALIASES.put("CSIBM871", "CP871");
  ENCODING_ALIASES.put("EBCDIC-CP-IS", "CP871");
  
 
  ENCODING_ALIASES.put("IBM918", "CP918");
  ENCODING_ALIASES.put("CP918", "CP918");
  ENCODING_ALIASES.put("CSIBM918", "CP918");
  ENCODING_ALIASES.put("EBCDIC-CP-AR2", "CP918");
  
  ENCODING_ALIASES.put("IBM00924", "CP924");
  ENCODING_ALIASES.put("CP00924", "CP924");
  ENCODING_ALIASES.put("CCSID00924", "CP924");
  ENCODING_ALIASES.put("EBCDIC-LATIN9--EURO", "CP924");
  
  
  ENCODING_ALIASES.put("IBM1026", "CP1026");
  ENCODING_ALIASES.put("CP1026", "CP1026");
  ENCODING_ALIASES.put("CSIBM1026", "CP1026");
  
  ENCODING_ALIASES.put("IBM01140", "Cp1140");  
  ENCODING_ALIASES.put("CP01140", "Cp1140");  
  ENCODING_ALIASES.put("CCSID01140", "Cp1140");  
  
  ENCODING_ALIASES.put("IBM01141", "Cp1141");  
  ENCODING_ALIASES.put("CP01141", "Cp1141");  
  ENCODING_ALIASES.put("CCSID01141", "Cp1141");  
  
  ENCODING_ALIASES.put("IBM01142", "Cp1142");  
  ENCODING_ALIASES.put("CP01142", "Cp1142");  
  ENCODING_ALIASES.put("CCSID01142", "Cp1142");  
  
  ENCODING_ALIASES.put("IBM01143", "Cp1143");  
  ENCODING_ALIASES.put("CP01143", "Cp1143");  
  ENCODING_ALIASES.put("CCSID01143", "Cp1143");  
  
  ENCODING_ALIASES.put("IBM01144", "Cp1144");  
  ENCODING_ALIASES.put("CP01144", "Cp1144");  
  ENCODING_ALIASES.put("CCSID01144", "Cp1144");    
  
  ENCODING_ALIASES.put("IBM01145", "Cp1145");  
  ENCODING_ALIASES.put("CP01145", "Cp1145");  
  ENCODING_ALIASES.put("CCSID01145", "Cp1145");    
  
  ENCODING_ALIASES.put("IBM01146", "Cp1146");  
  ENCODING_ALIASES.put("CP01146", "Cp1146");  
  ENCODING_ALIASES.put("CCSID01146", "Cp1146");    
  
  ENCODING_ALIASES.put("IBM01147", "Cp1147");  
  ENCODING_ALIASES.put("CP01147", "Cp1147");  
  ENCODING_ALIASES.put("CCSID01147", "Cp1147");    
  
  ENCODING_ALIASES.put("IBM01148", "Cp1148");  
  ENCODING_ALIASES.put("CP01148", "Cp1148");  
  ENCODING_ALIASES.put("CCSID01148", "Cp1148");    
  
  ENCODING_ALIASES.put("IBM01149", "Cp1149");  
  ENCODING_ALIASES.put("CP01149", "Cp1149");  
  ENCODING_ALIASES.put("CCSID01149", "Cp1149");     
  
  // EUC ENCODINGS
  
  ENCODING_ALIASES.put("EUC-JP", "EUCJIS");
  ENCODING_ALIASES.put("CSEUCPKDFMTJAPANESE", "EUCJIS");
  ENCODING_ALIASES.put("EXTENDED_UNIX_CODE_PACKED_FORMAT_FOR_JAPANESE", "EUCJIS");
  
  ENCODING_ALIASES.put("EUC-KR", "KSC5601");
  ENCODING_ALIASES.put("CSEUCKR", "KSC5601");
  
  ENCODING_ALIASES.put("KS_C_5601-1987", "KS_C_5601-1987");
  ENCODING_ALIASES.put("ISO-IR-149", "KS_C_5601-1987");
  ENCODING_ALIASES.put("KS_C_5601-1989", "KS_C_5601-1987"); 
  ENCODING_ALIASES.put("KSC_5601", "KS_C_5601-1987"); 
  ENCODING_ALIASES.put("KOREAN", "KS_C_5601-1987"); 
  ENCODING_ALIASES.put("CSKSC56011987", "KS_C_5601-1987"); 
  
  ENCODING_ALIASES.put("GB2312", "GB2312"); 
  ENCODING_ALIASES.put("CSGB2312", "GB2312"); 
    
  // ISO-2022 ENCODINGS
  
  ENCODING_ALIASES.put("ISO-2022-JP", "JIS");
  ENCODING_ALIASES.put("CSISO2022JP", "JIS"); 
  
  ENCODING_ALIASES.put("ISO-2022-KR", "ISO2022KR");
  ENCODING_ALIASES.put("CSISO2022KR", "ISO2022KR");
  
  ENCODING_ALIASES.put("ISO-2022-CN", "ISO2022CN");
  
  // JIS X character sets
  ENCODING_ALIASES.put("X0201", "JIS0201");
  ENCODING_ALIASES.put("CSISO13JISC6220JP", "JIS0201");

  ENCODING_ALIASES.put("X0208", "JIS0208");
  ENCODING_ALIASES.put("ISO-IR-87", "JIS0208");
  ENCODING_ALIASES.put("X0208dbiJIS_X0208-1983", "JIS0208");
  ENCODING_ALIASES.put("CSISO87JISX0208", "JIS0208");
  
  ENCODING_ALIASES.put("X0212", "JIS0212");
  ENCODING_ALIASES.put("ISO-IR-159", "JIS0212");
  ENCODING_ALIASES.put("CSISO159JISX02121990", "JIS0212");
  
    
  
  ENCODING_ALIASES.put("GB18030", "GB18030");
  
  
  ENCODING_ALIASES.put("GBK", "GBK"); 
  ENCODING_ALIASES.put("CP936", "GBK");
  ENCODING_ALIASES.put("MS936", "GBK");
  ENCODING_ALIASES.put("WINDOWS-936", "GBK");
  
  ENCODING_ALIASES.put("SHIFT_JIS", "SJIS");
  ENCODING_ALIASES.put("CSSHIFTJIS", "SJIS");
  ENCODING_ALIASES.put("MS_KANJI", "SJIS");
  
  ENCODING_ALIASES.put("WINDOWS-31J", "MS932");
  ENCODING_ALIASES.put("CSWINDOWS31J", "MS932");
  
  ENCODING_ALIASES.put("WINDOWS-1250", "Cp1250");
  ENCODING_ALIASES.put("WINDOWS-1251", "Cp1251");
  ENCODING_ALIASES.put("WINDOWS-1252", "Cp1252");
  ENCODING_ALIASES.put("WINDOWS-1253", "Cp1253");
  ENCODING_ALIASES.put("WINDOWS-1254", "Cp1254");
  ENCODING_ALIASES.put("WINDOWS-1255", "Cp1255");
  ENCODING_ALIASES.put("WINDOWS-1256", "Cp1256");
  ENCODING_ALIASES.put("WINDOWS-1257", "Cp1257");
  ENCODING_ALIASES.put("WINDOWS-1258", "Cp1258");

  ENCODING_ALIASES.put("TIS-620", "TIS620");  
  
  // ISO 8859 ENCODINGS
  ENCODING_ALIASES.put("ISO-8859-1", "ISO8859_1");
  ENCODING_ALIASES.put("ISO-IR-100", "ISO8859_1");
  ENCODING_ALIASES.put("ISO_8859-1", "ISO8859_1");
  ENCODING_ALIASES.put("LATIN1", "ISO8859_1");
  ENCODING_ALIASES.put("CSISOLATIN1", "ISO8859_1");
  ENCODING_ALIASES.put("L1", "ISO8859_1");
  ENCODING_ALIASES.put("IBM819", "ISO8859_1");
  ENCODING_ALIASES.put("CP819", "ISO8859_1");
  
  ENCODING_ALIASES.put("ISO-8859-2", "ISO8859_2");
  ENCODING_ALIASES.put("ISO-IR-101", "ISO8859_2");
  ENCODING_ALIASES.put("ISO_8859-2", "ISO8859_2");
  ENCODING_ALIASES.put("LATIN2", "ISO8859_2");
  ENCODING_ALIASES.put("CSISOLATIN2", "ISO8859_2");
  ENCODING_ALIASES.put("L2", "ISO8859_2");
  
  ENCODING_ALIASES.put("ISO-8859-3", "ISO8859_3");
  ENCODING_ALIASES.put("ISO-IR-109", "ISO8859_3");
  ENCODING_ALIASES.put("ISO_8859-3", "ISO8859_3");
  ENCODING_ALIASES.put("LATIN3", "ISO8859_3");
  ENCODING_ALIASES.put("CSISOLATIN3", "ISO8859_3");
  ENCODING_ALIASES.put("L3", "ISO8859_3");
  
  ENCODING_ALIASES.put("ISO-8859-4", "ISO8859_4");
  ENCODING_ALIASES.put("ISO-IR-110", "ISO8859_4");
  ENCODING_ALIASES.put("ISO_8859-4", "ISO8859_4");
  ENCODING_ALIASES.put("LATIN4", "ISO8859_4");
  ENCODING_ALIASES.put("CSISOLATIN4", "ISO8859_4");
  ENCODING_ALIASES.put("L4", "ISO8859_4");
  
  ENCODING_ALIASES.put("ISO-8859-5", "ISO8859_5");
  ENCODING_ALIASES.put("ISO-IR-144", "ISO8859_5");
  ENCODING_ALIASES.put("ISO_8859-5", "ISO8859_5");
  ENCODING_ALIASES.put("CYRILLIC", "ISO8859_5");
  ENCODING_ALIASES.put("CSISOLATINCYRILLIC", "ISO8859_5");
  
  ENCODING_ALIASES.put("ISO-8859-6", "ISO8859_6");
  ENCODING_ALIASES.put("ISO-IR-127", "ISO8859_6");
  ENCODING_ALIASES.put("ISO_8859-6", "ISO8859_6");
  ENCODING_ALIASES.put("ECMA-114", "ISO8859_6");
  ENCODING_ALIASES.put("ASMO-708", "ISO8859_6");
  ENCODING_ALIASES.put("ARABIC", "ISO8859_6"); 
  ENCODING_ALIASES.put("CSISOLATINARABIC", "ISO8859_6");
  
  ENCODING_ALIASES.put("ISO-8859-7", "ISO8859_7");
  ENCODING_ALIASES.put("ISO-IR-126", "ISO8859_7");
  ENCODING_ALIASES.put("ISO_8859-7", "ISO8859_7");
  ENCODING_ALIASES.put("ELOT_928", "ISO8859_7"); 
  ENCODING_ALIASES.put("ECMA-118", "ISO8859_7"); 
  ENCODING_ALIASES.put("GREEK", "ISO8859_7"); 
  ENCODING_ALIASES.put("CSISOLATINGREEK", "ISO8859_7"); 
  ENCODING_ALIASES.put("GREEK8", "ISO8859_7");
  
  ENCODING_ALIASES.put("ISO-8859-8", "ISO8859_8");  
  ENCODING_ALIASES.put("ISO-8859-8-I", "ISO8859_8");  
  ENCODING_ALIASES.put("ISO-IR-138", "ISO8859_8"); 
  ENCODING_ALIASES.put("ISO_8859-8", "ISO8859_8"); 
  ENCODING_ALIASES.put("HEBREW", "ISO8859_8"); 
  ENCODING_ALIASES.put("CSISOLATINHEBREW", "ISO8859_8"); 
  
  ENCODING_ALIASES.put("ISO-8859-9", "ISO8859_9");
  ENCODING_ALIASES.put("ISO-IR-148", "ISO8859_9");
  ENCODING_ALIASES.put("ISO_8859-9", "ISO8859_9");
  ENCODING_ALIASES.put("LATIN5", "ISO8859_9");
  ENCODING_ALIASES.put("CSISOLATIN5", "ISO8859_9");
  ENCODING_ALIASES.put("L5", "ISO8859_9");  
  
  ENCODING_ALIASES.put("ISO-8859-13", "ISO8859_13"); 
  
  ENCODING_ALIASES.put("ISO-8859-15", "ISO8859_15_FDIS"); 
  ENCODING_ALIASES.put("ISO_8859-15", "ISO8859_15_FDIS"); 
  ENCODING_ALIASES.put("LATIN-9", "ISO8859_15_FDIS"); 
  
  
  ENCODING_ALIASES.put("KOI8-R", "KOI8_R");
  ENCODING_ALIASES.put("CSKOI8R", "KOI8_R");
  
  ENCODING_ALIASES.put("US-ASCII", "ASCII");
  ENCODING_ALIASES.put("ISO-IR-6", "ASCII");
  ENCODING_ALIASES.put("ANSI_X3.4-1968", "ASCII");
  ENCODING_ALIASES.put("ANSI_X3.4-1986", "ASCII");
  ENCODING_ALIASES.put("ISO_646.IRV:1991", "ASCII");
  ENCODING_ALIASES.put("ASCII", "ASCII");
  ENCODING_ALIASES.put("CSASCII", "ASCII");
  ENCODING_ALIASES.put("ISO646-US", "ASCII");
  ENCODING_ALIASES.put("US", "ASCII");  
  ENCODING_ALIASES.put("IBM367", "ASCII"); 
  ENCODING_ALIASES.put("CP367", "ASCII");
  
  ENCODING_ALIASES.put("UTF-8", "UTF8");
  ENCODING_ALIASES.put("UTF-16", "UTF-16");  
  ENCODING_ALIASES.put("UTF-16BE", "UnicodeBig");  
  ENCODING_ALIASES.put("UTF-16LE", "UnicodeLittle");  
  
  
  // IBM code page aliases
  ENCODING_ALIASES.put("IBM-1047", "Cp1047");  
  ENCODING_ALIASES.put("IBM1047", "Cp1047");
  ENCODING_ALIASES.put("CP1047", "Cp1047");
  
  // These hyphenated spellings map to the same targets as the unhyphenated entries above, so
  // "IBM-37" and "IBM037" both give "CP037" and compare equal in charsetsEqual.
  ENCODING_ALIASES.put("IBM-37", "CP037");
  ENCODING_ALIASES.put("IBM-273", "CP273");
  ENCODING_ALIASES.put("IBM-277", "CP277");
  ENCODING_ALIASES.put("IBM-278", "CP278");
  ENCODING_ALIASES.put("IBM-280", "CP280");
  ENCODING_ALIASES.put("IBM-284", "CP284");
  ENCODING_ALIASES.put("IBM-285", "CP285");
  ENCODING_ALIASES.put("IBM-290", "CP290");
  ENCODING_ALIASES.put("IBM-297", "CP297");
  ENCODING_ALIASES.put("IBM-420", "CP420");
  ENCODING_ALIASES.put("IBM-424", "CP424");
  ENCODING_ALIASES.put("IBM-437", "CP437");
  ENCODING_ALIASES.put("IBM-500", "CP500");

  ENCODING_ALIASES.put("IBM-775", "CP775");
  ENCODING_ALIASES.put("IBM-850", "CP850");
  ENCODING_ALIASES.put("IBM-852", "CP852");
  ENCODING_ALIASES.put("IBM-855", "CP855");
  ENCODING_ALIASES.put("IBM-857", "CP857");
  ENCODING_ALIASES.put("IBM-858", "CP858");
  ENCODING_ALIASES.put("IBM-860", "CP860");
  ENCODING_ALIASES.put("IBM-861", "CP861");
  ENCODING_ALIASES.put("IBM-862", "CP862");
  ENCODING_ALIASES.put("IBM-863", "CP863");
  ENCODING_ALIASES.put("IBM-864", "CP864");
  ENCODING_ALIASES.put("IBM-865", "CP865");
  ENCODING_ALIASES.put("IBM-866", "CP866");
  ENCODING_ALIASES.put("IBM-868", "CP868");
  ENCODING_ALIASES.put("IBM-869", "CP869");
  ENCODING_ALIASES.put("IBM-870", "CP870");
  ENCODING_ALIASES.put("IBM-871", "CP871");

  ENCODING_ALIASES.put("IBM-918", "CP918");
  ENCODING_ALIASES.put("IBM-924", "CP924");
  ENCODING_ALIASES.put("IBM-1026", "CP1026");
  
  ENCODING_ALIASES.put("IBM-1140", "Cp1140");
  ENCODING_ALIASES.put("IBM-1141", "Cp1141");
  ENCODING_ALIASES.put("IBM-1142", "Cp1142");
  ENCODING_ALIASES.put("IBM-1143", "Cp1143");
  ENCODING_ALIASES.put("IBM-1144", "Cp1144");
  ENCODING_ALIASES.put("IBM-1145", "Cp1145");
  ENCODING_ALIASES.put("IBM-1146", "Cp1146");
  ENCODING_ALIASES.put("IBM-1147", "Cp1147");
  ENCODING_ALIASES.put("IBM-1148", "Cp1148");
  ENCODING_ALIASES.put("IBM-1149", "Cp1149");
  
  ENCODING_ALIASES.put("IBM-819", "ISO8859_1");
  ENCODING_ALIASES.put("IBM-367", "ASCII");  
  
  
}

/**
 * Changed here only by resetDebugCounter and incrementDebugCounter; nothing in this class reads
 * it.
 */
public int debugCounter = 0;

/**
 * Starts true, so conversion is reported as disabled until setDisableArabicConversion(false) is
 * called.
 */
private boolean arabicConversionDisabled = true;

/**
 * Instance initialisers run before the constructor body wherever they appear in the class, so this
 * true is the value the constructor and setRuntimeProperties start from.
 */
public boolean backgroundAsPatterns = true; 

}
