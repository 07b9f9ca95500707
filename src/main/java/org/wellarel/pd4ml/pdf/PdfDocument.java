/*
 * Serializes a document's objects into PDF syntax and keeps the registry that numbers them. Pages,
 * images, patterns, color profiles, links, form fields, attachments, destinations, graphic states
 * and outline entries are inner classes that share this registry. Creating one of them takes an
 * object number through newObject or newNamedObject. Its write method later re-syncs the cipher
 * state, writes the dictionary and, when a cipher is set, encrypts strings and stream bytes keyed
 * by that object number. Static helpers turn PixelGrabber pixels into RGB bytes, hex text or alpha
 * masks, and classifyAlpha picks between a stencil mask and a soft mask. Objects must be created
 * before anything that refers to them is written, because references are resolved by number at
 * write time.
 */
package org.wellarel.pd4ml.pdf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.Deflater;

import org.wellarel.cache.ResourceCache;
import org.wellarel.font.FallbackFontMetrics;
import org.wellarel.html.doc.FormControlElement;
import org.wellarel.html.doc.LineBreaker;
import org.wellarel.html.doc.bidi.BidiTransformer;
import org.wellarel.pd4ml.PD4PageMark;
import org.wellarel.pd4ml.pdf.parser.PageSource;

/**
 * Subclasses supply setFont, setColor and writeText. PageInfo.buildHeaderFooter calls them while
 * inHeaderFooter is true, after it has set the header/footer coordinate system.
 */
abstract public class PdfDocument extends PdfWriterBase{

	/**
	 * Every ObjectRef made by newObject or newNamedObject is appended here, in allocation order.
	 * That order matches ascending numbers, because each number comes from ++objectCount.
	 */
	protected List objects = new ArrayList();// of ObjectRef
	/**
	 * The first PageInfo constructor appends itself here when the page is not pre-filled. Lookups
	 * by pageIndex scan the list and skip entries that are not PageInfo.
	 */
	protected List pages = new ArrayList();// of PageInfo
	protected HashMap gStates = new HashMap(); // GraphicState objects
	/**
	 * Keyed by image key. findImage tries this key first and then falls back to comparing
	 * ImageResource.source across all values.
	 */
	protected HashMap images = new HashMap();// of ImageResource
	protected HashMap pendingObjects = new HashMap();
	/**
	 * Stays null until assigned. findOrCreateLevel iterates it without a null check, so it must be
	 * assigned before outline items are nested.
	 */
	protected List outlines = null;// of OutlineItem objects
	protected List deferred = new ArrayList();
	/**
	 * Keyed by destination name. findDestination also tries the name with a leading '#', so
	 * anchors stored in either form resolve.
	 */
	protected HashMap destinations = null;// of Destination objects
	protected List fonts = null;
	protected List resources = null;
	protected List attachments = null;
	protected List imageList = null;
	protected HashMap namedObjects = null;
	/**
	 * Created by the first IccColorSpace. Keys are image sources, and several keys may map to one
	 * shared IccColorSpace when their profiles are equal.
	 */
	protected HashMap colorSpaces = null;// of IccColorSpace
	/**
	 * Incremented before use, so the first object is number 1 and 0 is never handed out. Tests
	 * such as maskObjectNumber > 0 rely on this to mean "assigned".
	 */
	protected int objectCount = 0;// number of objects allocated so far
	/**
	 * The PageInfo constructor reads it as the new page's 0-based index and then increments it.
	 * Header and footer templates use it as the page total.
	 */
	protected int pageCount = 0;    
	protected int resourceCount = 0;
	protected float scale = 1.0f;    

	protected PageInfo currentPage;
	/**
	 * True only while buildHeaderFooter is drawing header or footer text.
	 */
	protected boolean inHeaderFooter = false;
	protected ResourceCache resourceCache;
	/**
	 * In print mode, link annotations get the print flag instead of a border color, and
	 * writePixels reduces partial alpha to a 1-bit stencil.
	 */
	protected boolean printMode;

	protected String title = null;
	protected String author = null;
	protected String subject = null;
	protected String keywords = null;
	protected boolean encrypted = false;

	/**
	 * Created on the first formatDate call, so every generated timestamp reflects that first
	 * instant.
	 */
	private GregorianCalendar calendar = null;

	/**
	 * Static, so it is shared by every document in the JVM. Generated names such as /GState0,
	 * /GState1 keep increasing across documents.
	 */
	protected static int gStateSerial = 0;



public PdfDocument(OutputStream out){
	super(out);
	calendar = null;
}





public abstract void setFont(FallbackFontMetrics ffm);

public abstract void setColor(Color color, boolean fill);

public abstract void writeText(int x, int y, String txt, boolean force);

/**
 * Tries a direct map hit on key first. Otherwise it scans every resource for an equal source
 * string and returns the first one the HashMap iteration order yields. It returns null when
 * neither matches. The img argument plays no part in the lookup.
 */
public final ImageResource findImage(String key, String source, Image img){
    if(key != null){
        ImageResource res = (ImageResource)images.get(key);
        if(res != null)
           return res;
    }
    
    if(source != null)
        for(Iterator iter = images.keySet().iterator(); iter.hasNext();){
            ImageResource res = (ImageResource)images.get(iter.next());
            
            if(res.source != null && res.source.equals(source))
                return res;
        }
	return null;
}

/**
 * The ObjectRef constructor takes the next number and snapshots currentCipherState. Adding the ref
 * to objects makes it visible to findObject.
 */
public final ObjectRef newObject(){
	ObjectRef ref = new ObjectRef();
	objects.add(ref);
	return ref;
}

/**
 * The serial argument is not stored. This constructor starts cipherState at 0 instead of capturing
 * the current cipher state.
 */
public final ObjectRef newNamedObject(String serial){
	ObjectRef ref = new ObjectRef(serial);
	objects.add(ref);
	return ref;
}

/**
 * Linear scan over every allocated ref. Returns null for a number that was never allocated.
 */
public final ObjectRef findObject(int number){
	for(Iterator iter = objects.iterator(); iter.hasNext();){
		ObjectRef dor = (ObjectRef)iter.next();
		if(dor.number == number)
			return dor;
	}
	return null;
}


public void addGState(String key, GraphicState gss){
	gStates.put(key, gss);
}

/**
 * pageNo is 1-based: page 3 matches pageIndex 2. Returns the objectNumber set through
 * setObjectNumber, or -1 when no page matches; an unset objectNumber is also -1.
 */
private int getPageObjectNumber(int pageNo) {
	for (Object pageObj : pages) {
		if (!(pageObj instanceof PageInfo))
			continue;
		PageInfo info = (PageInfo) pageObj;
		if (info.pageIndex == pageNo - 1)
			return info.objectNumber;
	}
	return -1;
}

/**
 * Returns the number of the Destination's own object, not of the page. Lookup order is the exact
 * name, then "#" + name. It returns -1 when there is no table, the name is null, or neither key
 * hits.
 */
protected int findDestination(String name) {
	if (destinations != null && name != null) {
		Destination dest = (Destination) destinations.get(name);
		if (dest != null)
			return dest.objectRef.number;
		dest = (Destination) destinations.get("#" + name);
		return dest != null ? dest.objectRef.number : -1;
	}
	return -1;
}



/**
 * Encrypts only when compression is positive and a cipher exists; with compression 0 the text goes
 * out plain even if a cipher is set. Encryption takes the text's default-charset bytes, keys the
 * cipher with the object number and emits a hex string. Otherwise the text is wrapped in
 * parentheses unchanged.
 */
private String encryptedString(String text, int number) {
	String out = "(" + text + ")";
	if (compression <= 0 || cipher == null) 
		return out;
	byte[] in = text.getBytes();
	cipher.init(number);
	cipher.crypt(in, in);    
	String buf = toHex(in);
	out = "<" + buf + ">";
	return out;
}



/**
 * Uses the same encryption condition as encryptedString. In the plain branch it backslash-escapes
 * only parentheses, so "f(x)" becomes "(f\(x\))". The initial "(" is overwritten on both paths.
 */
protected String formatString(String text, int number) {
	String out = "(";
	if (compression > 0 && cipher != null) {
		byte[] in = text.getBytes();
		cipher.init(number);
		cipher.crypt(in, in);
		String buf = toHex(in);
		out = "<" + buf + ">";
	} else {
		StringBuffer sb = new StringBuffer();
		sb.append('(');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(' || c == ')')
				sb.append('\\');
			sb.append(c);
		}
		sb.append(')');
		out = sb.toString();
	} 
	return out;
}

/**
 * Each byte of documentIdBytes becomes two lowercase hex digits (0x0a gives "0a"). The result is
 * wrapped as two identical hex strings in an array, the form PDF uses for a file identifier.
 */
protected String documentId() {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < documentIdBytes.length; i++) {
		String st = Integer.toHexString(0xff & documentIdBytes[i]);
		if (st.length() == 1)
			st = "0" + st;
		sb.append(st);
	} 
	return "[<" + sb.toString() + "><" + sb.toString() + ">]";
}




/**
 * Width and height of -1 grab the whole image. forceRGB true returns int ARGB pixels in the
 * default RGB model, which every helper below assumes. The call blocks until the grab finishes,
 * and an interruption is reported as IOException.
 */
public static final PixelGrabber grabPixels(Image iamge) throws IOException {
	PixelGrabber pg = new PixelGrabber(iamge, 0,0,-1, -1, true);
	try {
		pg.grabPixels();
		return pg;
	} catch (InterruptedException e) {
		throw new IOException("can not extract pixels!");
	} 
}




/**
 * Emits six hex characters per pixel (red, green, blue via hexByte) and drops alpha. A newline
 * follows every 17th pixel, and the closing '>' is the ASCIIHexDecode end-of-data marker.
 */
public static final StringBuffer toHexRgb(PixelGrabber pg) throws IOException {
	StringBuffer buf = new StringBuffer();
	int total = pg.getHeight() * pg.getWidth();
	int bytes[] = (int[]) pg.getPixels();
	for (int i = 0; i < total; i++) {
		buf.append(hexByte((byte) (bytes[i] >> 16 & 0xff)));
		buf.append(hexByte((byte) (bytes[i] >> 8 & 0xff)));
		buf.append(hexByte((byte) (bytes[i] & 0xff)));
		if (i % 17 == 16)
			buf.append("\n");
	} 
	
	buf.append(">");
	return buf;
}

/**
 * Packs three bytes per pixel and drops alpha, so a 4x2 image yields 24 bytes in row-major order.
 */
public static final byte[] toRgbBytes(PixelGrabber pg) throws IOException {
	int total = pg.getHeight() * pg.getWidth();
	byte buf[] = new byte[total * 3];
	int bytes[] = (int[]) pg.getPixels();
	for (int i = 0; i < total; i++) {
		buf[i * 3] = (byte) (bytes[i] >> 16 & 0xff);            // R
		buf[i * 3 + 1] = (byte) (bytes[i] >> 8 & 0xff);         // G
		buf[i * 3 + 2] = (byte) (bytes[i] & 0xff);              // B
	} 
	return buf;
}



/**
 * Builds a 1-bit-per-pixel mask, most significant bit first, with each row padded to a whole byte.
 * A pixel whose top (alpha) byte is 0 gets bit 0; every other pixel gets bit 1. A row 10 pixels
 * wide flushes one byte after column 7 and a second after column 9, giving 2 bytes per row.
 */
public static final StringBuffer toImageMask(PixelGrabber pg) throws IOException{
	StringBuffer sb = new StringBuffer();
	int total = pg.getHeight() * pg.getWidth();
	int bytes[] = (int[])pg.getPixels();
	int col = 0;
	int width = pg.getWidth();
	byte part = 0;
	boolean empty = true;

	for(int i = 0; i < total; i++){
		// col counts within the current row. Resetting it at each row start makes sh and the
		// end-of-row test row-relative.
		if(col % width == 0){
			col = 0;
		}

		// fully transparent pixels are masked out
		int b1 = bytes[i] >> 24 == 0 ? 1: 0;
		int b2 = 1;

		if(b1 == 1){
			b2 = 0;
			if(empty) empty = false;
		}

		int sh = 7 - (col % 8);
		part |= (byte)((b2 << sh) & 0xff);

		// flush the byte when it is full or the row ends
		if(sh == 0 || col % width == width-1){
			sb.append(hexByte(part));
			part = 0;
		}

		// Adds a newline every 256 pixels to keep lines short. ASCIIHexDecode ignores whitespace,
		// so the decoded data is unchanged.
		if(i % 256 == 255){
			sb.append("\n");
		}

		col++;

	}

	// No fully transparent pixel was found, so no mask is needed and the caller gets null.
	if(empty)
		return null;
	
	sb.append(">");
	return sb;
}



/**
 * nbits is a classifyAlpha result. For 1 (opaque) it returns null. For 2 with no maskMode it
 * delegates to the 1-bit stencil. Otherwise it writes one 8-bit alpha byte per pixel, scaled by
 * maskMode percent when maskMode >= 0: alpha 200 at maskMode 50 gives 100.
 */
public static final StringBuffer toAlphaData(PixelGrabber pg, int nbits, int maskMode) throws IOException{
	if (nbits == 1)
		return null;
	if (maskMode < 0 && nbits != 3)
		return toImageMask(pg);
	StringBuffer sb = new StringBuffer();
	int total = pg.getHeight() * pg.getWidth();
	int bytes[] = (int[])pg.getPixels();
	int col = 0;
	int width = pg.getWidth();
	if(nbits == 3){
		for(int i = 0; i < total; i++){
			byte px = (byte)((bytes[i] >> 24) & 0xff);
			if (maskMode >= 0)
				px = (byte) (0xff & (0xff & px) * maskMode / 100);
		   	sb.append(hexByte(px)); // only alpha
			// Ends each row of the 8-bit mask with a newline.
			if(col++ % width == width - 1)
				sb.append("\n");
		}

	}else{
		for(int i = 0; i < total; i++){                        
			byte p4 = (byte)((bytes[i] >> 24) & 0xff);
			// scale alpha by maskMode percent
			p4 = (byte) (0xff & (p4 & 0xff) * maskMode/100);
			sb.append(hexByte(p4));
			if(col++ % width == width - 1)
				sb.append("\n");
		}

	}

	
	sb.append(">");
	return sb;
}


public void setResourceCache(ResourceCache resourceCache) {
	this.resourceCache = resourceCache;
}



/**
 * Counts fully transparent pixels (alpha 0) and partial ones (alpha 1 to 254). It returns 1 when
 * all pixels are opaque, 2 when the only non-opaque pixels are fully transparent, and 3 when any
 * alpha is partial. For example, alphas {255, 0} give 2 and {255, 128} give 3.
 */
public static final int classifyAlpha(PixelGrabber pg){
	int total = pg.getHeight() * pg.getWidth();
	int bytes[] = (int[]) pg.getPixels();
	int transparent = 0;
	int partial = 0;
	for(int i = 0; i < total; i++){
		short alpha = (short) (0xff & (bytes[i] >> 24));
		   	
		if(alpha == 0){
			++transparent;
		}else{
			if(alpha != 0xff){
				++partial;
			}
		}
	
	}
		
	if(transparent + partial == 0) // all opaque
		return 1;
	else if(partial == 0)// only fully transparent pixels
		return 2;
	else
		return 3;
}



	protected String getProducer() {
	return  "PD4ML. HTML to PDF Converter for Java (385fx4)";
	}


/**
 * A pd4ml.document.date system property wins, and any Throwable while reading it is ignored. Next
 * comes the same key in props, also returned verbatim. Otherwise the calendar fields are
 * formatted: ms true yields YYYY-MM-DDThh:mm:ss±hh:mm, and false yields the PDF form
 * D:YYYYMMDDhhmmss±hh'mm'.
 */
protected String formatDate(Properties props, boolean ms) {
	if (calendar == null) {
		calendar = new GregorianCalendar();
	} 
	try {
		String s = System.getProperty("pd4ml.document.date");
		if (s != null)
			return s;
	} catch (Throwable t) {
	} 
	if (props != null) {
		String s = props.getProperty("pd4ml.document.date");
		if (s != null)
			return s;
	} 
	// Only ZONE_OFFSET is read, so daylight saving is not reflected. An offset of -18000000 ms
	// gives hour 5, minutes 0 and the suffix -05'00'. A zero offset writes "Z" followed by 00'00'.
	int tz = calendar.get(calendar.ZONE_OFFSET);
	int month = calendar.get(calendar.MONTH) + 1;
	int day = calendar.get(calendar.DATE);
	int hour = calendar.get(calendar.HOUR_OF_DAY);
	int mins = calendar.get(calendar.MINUTE);
	int secs = calendar.get(calendar.SECOND);
	if (ms) {
		String buf = calendar.get(calendar.YEAR) + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day) + "T" + (hour < 10 ? "0" + hour : "" + hour) + ":" + (mins < 10 ? "0" + mins : "" + mins) + ":" + (secs < 10 ? "0" + secs : "" + secs);
		hour = Math.abs(tz / 3600000);
		mins = Math.abs(tz / 60000 % 60);
		buf = buf + (tz < 0 ? "-" : tz > 0 ? "+" : "Z") + (hour < 10 ? "0" + hour : "" + hour) + ":" + (mins < 10 ? "0" + mins : "" + mins);
		return buf;
	} 
	String buf = "D:" + calendar.get(calendar.YEAR) + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day) + (hour < 10 ? "0" + hour : "" + hour) + (mins < 10 ? "0" + mins : "" + mins) + (secs < 10 ? "0" + secs : "" + secs);
	hour = Math.abs(tz / 3600000);
	mins = Math.abs(tz / 60000 % 60);
	buf = buf + (tz < 0 ? "-" : tz > 0 ? "+" : "Z") + (hour < 10 ? "0" + hour : "" + hour) + "'" + (mins < 10 ? "0" + mins : "" + mins) + "'";
	return buf;
}



/**
 * Up to five fraction digits with no grouping: 0.5 gives "0.5" and 1/3 gives "0.33333". The comma
 * replacement covers locales whose decimal separator is a comma.
 */
protected String formatNumber(double d) {
	return new DecimalFormat("###.#####").format(d).replace(',', '.');
}



/**
 * number is unique within the document. Write methods call resetCipherState right after
 * objectHeader so that the state saved with the object matches the moment it is written.
 */
public class ObjectRef{

	protected int cipherState = 0; // cipher state captured when the object was created
	public int number = 0;
	public int offset = 0; // byte offset of the object in the output, 0 until written

	public ObjectRef() {
		this.cipherState = currentCipherState;
		// Pre-increment, so numbering starts at 1.
		number = ++objectCount;
	}

	/**
	 * serial is not stored. cipherState is forced to 0 instead of the current cipher state.
	 */
	public ObjectRef(String serial) {
		cipherState = 0;
		number = ++objectCount; 
	}

	public final void resetCipherState() {
		cipherState = currentCipherState;
	}

}// ObjectRef class


/**
 * Holds a named script. getName upper-cases the name to form the entry key, so "open" becomes
 * "/OPEN". The script goes through formatString keyed by the caller's object number, so it is
 * escaped or encrypted to match that object.
 */
public  class JsAction{
	private String name;
	private String script;

	public JsAction(String name, String script){
		this.name = name;
		this.script = script;
	}

	public String getName(){
		return name.toUpperCase();
	}

	public String getScript(){
		return script;
	}

	public String toJsDictionary(int objectNumber){
		return "<</JS" + formatString(script, objectNumber)
		+ "\n/S/JavaScript>>";
	}

	public String toPdfEntry(int objectNumber){
		return "/" + getName() + " " + toJsDictionary(objectNumber)+"\n";
	}
	
}// class JsAction


/**
 * Has two shapes. An AWT image is written by writePixels (its mask) and then writeImage.
 * Pre-encoded JPEG bytes are written by writeJpeg or writeEncodedData. objectNumber and
 * maskObjectNumber stay -1 until assigned elsewhere, and writePixels sets maskObjectNumber back to
 * -1 whenever it produces no usable mask.
 */
protected class ImageResource{

	public Image image;
	protected String name;

	public int width, height;
	protected int objectNumber = -1;
	protected int maskObjectNumber = -1;
	public String source;

	public byte[] rawData = null; // for jpegs
	public byte[] encodedData = null; // for jpegs
	public boolean grayscale = false; // for jpegs

	/**
	 * -1 means no opacity percentage. Values >= 0 are a percent applied to each pixel's alpha.
	 */
	private int maskMode = -1;
	private ImageObserver observer;
	/**
	 * Deflater level for this resource's streams, fixed at 8. It is independent of the document's
	 * compression field.
	 */
	private int compressionLevel = 8;
	private boolean released = false;

	public ImageResource(String name, Image image, String format, String source, Color bgColor, ImageObserver observer, int maskMode){
		this.source = source;
		this.name = name;
		this.image = image;
		this.observer = observer;
		this.maskMode = maskMode;
	}

	public ImageResource(String name, byte[] rawData, byte[] encData, String format, String source, int width, int height, boolean grayscale){
		this.name = name;
		this.width = width;
		this.height = height;
		this.rawData = rawData;
		this.encodedData = encData;
		this.source = source;
		this.grayscale = grayscale;
	}

	public boolean isReleased(){
		return released;
	}

	/**
	 * Drops the pixel and byte references and sets the flag so later callers can tell the data is
	 * gone.
	 */
	public void release(){
		released = true;
		image = null;
		rawData = null;
		encodedData = null;
	}

   
	/**
	 * Polls every 10 ms until the image reports a non-negative height. writePixels must run first
	 * so that maskObjectNumber already reflects whether a mask object was actually written.
	 */
	public final void writeImage(int ref, PixelGrabber pg, boolean interpolate){
		// finds image sizes if necessary
		int h = image.getHeight(observer);
		int w = image.getWidth(observer);
		while(h < 0){
			h = image.getHeight(observer);
			w = image.getWidth(observer);
			try{
				Thread.sleep(10);
			}catch(InterruptedException ex){}
		}
		
		StringBuffer brief = new StringBuffer();
		brief.append("<<\n")
			 .append("/Width " + w + "\n")
			 .append("/Height " + h + "\n");
		
		// Uses /Mask (a stencil) when maskMode is unset and no pixel has partial alpha, otherwise
		// /SMask. This matches writePixels outside print mode, which writes a 1-bit ImageMask for
		// stencils and 8-bit gray otherwise.
		if (pg != null && maskObjectNumber > 0){
			boolean stencil = maskMode < 0 && classifyAlpha(pg) != 3;
			brief.append(stencil 
					? ("/Mask " + maskObjectNumber + " 0 R\n")
					: ("/SMask " + maskObjectNumber + " 0 R\n"));
		}
		IccColorSpace iccp = null;
		
		// If an ICC profile was registered under this image's source, the image references that
		// profile object as ICCBased. Otherwise it falls back to DeviceRGB.
		if(colorSpaces != null && (iccp = (IccColorSpace)colorSpaces.get(source)) != null){
			brief.append("/ColorSpace [/ICCBased " 
					+ iccp.objectRef.number + " 0 R]\n");		
		}else{
			brief.append("/ColorSpace /DeviceRGB\n");
		}
		brief.append("/BitsPerComponent 8\n").append("/Subtype /Image\n").append("/Type /XObject\n");
		
		if (interpolate)
			brief.append("/Interpolate true\n");

		byte[] buffer = null;
		try {
			// With no grabber supplied, pixels are grabbed here and the mask entry is added after
			// the grab. A failed grab replaces the whole dictionary with a 5x5 placeholder whose
			// 75 bytes (5*5*3) all hold 249.
			if (pg == null) {
				try {
					pg = grabPixels(image);
					if (maskObjectNumber > 0) {
						boolean stencil = maskMode < 0 && classifyAlpha(pg) != 3;
						brief.append((stencil 
								? ("/Mask " + maskObjectNumber + " 0 R\n") 
								: ("/SMask " + maskObjectNumber + " 0 R\n")));
					}

					buffer = toRgbBytes(pg);

				} catch (IOException ex) {
					// placeholder 5x5 image
					brief = new StringBuffer();
					brief.append("<<\n")
						.append("/Width 5\n")
				  		.append("/Height 5\n")
				  		.append("/ColorSpace /DeviceRGB\n")
				  		.append("/BitsPerComponent 8\n")
				  		.append("/Subtype /Image\n")
				  		.append("/Type /XObject\n");
					buffer = new byte[75];
					for (int i = 0; i < 75; i++)
						buffer[i] = (byte) 249;
				}
			} else {
				buffer = toRgbBytes(pg);
			}
			// The dictionary head is written and flushed before the raw writeBytes calls, the
			// order every stream writer here follows.
			write(brief.toString());
			flush();
			brief = new StringBuffer();
			
			// Hex output is used when compression is off or the RGB data is 20 bytes or less (at
			// most 6 pixels). The 75-byte placeholder always takes the Flate branch, which does
			// not read pg.
			if (compressionLevel <= 0 || buffer.length <= 20) {
				StringBuffer buf = toHexRgb(pg);
				// Pads short hex text to 17 characters. A single pixel "rrggbb>" has 7 characters,
				// so a newline and 9 spaces are appended.
				if (buf.length() < 17)
					buf.append("\n                ".substring(0, 17 - buf.length()));
				brief.append("/Filter /ASCIIHexDecode\n")
					 .append("/Length " + buf.length() + "\n")
					 .append(">>\n")
					 .append("stream\n");
				write(brief.toString());
				flush();
				byte[] in = buf.toString().getBytes();
				if (cipher != null) {
				   	cipher.init(ref);
					cipher.crypt(in, in);
				}				
				writeBytes(in, 0, in.length);
				write("\nendstream\n");
			} else {
				// One deflate call writes into a buffer 40 bytes larger than the input. Only the l
				// bytes produced are counted in /Length and written.
				Deflater deflater = new Deflater(compressionLevel);
				byte[] out = new byte[buffer.length + 40];
				deflater.setInput(buffer);
				deflater.finish();
				int l = deflater.deflate(out);
				deflater.end();
				brief.append("/Filter /FlateDecode\n")
					 .append("/Length " + l + "\n")
					 .append(">>\n")
					 .append("stream\n");
				write(brief.toString());
				flush();
				// Encryption runs on the compressed bytes, after filtering, keyed by this object's
				// number.
				if (cipher != null) {
					cipher.init(ref);
					cipher.crypt(out, out);
				} 
				writeBytes(out, 0, l);
				write("\nendstream\n");
			} 
		} catch (IOException ex) {
			write(brief.toString());
			flush();
			brief = new StringBuffer();
			ex.printStackTrace(System.err);
		} 
	}

   
   
	// writes the alpha mask of the image; returns the grabbed pixels, or null if they could not be read
	public final PixelGrabber writePixels(int ref){
		// finds image sizes if necessary
		int h = image.getHeight(observer);
		int w = image.getWidth(observer);
		// Waits for the image height. A source beginning "data:" (case-insensitive) stops the wait
		// at once and substitutes a 1x1 TYPE_INT_ARGB image. Its zeroed pixel is fully
		// transparent, so it classifies as 2.
		while (h < 0) {
			h = image.getHeight(observer);
			w = image.getWidth(observer);
			boolean stillSmiling = true;
			if (source != null && source.length() > 4) {
				if (source.substring(0, 5).toLowerCase().equals("data:")) {
					h = 1;
					w = 1;
					image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
					stillSmiling = false;
				}
			}
			if (stillSmiling)
				try {
					Thread.sleep(10L);
				} catch (InterruptedException iex) {}
		}
		PixelGrabber pg = null;
		try {
			pg = grabPixels(image);
		} catch (IOException ex) {
			// On a failed grab, a marker string is written in place of the mask body and
			// maskObjectNumber is cleared, so writeImage adds no mask reference. Null is returned.
			write("(image reading aborted or errored)\n");
			flush();
			maskObjectNumber = -1;
				ex.printStackTrace(System.err);
				return null;
		}
		// Print mode turns partial alpha (3) into 2, so only a 1-bit stencil is produced.
		int nbyte = classifyAlpha(pg);
		if (printMode && nbyte == 3)
			nbyte = 2;
		StringBuffer sb = new StringBuffer();
		// A maskMode percentage or partial alpha selects an 8-bit DeviceGray mask. Anything else
		// gets a 1-bit ImageMask with /Decode [1 0], so a 1 bit paints: opaque pixels (bit 1 from
		// toImageMask) show and fully transparent ones (bit 0) are cut out.
		if (!printMode && maskMode >= 0) {
			sb.append("<<\n")
				.append("/BitsPerComponent 8\n")
				.append("/ImageMask false\n")
				.append("/ColorSpace /DeviceGray\n")
				.append("/Decode [0 1]\n")
				.append("/Subtype /Image\n")
				.append("/Type /XObject\n");
		} else if (!printMode && nbyte == 3) {
			sb.append("<<\n")
				.append("/BitsPerComponent 8\n")
				.append("/ColorSpace /DeviceGray\n")
				.append("/Subtype /Image\n")
				.append("/Type /XObject\n");
		} else {
			sb.append("<<\n")
				.append("/BitsPerComponent 1\n")
				.append("/ImageMask true\n")
				.append("/Decode [1 0]\n")
				.append("/Subtype /Image\n")
				.append("/Type /XObject\n");
	}
	boolean useFlate = true;
	byte[] body = null;
	
	try{
		StringBuffer buf2 = toAlphaData(pg, nbyte, maskMode);
		
		// A null result means the image is opaque. Without maskMode, no mask is written:
		// "(opaque)" stands in as the body and maskObjectNumber is cleared. With maskMode, a 1x1
		// mask is emitted whose single byte is the percent number itself; 50 becomes hexByte(50).
		if (buf2 == null) {
			if (maskMode < 0) {
				write("(opaque)\n");
				flush();
				maskObjectNumber = -1;
				return pg;
			} else {
				sb.append("/Width 1\n")
				.append("/Height 1\n");
				buf2 = new StringBuffer(hexByte((byte) maskMode));
			}
		} else {
			sb.append("/Width " + w + "\n")
			.append("/Height " + h + "\n");
		}
	
		// Uses the same 17-character padding as writeImage for very short hex text.
		if(buf2.length() < 17)
			buf2.append("\n                ".substring(0, 17 - buf2.length()));
		
		// Hex text longer than 56 characters is deflated as text. Filters are listed Flate first,
		// then ASCIIHex, so a reader inflates and then decodes the hex.
		if (buf2.length() > 56 && compressionLevel > 0 && useFlate) {
			sb.append("/Filter [ /FlateDecode /ASCIIHexDecode ]\n");
			body = buf2.toString().getBytes();
			Deflater deflater = new Deflater(compressionLevel);
			byte[] out = new byte[body.length];
			deflater.setInput(body);
			deflater.finish();
			int l = deflater.deflate(out);
			deflater.end();
			sb.append("/Length " + l + "\n")
				.append(">>\n")
				.append("stream\n");
			write(sb.toString());
			flush();
			if (cipher != null) {
				cipher.init(ref);
				cipher.crypt(out, out);
			}
			writeBytes(out, 0, l);
			write("\nendstream\n");
		} else {
			sb.append("/Filter /ASCIIHexDecode\n")
				.append("/Length " + buf2.length() + "\n")
				.append(">>\n")
				.append("stream\n");
			write(sb.toString());
			flush();
			byte[] in = buf2.toString().getBytes();
			if (cipher != null) {
				cipher.init(ref);
				cipher.crypt(in, in);
			}
			writeBytes(in, 0, in.length);
			write("\nendstream\n");
		} 
	}catch(IOException ex){
		write("(image reading aborted or errored)\n");
		flush();

		maskObjectNumber = -1;
			ex.printStackTrace(System.err);
	}
	return pg;
    }

    /**
     * Passes the JPEG bytes through unchanged under DCTDecode. The color space follows the
     * grayscale flag. When encrypting, the bytes go into a new array so rawData stays plain for
     * later use.
     */
    public final void writeJpeg(int ref, boolean interpolate){
    StringBuffer brief  = new StringBuffer();
		brief.append("<<\n")
			.append("/Width " + width + "\n")
			.append("/Height " + height + "\n")
			.append("/BitsPerComponent 8\n")
			.append("/Subtype /Image\n")
			.append("/Filter /DCTDecode\n")
			.append("/Type /XObject\n");
        if(grayscale)
            brief.append("/ColorSpace /DeviceGray\n");
        else
            brief.append("/ColorSpace /DeviceRGB\n");
		if (interpolate)
			brief.append("/Interpolate true\n");
		brief.append("/Length " + rawData.length + "\n").append(">>\n").append("stream\n");
		write(brief.toString());
		flush();
        byte[] res = rawData;
		
		if (cipher != null && compressionLevel > 0) {
			res = new byte[rawData.length];
			cipher.init(ref);
			cipher.crypt(rawData, res);
			
		}
		writeBytes(res, 0, rawData.length);
		write("\nendstream\n");
    }

    /**
     * encodedData holds dictionary entries that are written verbatim between "<<" and ">>". When
     * encrypting a non-gray image, the hex string after "/ColorSpace " (from the first '<' to the
     * next '>') is decoded, encrypted with this object's key and rewritten in place at the same
     * length, so the array keeps the encrypted form afterwards.
     */
    public final void writeEncodedData(int ref){
		write("<<\n");
		flush();
        int tag;
		
		// the hex string in the color space entry has to be encrypted too
		if (cipher != null && compressionLevel > 0 && ! grayscale ) {
			String s = new String(encodedData);
			tag = s.indexOf("/ColorSpace ");
			
			if (tag >= 0) {
				int p1 = s.indexOf("<", tag) + 1;
				int p2 = s.indexOf(">", p1);
				
				if (p1 > 0 && p2 > 0) {
					int len = p2 - p1;
					byte bb[] = new byte[len];
					System.arraycopy(encodedData, p1, bb, 0, len);
					byte bb1[] = new byte[len];
					
					// Decodes pairs of hex characters: "0a1bff" becomes bytes 0x0a, 0x1b, 0xff. An
					// odd trailing character is skipped by len / 2.
					for (int i = 0; i < len / 2; i++) {
						String f  = new String(new byte[]{bb[i * 2], bb[i * 2 + 1]});
						int jj = Integer.parseInt(f, 16);
						bb1[i] = (byte) jj;
					}
					cipher.init(ref);
					cipher.crypt(bb1, bb1);
					
					// Re-encodes each byte as two lowercase hex digits, padding with '0' so the
					// string's length never changes.
					for (int i = 0; i < len / 2; i++) {
						int x = 0xff & bb1[i];
						String hex = Integer.toHexString(x);
						if (hex.length() == 1) {
							encodedData[p1 + i * 2] = (byte) '0';
							encodedData[p1 + i * 2 + 1] = (byte) hex.charAt(0);
						} else {
							encodedData[p1 + i * 2] = (byte) hex.charAt(0);
							encodedData[p1 + i * 2 + 1] = (byte) hex.charAt(1);
						}
					}
						
				}
			}		
			
		}
		    
		writeBytes(encodedData, 0, encodedData.length);
		write(">>\nstream\n");
		flush();
        // The stream bytes are encrypted into a new array, as in writeJpeg, so rawData is left
        // plain.
        byte[] res = rawData;
		
		if (cipher != null && compressionLevel > 0) {
			res = new byte[rawData.length];
			cipher.init(ref);
			cipher.crypt(rawData, res);
		}
		writeBytes(res, 0, rawData.length);
		write("\nendstream\n");
    }


}// ImageResource class


/**
 * Allocates its pattern object at construction. writePattern emits a colored tiling pattern whose
 * single cell draws the named image XObject scaled by alpha; here alpha is a size factor, not
 * opacity.
 */
protected class TilingPattern{

	protected String key;
	protected String resourceName;
	public int originX, originY;
	public int width, height;
	protected String tag;
	protected ObjectRef patternObject = null;

	/**
	 * @param key Java image key
	 * @param resourceName PDF resource name
	 */
	public TilingPattern(String key, String resourceName, int originX, int originY, int width, int height, String tag){
		this.key = key;
		this.resourceName = resourceName;
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
		this.tag = tag;
		patternObject = newObject();
	}

	public final void writePattern(int xobject, int mask, int cx, int cy, double alpha){


		StringBuffer brief = new StringBuffer();
		// The cell content scales the image to width*alpha by height*alpha. With width 40 and
		// alpha 0.5 the cell is 20 wide, matching /XStep.
		brief.append("q\n")
			.append((width * alpha) + " 0 0 " + (height * alpha) + " 0"
					+ " 0 cm\n")
			.append(resourceName + " Do\n")
			.append("Q\n");
		
		StringBuffer sb = new StringBuffer();
		sb.append(objectHeader(patternObject.number));
		patternObject.resetCipherState();
		// The matrix moves the tiling origin to cx + originX*alpha and cy - (originY +
		// height)*alpha. With cx 100, originX 10 and alpha 0.5, x is 105.
		sb.append("/PatternType 1 /TilingType 1 /PaintType 1 ")
			.append("/Matrix [1 0 0 1 " + (cx + originX * alpha)
				+ " " + (cy +  (-originY - height) * alpha) + "] /Resources << ")
			.append("/XObject <<" + resourceName + " " + xobject + " 0 R ");
		
		// A mask object is listed under the resource name plus "Mask", matching the name used for
		// image masks elsewhere.
		if (mask > 0)
			sb.append(resourceName + "Mask " + mask + " 0 R ");
		sb.append(">>>> ")
			.append("/BBox [0 0 " + width + " " + height + "] ")
			.append("/XStep " + (width * alpha) + " ")
			.append("/YStep " + (height * alpha) + " ")
			.append("/Length " + brief.length() + "\n")
			.append(">>\n")
			.append("stream\n");
		
		byte[] buf;

		// With a cipher, the header is written first and the cell content is encrypted on its own
		// with the pattern's object number. Without one, the content is simply appended. /Length
		// counts characters, which equals bytes for this ASCII content.
		if (cipher != null) {
			write(sb.toString());
			flush();
			sb.setLength(0);
			buf = brief.toString().getBytes();
			cipher.init(patternObject.number);
			cipher.crypt(buf, buf);            
			writeBytes(buf, 0, brief.length());
		} else {
			sb.append(brief.toString());
		} 
		sb.append("\nendstream\nendobj\n");
		write(sb.toString());
	}
}





/**
 * If an equal profile is already registered, that instance is mapped under the new key and this
 * one gets no object and a null profile, so callers should use the map entry. Otherwise this
 * instance allocates an object and registers itself, creating the map on first use.
 */
protected class IccColorSpace{
	public ICC_Profile profile;
	protected ObjectRef objectRef = null;

	public IccColorSpace(ICC_Profile profile, String key){
		if(colorSpaces != null){
			boolean found = false;
			// an equal profile already registered is shared under the new key
			for(Iterator iter = colorSpaces.values().iterator(); iter.hasNext();){
				IccColorSpace cs = (IccColorSpace)iter.next();
				if(cs.profile.equals(profile)){
					colorSpaces.put(key, cs);
					found = true;
					break;
				}
			}
			if(!found){
				objectRef = newObject();
				this.profile = profile;
				colorSpaces.put(key, this);
			}
		}else{
			colorSpaces = new HashMap();
			objectRef = newObject();
			this.profile = profile;
			colorSpaces.put(key, this);
		}
	}

	/**
	 * /Alternate is chosen by component count (1 gray, 3 RGB, 4 CMYK); other counts get none, but
	 * /N is always written. The profile bytes are deflated at the document compression level when
	 * it is positive, and the cipher is applied only in that branch.
	 */
	public void writeProfile(){
		StringBuffer sb = new StringBuffer();
		sb.append(objectHeader(objectRef.number));
		objectRef.resetCipherState();

		int n = profile.getNumComponents();

		switch(n){
			case 1:
				sb.append("/Alternate /DeviceGray\n");
			   	break;
			case 3:
				sb.append("/Alternate /DeviceRGB\n");
				break;
			case 4:
				sb.append("/Alternate /DeviceCMYK\n");
		}

		sb.append("/N " + n + "\n");

		byte[] res = profile.getData();

		if(compression > 0){
			Deflater deflater = new Deflater(compression);
			byte[] out = new byte[res.length];
			deflater.setInput(res);
			deflater.finish();
			int l = deflater.deflate(out);
			deflater.end();

			sb.append("/Filter /FlateDecode\n")
				.append("/Length " + l + "\n")
				.append(">>\n")
				.append("stream\n");
			write(sb.toString());
			flush();
			if(cipher != null){
				cipher.init(objectRef.number);
				cipher.crypt(out, out);
			}
			writeBytes(out, 0, l);
			write("\nendstream\nendobj\n");
		}else{ // no compression
			write(sb.toString());
			write("/Length " + res.length + "\n>>\n" + "stream\n");
			flush();
			writeBytes(res, 0, res.length);
			write("\nendstream\nendobj\n");
		}

	}
}




/**
 * Allocates its annotation object up front so page annotation lists can reference it before
 * writeAnnotation runs.
 */
protected  class LinkAnnotation{

	protected String title = null;
	protected String href = null; // link
	protected URL base = null;
	protected int pageIndex = -1;
	protected Rectangle bounds = null;
	protected ObjectRef annotationObject = null;

	public LinkAnnotation(String title, String href, URL base, int pageIndex, Rectangle rect){
		annotationObject = newObject();
		this.title = title;
		this.pageIndex = pageIndex;
		this.bounds = rect;
		this.href = href;
		this.base = base;
	}

	/**
	 * A "#name" href resolving to a destination becomes a GoTo action referencing that destination
	 * object. Anything else becomes a URI action, resolved against base only when base is http or
	 * https. A failed resolution keeps the raw href.
	 */
	public void writeAnnotation(){
		StringBuffer sb = new StringBuffer();
		sb.append(objectHeader(annotationObject.number));
		annotationObject.resetCipherState();
		sb.append("/Border [0 0 0]\n");
		sb.append("/Subtype /Link\n");
		// Print mode sets /F 4, the annotation Print flag. Otherwise a blue /C is written together
		// with the zero-width border.
		if (printMode)
			sb.append("/F 4\n");
		else
			sb.append("/C [0 0 1]\n");
		boolean localRef = false;
		if (href.startsWith("#") && href.length() > 1 && destinations != null) {
			String name = href.substring(1);
			// A result of -1 leaves localRef false, so an unresolved "#name" falls through and is
			// written as a URI.
			int obj = findDestination(name);
			if (obj > 0) {
				sb.append("/A <<\n");
				sb.append("\t/D ");
				sb.append(obj + "");
				sb.append(" 0 R" + "\n");
				sb.append("\t/S /GoTo" + "\n");
				sb.append(">>\n");
				localRef = true;
			} 
		} 
		if (!localRef) {
			String url = href;
			byte[] bytes = null;
			if (base != null) {
				String lowerCase = base.toString().toLowerCase();
				if (lowerCase.startsWith("http:") || lowerCase.startsWith("https:")) 
					try {
						url = new URL(base, href).toString();
					} catch (MalformedURLException e) {
						url = href;
					} 
			} 
			// The URI bytes are encrypted with this annotation's key and written through
			// writeEscaped, since encrypted bytes may include characters that need escaping.
			if (cipher != null) {
				bytes = url.getBytes();
				cipher.init(annotationObject.number);
				cipher.crypt(bytes, bytes);
			} 
			sb.append("/A <<\n\t/S /URI\n");
			sb.append("\t/URI (");
			write(sb.toString());
			flush();
			if (cipher != null && bytes != null) {
				writeEscaped(bytes, 0, bytes.length);
			} else {
				write(escape(url));
			} 
			sb = new StringBuffer();
			sb.append(")\n");
			sb.append(">>\n");
		}
		// Corners are (x, y) and (x + w, y - h): y is the top edge. Bounds (10, 700, 100, 20) give
		// [10 700 110 680].
		sb.append("/Rect [ ")
		.append(bounds.getX()).append(" ")
		.append(bounds.getY()).append(" ")
		.append(bounds.getX() + bounds.getWidth()).append(" ")
		.append(bounds.getY() - bounds.getHeight()).append(" ")
		.append("]\n");
		sb.append(objectTrailer());
		write(sb.toString());
	}
}


/**
 * fieldType drives writeWidget. 3 is a radio parent, 10 a radio kid, 4 a checkbox, 1 submit, 12
 * reset, 0/7/5 text fields, 14 signature, 8 list and 9 combo. Each instance allocates its widget
 * object at construction.
 */
protected class FormField{
    
    protected String fieldName;
    protected int pageNumber = -1;
    protected int fieldType = 0;
    protected Rectangle bounds;
    protected String value; // of button, combo_select
    protected ObjectRef widgetObject = null;
    protected List options; // of combo selections
    protected boolean multiSelect;
    protected int topIndex; 
    protected boolean checked; // radio button etc.
    protected boolean readOnly;
    protected List kids;
    protected FormField parent;
    
    public FormField(String fieldName, int pageIndex, int fieldType, String value, Rectangle bounds, boolean checked, List options, boolean multiSelect, boolean readOnly, int topIndex){
        widgetObject = newObject();
        
        this.fieldName = fieldName;
        this.pageNumber = pageIndex;
        this.bounds = bounds;
        this.fieldType = fieldType;
        this.options = options;
        this.multiSelect = multiSelect;
        this.topIndex = topIndex;
        this.checked = checked;
        this.readOnly = readOnly;
        // A radio parent ignores the passed value; addChild sets it from the first checked child.
        // A null name is replaced with the hash code so /T is never empty.
        if(fieldType != 3)
           this.value = value;
        if(this.fieldName == null)
            this.fieldName = "" + hashCode();
    }
    
    /**
     * Spaces and slashes in the value become '_' so it can serve as a PDF name: "yes no/maybe"
     * becomes "yes_no_maybe". The first checked child sets the group value. The kid has type 10
     * and inherits page, options and flags.
     */
    public FormField addChild(String name, String value, Rectangle bounds, boolean checked){
        if(kids == null)
            kids = new ArrayList();
        
        value = value.replace(' ', '_').replace('/','_');

        if(checked && this.value == null && value != null)
            this.value = value;
            
        FormField ff = new FormField(name, pageNumber, 10, value, bounds, checked, options, multiSelect, readOnly, topIndex);
		kids.add(ff);
        ff.parent = this;
        return ff;
    }

    /**
     * on, off and app are appearance stream objects and may be null for some types. pageObject is
     * the page's object number, written as /P.
     */
    public void writeWidget(ObjectRef on, ObjectRef off, ObjectRef app, int pageObject){
		int tag = 0;// field flags
		// Field flag 1 is ReadOnly. Type-specific bits are added below.
		if (readOnly)
			tag += 1;
		// The name is encrypted once with the widget's key and reused for /T.
		String fieldName_ = encryptedString(fieldName, widgetObject.number);
		// A radio parent adds Radio (32768) and NoToggleToOff (16384), giving 49152. It is written
		// as a field without /Rect or widget keys, and /Kids lists each kid's widget number, so
		// kids must come from addChild first.
		if (fieldType == 3) {
			tag += 49152;
			String buff = "";
			buff = buff + objectHeader(widgetObject.number) + "";
			widgetObject.resetCipherState();
			buff = buff + "/FT /Btn\n";
			buff = buff + "/F 4\n";
			buff = buff + "/P " + pageObject + " 0 R\n";
			buff = buff + "/Ff " + tag + "\n";
			buff = buff + "/T " + fieldName_ + "\n";
			if (value != null) {
				buff = buff + "/V /" + value + "\n";
				buff = buff + "/DV /" + value + "\n";
			} 
			buff = buff + "/Kids [";
			for (Iterator i = kids.iterator(); i.hasNext();) {
				FormField kid = (FormField) i.next();
				buff = buff + kid.widgetObject.number + " 0 R ";
			} 
			buff = buff + "]\n";
			buff = buff + objectTrailer();
			write(buff);
			return;
		} 
		String buff = "";
		buff = buff + objectHeader(widgetObject.number) + "";
		widgetObject.resetCipherState();
		buff = buff + "/Type /Annot\n";
		buff = buff + "/Subtype /Widget\n";
		buff = buff + "/P " + pageObject + " 0 R\n";
		buff = buff + "/F 4\n";
		// The rectangle is written right, top, left, bottom. PDF viewers normalize the corners, so
		// bounds (10, 700, 100, 20) give [110 700 10 680].
		buff = buff + "/Rect [" + (int)(bounds.getX() + bounds.getWidth()) + " " + (int)(bounds.getY()) + " " + (int)(bounds.getX()) + " " + (int)(bounds.getY() - bounds.getHeight()) + "]\n";
		// Radio kids point /Parent at the group and pair /Off with the first appearance argument
		// and the value state with the second. /AS selects the value state when checked, otherwise
		// /Off.
		if (fieldType != 10) {
			buff = buff + "/T " + fieldName_ + "\n";
			if (fieldType != 4) {
				// For non-checkbox fields the /AP keys are /D (down) from on, /R (rollover) from
				// off and /N (normal) from app. Null objects are omitted.
				buff = buff + "/AP <<" + (on != null ? ("/D " + on.number + " 0 R ") : "") + (off != null ? ("/R " + off.number + " 0 R ") : "") + (app != null ? ("/N " + app.number + " 0 R ") : "") + ">>\n";
			} 
		} else {
			buff = buff + "/Parent " + parent.widgetObject.number + " 0 R\n";
			buff = buff + "/AP<</N<</Off " + on.number + " 0 R /" + value + " " + off.number + " 0 R>>>>\n";
			if (checked) {
				buff = buff + "/AS /" + value + "\n";
			} else {
				buff = buff + "/AS /Off\n";
			} 
		} 
		if (fieldType == 4) {
			tag += 0;
			// The checkbox state name is the sanitized value, or "On" when the value is null. /AS,
			// /V and /DV all carry that state when checked and /Off otherwise.
			String v = value != null ? value.replace(' ', '_').replace('/', '_') : "On";
			buff = buff + "/DR <<>>\n/FT /Btn\n";
			buff = buff + "/AP <</N <<" + (on != null ? ("/" + v + " " + on.number + " 0 R ") : "") + (off != null ? ("/Off " + off.number + " 0 R ") : "") + ">> >>\n";
			if (checked) {
				buff = buff + "/AS /" + v + "\n";
				buff = buff + "/V /" + v + "\n";
				buff = buff + "/DV /" + v + "\n";
			} else {
				buff = buff + "/AS /Off\n";
				buff = buff + "/V /Off\n";
				buff = buff + "/DV /Off\n";
			} 
			buff = buff + "/F 4\n";
			buff = buff + "/Ff " + tag + "\n";
		} else if (fieldType == 1) {
			// Pushbutton flag 65536. options[0] is the target and options[1] the mode; a non-empty
			// list must have both. get and post set 4 (the ExportFormat bit), fdf 0 and xfdf 32
			// (the XFDF bit), and an unknown mode stays 0.
			tag += 65536;
			String uri = "http://submit.example/fdf.htm";
			String mode = "post";
			if (options != null && ! options.isEmpty()) {
				uri = (String) options.get(0);
				if (uri == null)
					uri = "";
				mode = (String) options.get(1);
			} 
			int submitFlag = 0;
			if ("get".equalsIgnoreCase(mode)) {
				submitFlag = 4;
			} else if ("post".equalsIgnoreCase(mode)) {
				submitFlag = 4;
			} else if ("fdf".equalsIgnoreCase(mode)) {
				submitFlag = 0;
			} else if ("xfdf".equalsIgnoreCase(mode)) {
				submitFlag = 32;
			} 
			uri = encryptedString(uri, widgetObject.number);
			buff = buff + "/H /P\n/DR <<>>\n/FT /Btn\n/Ff 65536" + "/A << /Type /Action\n" + "/S /SubmitForm\n/F << /FS /URL /F " + uri + ">>\n" + "/Flags " + submitFlag + "\n" + ">>\n";
		} else if (fieldType == 12) {
			// A reset button is a pushbutton carrying a ResetForm action.
			tag += 65536;
			buff = buff + "/H /P\n/DR <<>>\n/FT /Btn\n/Ff 65536" + "/A << /Type /Action\n" + "/S /ResetForm\n" + ">>\n";
		} else if ((fieldType == 0) || (fieldType == 7) || (fieldType == 5)) {
			// Text flags: 0 plain, 4096 Multiline, 8192 Password. The value is encrypted for both
			// /V and /DV.
			if (fieldType == 0) {
				tag += 0;
			} else if (fieldType == 7) {
				tag += 4096;
			} else {
				tag += 8192;
			} 
			buff = buff + "/FT /Tx\n";
			buff = buff + "/Ff " + tag + "\n";
			buff = buff + "/F 4\n";
			buff = buff + "/MK <<\n";
			buff = buff + "/BG [1 1 1]\n";
			buff = buff + ">>\n";
			buff = buff + "/Subtype /Widget\n";
			buff = buff + "/DR <<>>\n";
			if (value != null) {
				String value_ = encryptedString(value, widgetObject.number);
				buff = buff + "/V " + value_ + "\n";
				buff = buff + "/DV " + value_ + "\n";
			} 
		} else if (fieldType == 14) {
			buff = buff + "/FT /Sig\n/MK <<\n/BG [1 1 1]\n>>\n" + "/Subtype /Widget\n/DR <<>>\n";
		} else if (fieldType == 8) {
			// /Opt pairs [export display] per option, with the display text's whitespace collapsed
			// and the export falling back to the display text. /V is the first selected option's
			// value. /TI appears only when the first selected index is above 0 and at least
			// topIndex: options A, B (selected), C with topIndex 0 give /TI 1.
			String vv = "";
			String tindexes = "";
			int selection = 0;
			String squized0 = null;
			int ii = 0;
			
			for (Iterator iter = options.iterator(); iter.hasNext();) {
				FormControlElement.OptionItem oi = (FormControlElement.OptionItem) iter.next();
				String squized = LineBreaker.collapseWhitespace(oi.getText(), false, false);
				String squized_en = encryptedString(squized, widgetObject.number);
				String value1 = oi.getValue();
				String value_en;
				if (value1 == null) {
					value_en = squized_en;
				} else {
					value_en = encryptedString(value1, widgetObject.number);
				} 
				vv = vv + "[" + value_en + " " + squized_en + "]";
				if (oi.isSelected()) {
					if (squized0 == null) {
						squized0 = oi.getValue();
						selection = ii;
					} 
					tindexes = tindexes + " " + ii;
				} 
				++ii;
			} 
			int mode = tag;
			if (multiSelect)
				mode += 2097152; // MultiSelect flag
			String squized00_en = encryptedString(squized0, widgetObject.number);
			buff = buff + "/MK <<\n/BG [1 1 1]\n>>\n" + "/FT /Ch\n" + "/Ff " + mode + "\n" + ((selection <= 0 || selection < topIndex) ? "" : ("/TI " + selection + "\n"))
			     		+ "/Opt [" + vv + "]\n" + "/V " + squized00_en + "\n" + "/DV " + squized00_en + "\n" 
			     		+ (multiSelect ? ("/I [" + tindexes + "]\n") : "") + "";

		} else if (fieldType == 9) {
			// A combo box uses the same /Opt pairs as the list. It adds Combo (131072) and takes
			// the first selected option's value for /V and /DV.
			String vv = "";
			String squized_ = null;
			
			for (Iterator iter = options.iterator(); iter.hasNext();) {
				FormControlElement.OptionItem oi = (FormControlElement.OptionItem) iter.next();
				String squized = LineBreaker.collapseWhitespace(oi.getText(), false, false);
				String squized_en = encryptedString(squized, widgetObject.number);
				String value1 = oi.getValue();
				String value_en;
				if (value1 == null) {
					value_en = squized_en;
				} else {
					value_en = encryptedString(value1, widgetObject.number);
				} 
				vv = vv + "[" + value_en + " " + squized_en + "]";
				if (oi.isSelected()) {
					if (squized_ == null) {
						squized_ = oi.getValue();
					} 

				} 
			} 
			
			int mode = tag;
			mode += 131072; // Combo flag
			String squized_en = encryptedString(squized_ , widgetObject.number);
			buff = buff + "/MK <<\n/BG [1 1 1]\n/BC [0.496 0.613 0.723]\n>>\n" 
						+ "/FT /Ch\n" 
						+ "/Ff " + mode + "\n" + "/Opt [" + vv + "]\n" 
						+ "/V " + squized_en + "\n" 
						+ "/DV " + squized_en + "\n" + "";
		} 
		buff = buff + objectTrailer();
		write(buff);
	}
    
    /**
     * border doubles as a selector. For radio and checkbox fields, 3 returns null (read-only), 1
     * picks the "on" image and anything else the "off" image; these are found by source, so they
     * must be registered with objectNumber set. Submit and reset with border 1 get a filled
     * rectangle. Every other case returns null.
     */
    public ObjectRef writeAppearance(int width, int height, int border){
        String matrix = "/Matrix [1 0 0 1 0 0]\n";
        if(fieldType == 3 || fieldType == 4){
			boolean readOnly_ = border == 3;
			if (readOnly_)
				return null;

			ObjectRef form = newObject();
			String image = "/Invalid";
			
			ImageResource ir = null;
			if(fieldType == 3){
                if(border == 1){
                    ir = findImage(null, radioOnImage, null);
                    image = ir.name;
                }else{
                    ir = findImage(null, radioOffImage, null);
                    image = ir.name;
                }
            }else{
                if(border == 1){
                    ir = findImage(null, checkboxOnImage, null);
                    image = ir.name;
                }else{
                    ir = findImage(null, checkboxOffImage, null);
                    image = ir.name;
                }
            }
            // The form matrix scales by width and height and offsets by 10 units, while the
            // content's own cm draws the image at the same size.
            matrix = "/Matrix [" + width + " 0 0 " + height + " 10 10]\n";
            
            String s = "";
		    s = s +    "q\n"
		    	+ width +" 0 0 " + height + " 0 0 cm\n"
		    	+ image + " Do\n"
		    	+ "Q\n";

            // If the image has a mask object, it is listed under the image name plus "Mask" so the
            // image's mask reference resolves inside this form.
            String mask = "";
            if(ir.maskObjectNumber > 0)
                mask = ir.name + "Mask" + " "  + ir.maskObjectNumber + " 0 R ";
            
            String header = "" + objectHeader(form.number);
            form.resetCipherState();
            header = header
                + matrix
                + "/Subtype /Form\n"
                + "/FormType 1\n"
				+ "/BBox [0 0 " + width + " " + height + "]\n"
				+ "/Type /XObject\n" 
				+ "/Resources <</ProcSet [/PDF /Text /ImageB /ImageC /ImageI] " 
				+ "/XObject << " + ir.name + " " + ir.objectNumber + " 0 R " + mask + ">>"
				+ ">>\n"
				+ "/Length " + s.length() + "\n" + ">>\nstream\n";  
				
			write(header);
			flush();
			// The content is encrypted only when both a cipher and positive compression are
			// present. /Length is the character count, equal to the byte count for this ASCII
			// content.
			if(cipher != null && compression > 0){
				byte[] bb = s.getBytes();
				cipher.init(form.number);
				cipher.crypt(bb, bb);
				writeBytes(bb, 0, bb.length);
			}else
				writeBytes(s.getBytes(), 0, s.length());
			write("endstream\nendobj\n");                
    		return form;
        }else if((fieldType == 1 || fieldType == 12) && border == 1){
			ObjectRef form = newObject();
			String s = "";
			// The fill uses the same RGB that combo boxes use for their border color.
			s = s + "0.496 0.613 0.723 RG\n" + "0.496 0.613 0.723 rg\n" + "0 0 " + width + " " + height + " re\n" + "f\n";
			String s_ = s;
			s = "";
			s = s + objectHeader(form.number) + "";
			form.resetCipherState();
			s = s
				+ "/Matrix [1 0 0 1 0 0]\n" 
				+ "/Subtype /Form\n" 
				+ "/FormType 1\n"
				+ "/BBox [0 0 " + width + " " + height + "]\n"
				+ "/Type /XObject\n" 
				+ "/Resources <</ProcSet [/PDF /Text /ImageB /ImageC /ImageI] " 
				+ ">>\n"
				+ "/Length " + s_.length() + "\n" + ">>\nstream\n";
			write(s);
			flush();
			String scipher = s_;
			if(cipher != null && compression > 0){
					byte[] bb = scipher.getBytes();
					cipher.init(form.number);
					cipher.crypt(bb, bb);
					writeBytes(bb, 0, bb.length);
			}else{
					writeBytes(s_.getBytes(), 0, s_.length());
			}
            write("endstream\nendobj\n");        
            return form;
        }
        
        return null;
    }

}



// file attachment annotation
protected  class FileAttachment{
	
	protected String label, fileName, description, mimeType;
	protected byte[] data;    
	protected URL source;
	protected int loadMode;    
	
	protected int pageNumber = -1;
	protected Rectangle bounds;
	protected ObjectRef fileObject = null;  
	private boolean empty = false;
	public boolean isEmpty(){return empty;}    

	/**
	 * The attachment is marked empty when there is neither data nor a source. The description is
	 * cut at the first newline: "Report\nDraft" keeps "Report".
	 */
	public FileAttachment(String label, int pageIndex, Rectangle bounds, String fileName, 
						String desc, byte[] data, int loadMode, URL source, String mime){
		fileObject = newObject();
		
		this.label = label;
		this.pageNumber = pageIndex;
		this.bounds = bounds;
		this.fileName = fileName;
		this.data = data;
		this.mimeType= mime;
		this.source = source;
		this.loadMode = loadMode;
		
		if(data == null && source == null)
			empty = true;
		
		if(desc != null && desc.length() != 0){
			int idx = 0;
			for(;idx < desc.length() && desc.charAt(idx) != '\n'; idx++); // description ends at the first line break
			this.description = desc.substring(0, idx);
		}else
			desc = "";
	}

	/**
	 * With data, it writes a FileAttachment annotation linked to the file spec, with /Contents
	 * from the description in Java's "UNICODE" encoding (UTF-16 with byte-order mark) and /T only
	 * when a description exists. Because it tests data and then drops it, it must run after
	 * writeSize has loaded source-based data and after writeEmbeddedFile has written it.
	 */
	public void writeAnnotation(int fileObj, int offState, int onState){
		try{
			StringBuffer sb = new StringBuffer();
			sb.append(""+objectHeader(fileObject.number) + "");
			fileObject.resetCipherState();
			String line = "";
			if(data != null && data.length > 0){
				if(description != null && description.length() != 0){
					byte[] desc = description.getBytes("UNICODE");
					if(compression > 0  && cipher != null){
						cipher.init(fileObject.number);
						cipher.crypt(desc, desc);    	    			
						
						String txt = toHex(desc);
						sb.append("/Contents <" + txt + ">\n");
					}else{
					   	String txt = toHex(desc);
						sb.append("/Contents <" + txt + ">\n");
					}
					if(compression > 0  && cipher != null){
						byte[] label = "Attachment".getBytes();
						cipher.init(fileObject.number);
						cipher.crypt(label, label);
						String txt = toHex(label);
						sb.append("/T <" + txt + ">\n");
					}else{
						sb.append("/T (Attachment)\n");
					}
				}
				sb.append("/FS " + fileObj + " 0 R\n" + "/Subtype" + " /FileAttachment\n");
				// The rectangle is written right, bottom, left, top. The Square branch below
				// writes left, bottom, right, top.
				sb.append("/Rect[" + (int)(bounds.getX() + bounds.getWidth()) + " " + (int)(bounds.getY() - bounds.getHeight()) + " " + (int)(bounds.getX()) + " " + (int)(bounds.getY()) + "]\n");
				sb.append("/AP <</D " + offState + " 0 R /N " + onState + " 0 R>>\n");
				
			}else{
				if(description != null && description.length() != 0){
					byte[] desc = description.getBytes("UNICODE");
					if(compression > 0  && cipher != null){
						cipher.init(fileObject.number);
						cipher.crypt(desc, desc);    	    			
						
						String txt = toHex(desc);
						sb.append("/Contents <" + txt + ">\n");
					}else{
						String txt = toHex(desc);
						sb.append("/Contents <" + txt + ">\n");
					}

				}
				// Without data, a Square annotation is written with /F 288: NoView (32) plus
				// ToggleNoView (256).
				sb.append("/Subtype /Square /F 288\n");
				line = ""
					+ "/Rect[" + (int)(bounds.getX()) + " " + (int)(bounds.getY() - bounds.getHeight()) + " " + (int)(bounds.getX() + bounds.getWidth()) + " " + (int)(bounds.getY()) + " ]\n";
			}
			sb.append(line).append(objectTrailer());
			write(sb.toString());
		}catch(UnsupportedEncodingException uee){}
		data  = null;
	}

	/**
	 * /F is the name, either encrypted as hex or escaped as a literal. A name whose ASCII encoding
	 * contains '?' (a non-ASCII character, or a literal '?') also gets /UF in UTF-16BE with an FE
	 * FF mark, and when encrypting, the mark is encrypted along with the text. /EF points at the
	 * embedded file object.
	 */
	public void writeFileSpec(ObjectRef fileSpec, int embEFObj){
		String line = "";
		line = line + "" + objectHeader(fileSpec.number) + "";
		fileSpec.resetCipherState();
		line = line + "/Type /Filespec\n" + "/F ";
		write(line);
		if(compression > 0  && cipher != null){
			byte[] fName = fileName.getBytes();    							
			cipher.init(fileSpec.number);
			cipher.crypt(fName, fName);
			String txt = toHex(fName);
			write("<" + txt + ">");    							
		}else
			write("(" + escape(fileName) +")");
		// file names that are not plain ASCII also get a UTF-16 /UF entry
		try{
			String s = new String(fileName.getBytes("ASCII"));
			if(s.indexOf('?') >= 0){
				write("\n/UF ");
			    byte[] fName = fileName.getBytes("UTF-16BE");
			    byte[] bom = null;
				if(compression > 0  && cipher != null){
					bom = new byte[fName.length+2];
					System.arraycopy(fName, 0, bom, 2, fName.length);					
					bom[0] = (byte)0xfe;
					bom[1] = (byte)0xff;
					cipher.init(fileSpec.number);
					cipher.crypt(bom, bom);
					String txt = toHex(bom);
					write("<" + txt + ">");    							
				}else{
					String txt = toHex(fName);
					write("<FEFF" + txt +">");    							
				}				
			}
		}catch(UnsupportedEncodingException e){}
		line = "";
		line = line + "\n/EF <</F " + embEFObj + " 0 R>>\n";
		line = line + objectTrailer();
		write(line);
	}

	/**
	 * Loads data from resourceCache by the source URL string when none was supplied. loadMode 1
	 * post-processes it. It must run before writeEmbeddedFile and writeAnnotation, which read
	 * data.length.
	 */
	public void writeSize(ObjectRef paramsObject){
		if(data == null && source != null){ // conditional reading
            data = resourceCache.getObject(source.toString());
            if(loadMode == 1){
            	data = processAttachmentData(source.toString(), description, data, resourceCache.debug);
            }
        }
        String line = "";
		line = line + "" + objectHeader(paramsObject.number) + "";
		paramsObject.resetCipherState();
		line = line + "/Size " + data.length + "\n";
		line = line + objectTrailer();        
		write(line);
	}

	/**
	 * Writes data uncompressed. When encrypting, the output goes to a new array so data itself
	 * stays plain.
	 */
	public void writeEmbeddedFile(ObjectRef embeddedFile, int paramsObject){
		String line = "";
		line = line + "" + objectHeader(embeddedFile.number) + "";
		embeddedFile.resetCipherState();
		line = line + "\t/Type /EmbeddedFile\n" + "/Length " + data.length + "\n" + "/Params " + paramsObject + " 0 R\n" + ">>\n" + "stream\n";
		write(line);
		flush();
		if(cipher != null && compression > 0){
			byte[] res = new byte[data.length];
			cipher.init(embeddedFile.number);
			cipher.crypt(data, res);
			writeBytes(res, 0, data.length);
		}else{
			writeBytes(data, 0, data.length);
		}
		write("endstream\nendobj\n");
	}  

	/**
	 * Writes a form XObject with an empty stream and /Length 0. w and h do not appear in the
	 * output.
	 */
	public void writeEmptyForm(ObjectRef formNumber, int w, int h){
		String s = "";
		String header = "";
		header = header + objectHeader(formNumber.number);
		formNumber.resetCipherState();
		header = header + "" + "\n"
			+ "/Subtype /Form\n" + "/FormType 1\n" + "/Type /XObject\n"
			+ "/Resources <</ProcSet [/PDF] >>\n"
			+ "/Length " + s.length() + "\n" + ">>\nstream\n";
		write(header);
		
		flush();
		if(cipher != null && compression > 0){
			byte[] bb = s.getBytes();
			cipher.init(formNumber.number);
			cipher.crypt(bb, bb);
			writeBytes(bb, 0, bb.length);
		}else
			writeBytes(s.getBytes(), 0, s.length());
		write("endstream\nendobj\n");        
	}    

}




/**
 * Allocates its object at construction so outline items and link annotations can reference it by
 * number before it is written.
 */
protected class Destination{
	protected String name = null;
	protected int pageNumber = -1;
	protected int topOffset = -1;
	protected ObjectRef objectRef = null;

	public Destination(String name, int pageNumber, int topOffset){
		objectRef = newObject();
		this.name = name;
		this.pageNumber = pageNumber;
		this.topOffset = topOffset;
	}

	/**
	 * Writes an explicit destination array [page 0 R /FitH top] with no dictionary.
	 * getPageObjectNumber takes the 1-based page number and gives -1 until pages have object
	 * numbers, so this must run after they are assigned.
	 */
	public void writeDestination(){
		objectRef.resetCipherState();
		write(objectRef.number + " 0 obj\n");
		StringBuffer sb = new StringBuffer();
		sb.append("[" + getPageObjectNumber(pageNumber) + " 0 R /FitH ");
		sb.append(topOffset + "]");
		sb.append("\nendobj\n");
		write(sb.toString());
	}

	/**
	 * The name is encoded with the cipher state passed in, which belongs to the object holding the
	 * name tree, and is then followed by a reference to this destination.
	 */
	public void writeNameTreeEntry(int cipherState){
		write("\n\t<");
		write(encodeText(name, cipherState, true));
		write("> ");
		write(objectRef.number + "");
		write(" 0 R ");
	}
}




/**
 * A null name yields /GState0, /GState1 and so on from the static serial. Alphas are 0 to 255, and
 * -1 means unset.
 */
protected class GStateResource{
	protected String name = null;
	protected int strokeAlpha = -1;
	protected int fillAlpha = -1;
	protected ObjectRef objectRef = null;

	public GStateResource(String name, int strokeAlpha, int fillAlpha){
		objectRef = newObject();
		if(name == null)
			this.name = "/GState" + (gStateSerial++);
		else
			this.name = name;
		this.strokeAlpha = strokeAlpha;
		this.fillAlpha = fillAlpha;
	}

	public  String getName(){
		return name;
	}

	public int getObjectNumber(){
		return objectRef.number;
	}

	public int getFillAlpha(){
		return fillAlpha;
	}

	public int getStrokeAlpha(){
		return strokeAlpha;
	}

	public void writeObject(){
		objectRef.resetCipherState();
		write(objectRef.number + " 0 obj\n");
		StringBuffer sb = new StringBuffer();
		// Both /CA and /ca are written from fillAlpha / 255 through formatNumber, so 128 becomes
		// 0.50196.
		sb.append("<< /CA " + formatNumber(fillAlpha / 255f) + "/ca " + formatNumber(fillAlpha / 255f) + ">>");
		sb.append("\nendobj\n");
		write(sb.toString());
	}

}



protected class OutlineItem{

	protected String title = null;
	protected String destName = null;    // symbol name of the destination
	protected int index = -1;
	protected int pageNumber = -1;
	protected int top = -1;
	protected int level = -1;
	protected ObjectRef objectRef = null;
	protected boolean generated = false;
	protected int prevObject = -1;
	protected int nextObject = -1;
	protected OutlineItem parent = null;
	protected List children = null;
	protected PageSource.DictionaryObject imported = null;    // imported dictionary

	/**
	 * A regular entry with a title and an optional named destination, numbered through newObject.
	 */
	public OutlineItem(String name_, String title_, int index_, int pageNumber_, int top_, int level_){
		objectRef = newObject();
		title = title_;
		index = index_;
		pageNumber = pageNumber_;
		top = top_;
		level = level_;
		destName = name_;
	}

	/**
	 * A generated placeholder with an empty title, used to fill missing levels. newNamedObject
	 * starts its cipher state at 0.
	 */
	public OutlineItem(int pageNumber_, int top_, int level_){
		objectRef = newNamedObject("");
		pageNumber = pageNumber_;
		top = top_;
		level = level_;
		title = "";
		generated = true;
	}

	/**
	 * An imported outline dictionary. Its objectNumber is bound to this entry so other imported
	 * entries can point at it.
	 */
	public OutlineItem(PageSource.DictionaryObject dict){
		objectRef = newNamedObject("");
		imported = dict;
		dict.objectNumber = objectRef.number;
	}

	public String toString(){
		String s = "\noutline #" + objectRef.number + (imported == null ? "(generated)" : "(imported)") + "\n";
		if(nextObject > 0)
			s = s + "next: " + nextObject + "\n";
		if(prevObject > 0)
			s = s + "prev: " + prevObject + "\n";
		if(title != null)
			s = s + title + "\n";
		return s;
	}

	// finds or creates the intermediate items above the given level
	public OutlineItem findOrCreateLevel(int level){
		OutlineItem item = null;
		for(int i = 1; i < level; i++){
			OutlineItem found = null;
			Iterator iter = null;

			if(item == null)// root
				iter = outlines.iterator();
			else if(item.children != null)
				iter = item.children.iterator();
			while(iter != null && iter.hasNext()){
				OutlineItem ref = (OutlineItem)iter.next();
				if(ref.level == i)
					found = ref;
			}

			if(found == null){
				found = new OutlineItem(pageNumber, top, i);
				// New items go into the root list as well as under their parent.
				outlines.add(found);
				if(item != null)
					item.addChild(found);
			}
			item = found;
		}
		return item;
	}

	// children are chained through prevObject/nextObject
	public void addChild(OutlineItem item){
		if(children == null)
		   	this.children = new ArrayList();
		else{
			OutlineItem prev = (OutlineItem)children.get(children.size() - 1);
			prev.nextObject = item.objectRef.number;
			item.prevObject = prev.objectRef.number;
		}
		item.parent = this;
		children.add(item);
	}

	/**
	 * Writes children before this entry, so descendants appear in the output first. open must have
	 * at least 6 entries because levels up to 5 are checked.
	 */
	public void writeOutline(int parent_, boolean[] open){
		StringBuffer line = new StringBuffer();
		// An imported entry copies its dictionary, replacing /Parent and dropping /Prev and /Next
		// when this entry has its own links. Name objects are re-encoded with this object's key,
		// and the written flag stops a second write.
		if(imported != null){
			if(imported.written)
				return;// already written
			imported.objectNumber = objectRef.number;
			line.append(objectRef.number + " 0 obj\n");
			objectRef.resetCipherState();

			String s = "<<\n";
			for(Iterator iter = imported.entries.keySet().iterator(); iter.hasNext();){
				Object key = iter.next();
				if("/Parent".equals(key)){
				   	 if (parent != null) {
						 s = s + key.toString() + " " 
								 + parent.objectRef.number + " 0 R\n";
					 } else {
						 s = s + key.toString() + " " 
								 + parent_ + " 0 R\n";
					 }
				 } else if("/Prev".equals(key) && prevObject > 0) {
					 continue;
				 } else if("/Next".equals(key) && nextObject > 0) {
					 continue;
				 } else{
					 Object entry = imported.entries.get(key);
					if(entry instanceof PageSource.NameObject){
						s = s + key.toString() + " <" 
								+ encodeText(((PageSource.NameObject)entry).getValue(), 
								objectRef.number, true) + ">\n";
					}else
						s = s + key.toString() + " " + entry.toString() + "\n";
				}
			}
			if(prevObject > 0)
				s = s + "/Prev " + prevObject + " 0 R\n";
			if(nextObject > 0)
				s = s + "/Next " + nextObject + " 0 R\n";
			line.append(s + ">>");
			line.append("\nendobj\n");
			write(line.toString());
			imported.written = true;
			return;
		}

		line.append(objectHeader(objectRef.number));

		// skip levels that are not open by taking over the first descendant's children
		OutlineItem wanted = this;
		int level2 = wanted.level + 1;

		// While the next level is closed, it descends through first children, up to level 5. With
		// this entry at level 1, open[2] false and open[3] true, the children of the first level-2
		// child become this entry's children.
		for(; level2 < 6 && ! open[level2]; level2++){
			OutlineItem find = wanted;
			if(wanted.children != null){
				find = (OutlineItem)wanted.children.get(0);
				wanted = find;
			}else
				break;
		}
		if(wanted != this){
			this.children = wanted.children;
			if(children != null)
				for(Iterator iter = children.iterator(); iter.hasNext();)
				   ((OutlineItem)iter.next()).parent = this;
		}

		if(children != null){
			int first = -1;
			int last = -1;

			for(Iterator iter = children.iterator(); iter.hasNext();){
				OutlineItem item = (OutlineItem)iter.next();
				item.writeOutline(objectRef.number, open);
				if(first < 0)
					first = item.objectRef.number;
				last = item.objectRef.number;
			}

			// A negative /Count marks the entry closed, with that many direct children.
			line.append("/Count " + ( - children.size()) + "\n");
			line.append("/First " + first + " 0 R\n");
			line.append("/Last " + last + " 0 R\n");
		}

		objectRef.resetCipherState();
		if(prevObject > 0)
			line.append("/Prev " + prevObject + " 0 R\n");
		// A named destination resolves through findDestination and yields -1 if missing. Otherwise
		// an explicit page /FitH array is written.
		if(destName != null){
			int destId = findDestination(destName);
			line.append("/Dest " + destId + "" + " 0 R\n");
		}else{
			line.append("/Dest [" + getPageObjectNumber(pageNumber) + " 0 R /FitH ");
			line.append(top + "]\n");
		}
		line.append("/Parent " + parent_ + " 0 R\n");
		line.append("/Title <");
		write(line.toString());
		// The title is encoded with this object's number as key, between the hex brackets written
		// around it.
		write(encodeText(title, objectRef.number, true));
		write(">\n");

		line = new StringBuffer();
		if(nextObject > 0)
			line.append("/Next " + nextObject + " 0 R\n");
		line.append(objectTrailer());
		write(line.toString());
	}
}

    
protected class PageInfo{

	protected int pageIndex = 0;
	protected int objectNumber = -1;// page object number    
	protected ObjectRef pageObject;
	protected int contentId = -1;
	protected  List contentIds;
	protected  List annotationIds;
	protected  HashMap images = new HashMap();
		
	protected  GraphicState gState;    
	
	protected  PD4PageMark headerMark;
	protected  PD4PageMark footerMark;
	protected  PageInfo previousPage;
	protected  StringBuffer buffer = new StringBuffer();
	protected HashSet imageSet = new HashSet();// of ImageResource
	protected HashSet patternSet = new HashSet();
	protected HashSet attachmentSet = new HashSet();
	protected HashSet fieldSet = null;
	protected Integer pageNumberOverride; // shown instead of the computed page number when set
	private boolean dirty;    


	protected  int imageIndex = 0;
	protected  int formIndex = 0;
	protected  int linkIndex = 0;
	protected  boolean hasContent = false;    
	protected  int width, height;
	protected  int linesPerPage;
	protected  int pageSpacing;
	protected float scale;    

	/**
	 * linesPerPage is (height - top - bottom, at least 1) / scale: height 842 with insets 36 and
	 * 36 at scale 2 gives 385. An unfilled page takes pageCount as its 0-based index, increments
	 * it and registers itself, and more than 500000 pages throws.
	 */
	public PageInfo(int width, int height, int lineHeight, Insets insets, int pageSpacing, float scale, boolean pageFilled) throws Exception{
		this.width = width;
		this.height = height;
		this.pageSpacing = pageSpacing;
		this.scale = scale;    
        	linesPerPage = (int)(Math.max(1, this.height - insets.top - insets.bottom) / this.scale);
		if(!pageFilled){
			contentIds = new ArrayList();
			pageIndex = pageCount++;
			pageNumber = pageCount;
			pages.add(this);
			if(PdfDocument.this.pages.size() > 500000)
			    throw new Exception("Too many pages. Infinite loop?");
    	    	}
	}

	//  finds the real PageInfo and registers the object with it
	public PageInfo(int pageIndex, int objectNumber, boolean anotation){		
		for(Object pageObject: pages){
			if(!( pageObject instanceof PageInfo))
				continue;
			PageInfo page = (PageInfo) pageObject;
			if(page.pageIndex == pageIndex){
				if(page.getContentIds() != null){
					page.addObjectId(objectNumber, anotation);
					images = page.images;
					imageSet = page.imageSet;

					width = page.width;
					height = page.height;    
        	        	    		linesPerPage = page.linesPerPage;    
					previousPage = page;
					break; 
				}
			} 
		} 
	}

	/**
	 * Ids are stored as decimal strings. Annotation ids get their list on first use, while content
	 * ids require the list made by the first constructor.
	 */
	private void addObjectId(int objectNumber, boolean isAnnotation) {
		if (isAnnotation) {
			if (annotationIds == null)
				annotationIds = new ArrayList();
			annotationIds.add(objectNumber + "");
		} else {
			contentIds.add(objectNumber + "");
		} 
	}

	public int getContentId(){
		return contentId;
	}

	public List getContentIds(){    
		return contentIds;
	}

	public List getAnnotationIds(){    
		return annotationIds;
	}

	/**
	 * Writes header/footer drawing as a separate content stream. Nothing is written, and contentId
	 * stays -1, when buildHeaderFooter produced nothing.
	 */
	public void writeContent(int pageWidth, int pageHeight, Insets insets, String imageName){
		StringBuffer head = buildHeaderFooter(headerMark, footerMark, pageWidth, pageHeight, insets, imageName);

		if(head.length() == 0)
			return;

		byte[] res = head.toString().getBytes();
		contentId = writeStream(res, -1);
	}

	public final StringBuffer buildHeaderFooter(PD4PageMark headerMark, PD4PageMark footerMark, int pageWidth, int pageHeight, Insets insets, String docName){
		buffer = new StringBuffer();
		// Draws only when a header or footer mark has no HTML template for this page and the page
		// index has reached getPagesToSkip.
		if ((headerMark != null && headerMark.getHtmlTemplate(pageIndex) == null && headerMark.getPagesToSkip() <= pageIndex) || (footerMark != null && footerMark.getHtmlTemplate(pageIndex) == null && footerMark.getPagesToSkip() <= pageIndex)) {

			for (Object pageObject : pages) {
				if (!(pageObject instanceof PageInfo ))
					continue;
				PageInfo p = (PageInfo) pageObject;
				if (p.pageIndex == pageIndex) {
					// Points currentPage at the registered page with this index before any text is
					// drawn.
					currentPage = p;
					break;
				} 
			} 

			// extra and extra2 are the header and footer area heights, counted only when the mark
			// has a title or page-number template for this page.
			int extra = 0;
			if(headerMark != null && (headerMark.getTitleTemplate(pageIndex + 1) != null || headerMark.getPageNumberTemplate(pageIndex + 1) != null))
				extra = headerMark.getAreaHeight();
			int extra2 = 0;
			if(footerMark != null && (footerMark.getTitleTemplate(pageIndex + 1) != null || footerMark.getPageNumberTemplate(pageIndex + 1) != null))
				extra2 = footerMark.getAreaHeight();   
			int oheight = pageHeight - insets.top - insets.bottom + extra + extra2;

			StringBuffer part = new StringBuffer();
			part.append("q\n");
			// Clips to the content width, from the bottom inset minus the footer area, with a
			// height stretched by both areas. The cm then flips the y axis and moves the origin to
			// the top of the header area: with page height 842, top inset 36 and extra 20, the
			// origin y is 826.
			part.append(insets.left + " " + (insets.bottom - extra2) + " " + (pageWidth - insets.left - insets.right) + " " + (oheight) + " re W n\n");
			part.append("% modifyCTM for Header/Footer\n");
			part.append(1 + " " + 0 + " " + 0 + " " + ( - 1) + " " + insets.left + " " + (pageHeight - insets.top + extra) + " " + "cm\n");
			buffer.append(part.toString());

			inHeaderFooter = true;
			int width = pageWidth - insets.right - insets.left;

			if (headerMark != null && headerMark.getPagesToSkip() <= pageIndex) {
				Font font = headerMark.getFont(pageIndex + 1);
				FallbackFontMetrics fm = resourceCache.getFontMetrics(new String[]{font.getName()}, font.getStyle(), font.getSize(), true, headerMark.getPageNumberTemplate(pageIndex + 1) + headerMark.getTitleTemplate(pageIndex + 1) + docName);
				setFont(fm);
				setColor(headerMark.getColor(), true);
				int margin = 2;
				// The header baseline sits at the font size minus a 2-unit margin, measured
				// downward in the flipped space.
				int y = font.getSize() - margin;
				int leftSpacing = 0;
				String pageNumber_ = headerMark.getPageNumberTemplate(pageIndex + 1);
				if (pageNumber_ != null) {
					int x = 1;
					// ${total} and $[total] become pageCount + initial - 1, and ${page} and
					// $[page] become pageIndex + initial unless pageNumberOverride is set. With 10
					// pages, initial 1 and pageIndex 2, "${page}/${total}" becomes "3/10".
					pageNumber_ = replace(pageNumber_, "${total}", "" + (pageCount + headerMark.getInitialPageNumber() - 1));
					pageNumber_ = (pageNumberOverride == null) 
					? replace(pageNumber_, "${page}", "" + (pageIndex + headerMark.getInitialPageNumber())) 
					: replace(pageNumber_, "${page}", pageNumberOverride.toString());
					
					pageNumber_ = replace(pageNumber_, "$[total]", "" + (pageCount + headerMark.getInitialPageNumber() - 1));
					pageNumber_ = (pageNumberOverride == null) 
					? replace(pageNumber_, "$[page]", "" + (pageIndex + headerMark.getInitialPageNumber())) 
					: replace(pageNumber_, "$[page]", pageNumberOverride.toString());
					// The longest line's width sets alignment: 0 puts x at 1, 1 centers it, and 2
					// right-aligns it with a 2-unit gap. This width also reserves room on both
					// sides for the title.
					leftSpacing = fm.stringWidth(longestLine(pageNumber_));
					switch (headerMark.getPageNumberAlignment()) {
						case 0:
							x = 1;
							break;
						case 1:
							x = width / 2 - leftSpacing / 2;
							break;
						case 2:
							x = width - leftSpacing - 2;
							break;
					} 
					if ((pageNumber_ != null) && (pageNumber_.length() > 0)) {
						// Text is reordered for bidirectional display before writeText, after
						// measuring.
						BidiTransformer t = new BidiTransformer(pageNumber_, textDirection());
						pageNumber_ = t.getReordered();
					} 
					writeText(x, y, pageNumber_, true);
				} 

				String header = headerMark.getTitleTemplate(pageIndex + 1);
				if (header != null) {
					int x = 1;
					setColor(headerMark.getColor(), true);

					header = replace(header, "${total}", "" + (pageCount + headerMark.getInitialPageNumber() - 1));
					header = replace(header, "${title}", docName);
					header = (pageNumberOverride == null) 
					? replace(header, "${page}", "" + (pageIndex + headerMark.getInitialPageNumber())) 
					: replace(header, "${page}", pageNumberOverride.toString());
					
					header = replace(header, "$[total]", "" + (pageCount + headerMark.getInitialPageNumber() - 1));
					header = replace(header, "$[title]", docName);
					header = (pageNumberOverride == null) 
					? replace(header, "$[page]", "" + (pageIndex + headerMark.getInitialPageNumber())) 
					: replace(header, "$[page]", pageNumberOverride.toString());
					int centerSpacing = fm.stringWidth(header);
					
					// A single-line title that is too wide loses its last 4 characters and gains
					// "..." on each pass, a net loss of one character per pass: "Annual Report"
					// becomes "Annual Re..." and then "Annual R...".
					if (header.indexOf("\n") < 0) {
						while ((centerSpacing > width - leftSpacing * 2) && (header.length() >= 4)) {
							header = header.substring(0, header.length() - 4) + "...";
							centerSpacing = fm.stringWidth(header);
						} 
					} 
					switch (headerMark.getTitleAlignment()) {
						case 0:
							x = 1;
							break;
						case 1:
							x = width / 2 - centerSpacing / 2;
							break;
						case 2:
							x = width - centerSpacing - 2;
							break;
					} 
					if ((header != null) && (header.length() > 0)) {
						BidiTransformer t = new BidiTransformer(header, textDirection());
						header = t.getReordered();
					} 
					writeText(x, y, header, true);
				} 
			} 

			if (footerMark != null && footerMark.getPagesToSkip() <= pageIndex) {
				Font font = footerMark.getFont(pageIndex + 1);
				FallbackFontMetrics fm = resourceCache.getFontMetrics(new String[]{font.getName()}, font.getStyle(), font.getSize(), true, footerMark.getPageNumberTemplate(pageIndex + 1) + footerMark.getTitleTemplate(pageIndex + 1) + docName);
				setFont(fm);
				setColor(footerMark.getColor(), true);
				
				// The footer baseline is the content height plus the header area plus the font
				// size, which places it below the content in the flipped space.
				int y = pageHeight - insets.top - insets.bottom + extra + font.getSize();
				int leftSpacing = 0;
				String pageNumber_ = footerMark.getPageNumberTemplate(pageIndex + 1);
				if (pageNumber_ != null) {
					int x = 1;
					
					pageNumber_ = replace(pageNumber_, "${total}", "" + (pageCount + footerMark.getInitialPageNumber() - 1));
					pageNumber_ = (pageNumberOverride == null) 
					? replace(pageNumber_, "${page}", "" + (pageIndex + footerMark.getInitialPageNumber())) 
					: replace(pageNumber_, "${page}", pageNumberOverride.toString());
					
					pageNumber_ = replace(pageNumber_, "$[total]", "" + (pageCount + footerMark.getInitialPageNumber() - 1));
					pageNumber_ = (pageNumberOverride == null) 
					? replace(pageNumber_, "$[page]", "" + (pageIndex + footerMark.getInitialPageNumber())) 
					: replace(pageNumber_, "$[page]", pageNumberOverride.toString());
					leftSpacing = fm.stringWidth(longestLine(pageNumber_));
					switch (footerMark.getPageNumberAlignment()) {
						case 0:
							x = 1;
							break;
						case 1:
							x = width / 2 - leftSpacing / 2;
							break;
						case 2:
							x = width - leftSpacing - 2;
							break;
					} 
					if ((pageNumber_ != null) && (pageNumber_.length() > 0)) {
						BidiTransformer t = new BidiTransformer(pageNumber_, textDirection());
						pageNumber_ = t.getReordered();
					} 
					writeText(x, y, pageNumber_, true);
				} 

				String footer = footerMark.getTitleTemplate(pageIndex + 1);
				if (footer != null) {
					int x = 1;
					setColor(footerMark.getColor(), true);

					footer = replace(footer, "${total}", "" + (pageCount + footerMark.getInitialPageNumber() - 1));
					footer = replace(footer, "${title}", docName);
					footer = (pageNumberOverride == null) 
					? replace(footer, "${page}", "" + (pageIndex + footerMark.getInitialPageNumber())) 
					: replace(footer, "${page}", pageNumberOverride.toString());
					
					footer = replace(footer, "$[total]", "" + (pageCount + footerMark.getInitialPageNumber() - 1));
					footer = replace(footer, "$[title]", docName);
					footer = (pageNumberOverride == null) 
					? replace(footer, "$[page]", "" + (pageIndex + footerMark.getInitialPageNumber())) 
					: replace(footer, "$[page]", pageNumberOverride.toString());
					// The footer's width is taken from its longest line before truncation. The
					// header above measures the whole string.
					int centerSpacing = fm.stringWidth(longestLine(footer));
					
					if (footer.indexOf("\n") < 0) {
						while ((centerSpacing > width - leftSpacing * 2) && (footer.length() >= 4)) {
							footer = footer.substring(0, footer.length() - 4) + "...";
							centerSpacing = fm.stringWidth(footer);
						} 
					} 
					switch (footerMark.getTitleAlignment()) {
						case 0:
							x = 1;
							break;
						case 1:
							x = width / 2 - centerSpacing / 2;
							break;
						case 2:
							x = width - centerSpacing - 2;
							break;
					} 
					if ((footer != null) && (footer.length() > 0)) {
						BidiTransformer t = new BidiTransformer(footer, textDirection());
						footer = t.getReordered();
					} 
					writeText(x, y, footer, true);
				} 
			} 

			// Q restores the clip and transform saved by the q at the start.
			buffer.append("Q\n");    // restore
			inHeaderFooter = false;
		} 
		return buffer;
	}

	/**
	 * StringTokenizer skips empty lines, and a tie keeps the earlier line. Empty text yields "".
	 */
	private String longestLine(String text) {
		String line = new String();
		StringTokenizer st = new StringTokenizer(text, "\n");
		while(st.hasMoreTokens()){
			String l = st.nextToken();
			if (l.length() > line.length())
				line = l;
		} 
		return line;
	}

	public final void setObjectNumber(int objectRef){
		this.objectNumber = objectRef;
	}

	public final void setPageObject(ObjectRef pageObject){
		this.pageObject = pageObject;
	}

	/**
	 * Stores the state in the page's image map under key and makes it the page's current gState.
	 */
	protected final void addGState(String key, GraphicState gs){
		images.put(key, gs);
		gState = gs;
	}

	/**
	 * Adding any image, pattern, field or attachment sets the dirty flag, so callers can tell the
	 * page's resources changed.
	 */
	public final void addImage(ImageResource im){
        imageSet.add(im);
		setDirty(true);
    }


	public final void addPattern(TilingPattern pt){
		patternSet.add(pt);
		setDirty(true);
	}

	/**
	 * The field set is created on first use, unlike the other resource sets.
	 */
	public final void addField(FormField ff){
		if(fieldSet == null)
			 fieldSet = new HashSet();
		fieldSet.add(ff);
		setDirty(true);
	}

	public final void addAttachment(FileAttachment fa){
		attachmentSet.add(fa);
		setDirty(true);
	}

	public  void setDirty(boolean dirty){
		this.dirty = dirty;
	}
	public  boolean isDirty(){
		return dirty;
	}    

}// PageInfo class
    

} // PdfDocument class
