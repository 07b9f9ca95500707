/*
 * Converts HTML read from readers or URLs into PDF, RTF, PNG or TIFF output, keeping layout and
 * output options in instance fields that the render methods read. Each public render overload
 * checks its arguments, stores its source in htmlReader, htmlReaders or urls together with
 * outputStream, and calls renderDocument. renderDocument sends RTF and image formats to renderRtf
 * or renderImages. Otherwise it parses each source into a Document, lays it out and paginates it
 * through a PD4Device, then revisits every page to paint backgrounds, HTML headers and footers,
 * inline headers, footers and footnotes, and watermarks. Setters append a line to callParams,
 * which is handed to the device. After each render, resetRenderState clears the per-call inputs,
 * while page size, insets, page marks, added styles and the resource cache carry over to the next
 * call.
 */
package org.wellarel.pd4ml;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.wellarel.cache.CookieManager;
import org.wellarel.cache.ResourceCache;
import org.wellarel.font.FontUtil;
import org.wellarel.html.doc.Document;
import org.wellarel.html.doc.PD4MLHtmlParser;
import org.wellarel.html.doc.PageHeaderElement;
import org.wellarel.html.doc.view.FootnoteElement;
import org.wellarel.html.doc.view.ImageLoader;
import org.wellarel.html.util.Bounds;
import org.wellarel.html.util.ProgressMeter;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.PageImageRenderer;
import org.wellarel.pd4ml.pdf.RtfGraphics;
import org.wellarel.pd4ml.pdf.StringUtil;
import org.wellarel.pd4ml.pdf.TiffRenderer;
import org.wellarel.pd4ml.pdf.parser.PageSource;

/**
 * <p>
 * Document conversion utility.
 * </p>
 * 
 */
public class PD4ML extends PD4Constants {

	/**
	 * Fallback encoding name.
	 */
	public static final String ISO8859_1 = "ISO8859_1";

	/**
	 * The system property name that defines the default file encoding, used
	 * when no document encoding is known.
	 */
	public static final String FILE_ENCODING = "file.encoding";

	/**
	 * Base of the string returned by getVersion, which appends edition suffixes to it.
	 */
	private static String versionNumber = "385fx4";

	/**
	 * Single-document source. While it is set, the page loop in renderDocument runs for one
	 * document and leaves through the break at its end. Each parser-building method checks it
	 * before htmlReaders and urls.
	 */
	private Reader htmlReader;

	/**
	 * Multi-document source set by render(StringReader[], ...). Each element is parsed into its
	 * own Document, and every document after the first starts on a new page.
	 */
	private Reader htmlReaders[];

	/**
	 * Destination of the generated bytes. It is handed to PD4Device, RtfGraphics or the image
	 * renderers, and is set back to null after every render.
	 */
	private OutputStream outputStream;

	/**
	 * Base URL that reader-based parsers use to resolve relative references. URL renders set it to
	 * the source URL. The URL-array render leaves it unset, because the URL parsers take no
	 * separate base.
	 */
	private URL documentBase;

	/**
	 * URL sources. A single-URL render wraps its URL in a one-element array, so the page loop
	 * handles one URL and many URLs the same way.
	 */
	private URL urls[];

	/**
	 * Static, so it is shared by every instance in the class loader. Only the first constructor
	 * that finds the pd4ml.config.file system property creates and initializes it.
	 */
	private static PD4ConfigHandler configHandler;

	/**
	 * Page size in points, defaulting to the A4 constant. setPageSize and setPageSizeMM replace it
	 * only after the insets and the header and footer heights still leave a positive content area.
	 */
	private Dimension pageSize = A4;

	/**
	 * Margins in points, in java.awt.Insets order (top, left, bottom, right): 25 top, 50 left, 25
	 * bottom, 25 right.
	 */
	private Insets pageInsets = new Insets(25, 50, 25, 25);

	/**
	 * Width in HTML pixels of the virtual canvas that documents are laid out on. Printable page
	 * width divided by this value is the HTML-to-point scale. For example, a 595 pt page with the
	 * default 50 and 25 pt side insets gives 520 / 640 = 0.8125.
	 */
	private int htmlWidth = 640;

	/**
	 * If <code>true</code>, the HTML width is set to the measured content
	 * width (applies to single-document conversions only).
	 */
	public boolean adjustHtmlWidth = false;

	/**
	 * If <code>true</code>, the HTML width is recomputed so that the document
	 * fits the page height.
	 */
	public boolean fitPageVertically = false;

	/**
	 * When true, renderDocument passes the device scale factor to each document parser instead of
	 * -1.
	 */
	private boolean physicalUnitDimensionsProtected = false;

	/**
	 * Forwarded to PD4Device.interpolateImages during the PDF render.
	 */
	private boolean interpolateImages = false;

	/**
	 * Forwarded to the main device and to the table-of-contents device. After content generation,
	 * renderDocument sets the main device back to true before painting headers and footers.
	 */
	private boolean imageSplit = true;

	/**
	 * Explicit author. When it is null, each document's "author" meta value is used instead.
	 */
	private String authorName = null;

	/**
	 * Explicit title. It takes precedence over the document's own title in metadata, headers and
	 * footers, and is cleared after each render.
	 */
	private String documentTitle = null;

	/**
	 * Header configuration. A negative area height makes renderDocument measure the height from
	 * the HTML template before pagination.
	 */
	private PD4PageMark headerMark = null;

	/**
	 * Footer configuration. It is handled the same way as headerMark and fills the bottom of the
	 * content area.
	 */
	private PD4PageMark footerMark = null;

	/**
	 * Password passed to PD4Device.setPassword. setPermissions turns a blank string into null.
	 */
	private String permissionsPassword = null;

	/**
	 * Encryption flag passed to PD4Device.setPassword together with the password and permission
	 * bits.
	 */
	private boolean encryptionFlag = true;

	/**
	 * Permission bits passed to PD4Device.setPassword, unless PDF/A output is active.
	 */
	private int permissions = 0;

	/**
	 * Copied onto every Document before layout. Both table-break setters turn it on and also
	 * register a page-break style for tables and rows.
	 */
	private boolean enableTableBreaks = false;

	/**
	 * Placeholder values for documents and headers. The first map passed to setDynamicParams is
	 * stored by reference, so later putAll calls and the title, page and total entries written
	 * while headers and footers are measured all go into that same map.
	 */
	private Map dynamicParams = null;

	/**
	 * JavaScript document actions keyed by event name, added to the device before any page is
	 * painted.
	 */
	private Map actionHandlers = null;

	/**
	 * Directory of TrueType fonts. When it is non-null, documents are split by script groups
	 * before layout, and the device embeds fonts from this path.
	 */
	private String ttfPath;

	/**
	 * Passed to PD4Device.setEmbedTTFs once per document during the PDF render.
	 */
	private boolean embedTtfs;

	/**
	 * File name of the default regular TrueType font. It is passed to every parser that
	 * renderDocument and its helpers create.
	 */
	private String defaultTtfRegular;

	/**
	 * File name of the default bold TrueType font, passed to every parser along with the regular
	 * one.
	 */
	private String defaultTtfBold;

	/**
	 * File name of the default italic TrueType font, passed to every parser along with the regular
	 * one.
	 */
	private String defaultTtfItalic;

	/**
	 * Copied to each Document only when PDF/A output is off. The RTF path copies it
	 * unconditionally.
	 */
	private boolean generateForms = false;

	/**
	 * Font name for form fields, copied to every Document that is built.
	 */
	private String formFont;

	// history of user's call parameters
	private StringBuffer callParams = new StringBuffer();

	/**
	 * If <code>true</code> some additional log messages will be printed to the
	 * application output.
	 */
	public boolean debug = false;

	/**
	 * Passed to each parser's setProfile before the document is built.
	 */
	private boolean profile = false;

	/**
	 * Charset used to decode sources. It is taken from an InputStreamReader, an explicit override,
	 * or the file.encoding system property when still null at render time.
	 */
	private String documentEncoding;

	/**
	 * Set by generateOutlines(true). This setter never clears it.
	 */
	private boolean bookmarksFromHeadings = false;

	/**
	 * Set by generateOutlines(false). It can be on together with the headings flag.
	 */
	private boolean bookmarksFromAnchors = false;

	/**
	 * Public flag copied to every Document in the PDF and RTF paths.
	 */
	public boolean disableHyperlinks = false;

	/**
	 * Set whenever an explicit encoding is chosen. resetRenderState does not clear it, so it stays
	 * in force for later renders on the same instance.
	 */
	private boolean ignoreCharset = false;

	/**
	 * Forty slots filled from the front. A null entry marks the first free slot, and
	 * resetAddedStyles stops at the first null, so styles must stay packed without gaps.
	 */
	PD4MLHtmlParser.AdditionalStyle[] additionalStyles = new PD4MLHtmlParser.AdditionalStyle[40];

	/**
	 * Session ID given to every parser, for use when resources are requested.
	 */
	private String sessionId;

	/**
	 * Created once per instance and shared by all its parsers. Cookies added by setCookie
	 * therefore stay across renders.
	 */
	private CookieManager cookieManager;

	/**
	 * Servlet context handed to every parser; set by useServletContext.
	 */
	private ServletContext servletContext;

	/**
	 * Set only by the "CALLEDFROMTAGLIB{}" marker passed to addStyle, and cleared after each
	 * render.
	 */
	private boolean calledFromTagLib = false;

	/**
	 * Column count for the device, at least 1. When it is above 1, headers and footers picked for
	 * a page are reused by that page's later column passes.
	 */
	private int multicolumnCount = 1;

	/**
	 * Column gap in points, converted from millimeters by generateMulticolumn when asked.
	 */
	private int multicolumnGap = 0;

	/**
	 * Enabled through a system property in the constructor or a dynamic parameter, and copied to
	 * each Document.
	 */
	private boolean legacyRtl;

	/**
	 * Properties collected by setDynamicParams from recognized pd4ml.* keys. They go to every
	 * parser and device, and are dropped after each render.
	 */
	private Properties renderProperties;

	/**
	 * Page selection string read by isPageInRange. It is cleared after each render.
	 */
	private String pageRange;

	/**
	 * Page count of the last PDF render, reported by getLastRenderInfo.
	 */
	private int totalPages;

	/**
	 * Height of the last laid-out document in HTML units, including the offsets of earlier
	 * documents.
	 */
	private int documentHeightPx;

	/**
	 * Required content width measured on the last document, reported as pd4ml.right.edge.px.
	 */
	private int rightEdgePx;

	/**
	 * Set by the pd4ml.print.dialog.popup dynamic parameter. It makes the device open a print
	 * dialog action.
	 */
	private boolean printDialogPopup;

	/**
	 * Messages collected while rendering. renderDocument creates a new list on each call, so it
	 * stays null until the first render.
	 */
	private Vector pdfaMessages;

	// PDF/A output flag (never enabled in this build)
	private boolean pdfaOutput = false;

	// DMS license flag
	private static boolean dmsLicensed = false;

	/**
	 * Selects the output path. "rtf" and "rtfwmf" go to renderRtf; "png8", "png24", "tiff" and
	 * "tiffcomp" go to renderImages; any other value goes to the PDF path. It persists across
	 * renders.
	 */
	private String outputFormatName = "pdf";

	// resource cache reused between calls
	private ResourceCache resourceCache = null;

	/**
	 * Maps a 0-based page index to the page number shown on that page, filled when the device
	 * reports an overridden number. renderDocument recreates it on every call.
	 */
	private HashMap pageNumberOverrides;

	/**
	 * Records that setPermissions was called, so a PDF/A render can report that the permissions
	 * were ignored.
	 */
	private boolean permissionsSet;

	/**
	 * Copied to every Document. It is enabled by the value "document" of
	 * pd4ml.absolute.address.space, given as a system property or a dynamic parameter.
	 */
	private boolean legacyAbsoluteAddressSpace = false;

	/**
	 * HTTP request handed to each resource cache. It is cleared after every render, so
	 * useHttpRequest must be called before each one.
	 */
	private HttpServletRequest httpRequest;

	/**
	 * HTTP response handed to each resource cache together with the request, and cleared after
	 * every render in the same way.
	 */
	private HttpServletResponse httpResponse;

	/**
	 * First displayed page number. It is not reset between renders, and renderRtf may raise it
	 * from the page marks.
	 */
	private int initialPageNumber = 1;

	/**
	 * Image output width. A negative value means "use htmlWidth"; buildLayoutDocument stores the
	 * value it derives, and later renders keep it.
	 */
	private int imageWidth = -1;

	/**
	 * Image output height. A negative value means "derive from the page geometry";
	 * buildLayoutDocument stores the value it derives, and later renders keep it.
	 */
	private int imageHeight = -1;

	/**
	 * PDF to merge, given as a stream. When both it and mergeReader are set, the stream is used.
	 */
	private InputStream mergeStream;

	/**
	 * PDF to merge, given as a reader. It is used only when mergeStream is null.
	 */
	private Reader mergeReader;

	/**
	 * First page of the merged PDF to copy, passed unchanged to PD4Device.addPages.
	 */
	private int mergeStartPage;

	/**
	 * Last page of the merged PDF to copy, passed unchanged to PD4Device.addPages.
	 */
	private int mergeEndPage;

	/**
	 * Passed to PD4Device.addPages to choose where the merged pages go relative to the generated
	 * ones.
	 */
	private boolean mergeAppend;

	/**
	 * Listener for progress reports, cleared after each render. A ProgressMeter is built from it
	 * only when at least one source is present.
	 */
	private PD4ProgressListener progressListener;

	/**
	 * Per-render meter created in renderDocument. Every parser receives it, and it is updated at
	 * fixed percentages during layout and painting.
	 */
	private ProgressMeter progressMeter;

	/**
	 * Result of StringUtil.isEnabled. It only adds an "(eval)" marker to the debug version banner.
	 */
	public static final boolean isDemoMode() {
		return StringUtil.isEnabled();
	}

	/**
	 * The comparison is between two equal constants, so this returns true.
	 */
	public static final boolean isPro() {
		// return true if it is Pro version
		return 0 == 0;
	}

	public static String getVersion() {
		// For example, with dmsLicensed false this returns versionNumber followed by " Pro".
		return versionNumber + (isPro() ? " Pro" : "")
				+ (dmsLicensed ? " DMS" : "");
	}

	/**
	 * Creates the PD4ML processor.
	 */
	public PD4ML() {
		// Steps in order: an optional configuration handler, environment details written to
		// callParams, legacy switches read from system properties, a new cookie manager, and an
		// optional legacy body style. The config block catches every Throwable, so a bad handler
		// class or config file never stops construction.
		try {
			String config = System.getProperty("pd4ml.config.file");
			// The configHandler null check means only the first instance loads the handler; later
			// instances reuse the static one.
			if (config != null && configHandler == null) {
				String className = System
						.getProperty("pd4ml.config.handler.class");
				if (className != null) {
					Object theObj = null;
					Class ourClass;
					try {
						// Lookup tries Class.forName first, then the thread context class loader,
						// then the loader of ResourceCache. A ClassNotFoundException from the last
						// loader falls through to the outer catch.
						ourClass = Class.forName(className);
					} catch (ClassNotFoundException e1) {
						try {
							ourClass = Thread.currentThread()
									.getContextClassLoader().loadClass(
											className);
						} catch (ClassNotFoundException e2) {
							ourClass = ResourceCache.class.getClassLoader()
									.loadClass(className);
						}
					}
					if (ourClass != null) {
						configHandler = (PD4ConfigHandler) ourClass
								.newInstance();
					}
				} else
					configHandler = new PD4ConfigHandler();
				if (configHandler != null) {
					configHandler.init(this, config);
				}
			}
			// Handlers marked applyAtRender are applied in renderDocument instead. These applied
			// here are bracketed in callParams so their settings can be told apart from direct
			// calls.
			if (configHandler != null && configHandler.applyAtRender == false) {
				callParams.append("% extra config begin\n");
				configHandler.apply(this);
				callParams.append("% extra config end\n");
			}
		} catch (Throwable ex) {
			// ignored
		}
		// A new instance starts without a cache. The first render's parser creates one, which is
		// then kept for later renders.
		resourceCache = null;

		// Environment details at the head of callParams are handed to the device on every PDF
		// render.
		callParams
				.append("% PD4ML version: " + getVersion() + "\n");
		callParams.append("% JDK version: "
				+ System.getProperty("java.version") + "\n");
		callParams.append("% OS version: " + System.getProperty("os.name")
				+ " ");
		callParams.append(System.getProperty("os.version") + "\n");
		try {
			callParams.append("% File encoding: "
					+ System.getProperty(FILE_ENCODING) + "\n");
		} catch (Throwable err) {
		}
		try {
			String makeLegacy = System
					.getProperty("pd4ml.absolute.address.space");
			// Only the value "document", in any case, enables the legacy address space. Any other
			// value leaves the default.
			if ("document".equalsIgnoreCase(makeLegacy))
				legacyAbsoluteAddressSpace = true;

		} catch (Throwable err) {
		}
		try {
			String enable = System.getProperty("pd4ml.legacy.rtl.mode");
			if ("true".equalsIgnoreCase(enable))
				legacyRtl = true;

		} catch (Throwable err) {
		}
		// Created after the config handler has run, and kept for the life of the instance.
		cookieManager = new CookieManager();
		try {
			String enable = System.getProperty("pd4ml.legacy.body.margin",
					"false");
			// With this property set to "true", a body margin/padding rule takes the first free
			// style slot, before any style the caller adds.
			if ("true".equalsIgnoreCase(enable))
				addStyle("BODY { margin: 0; padding: 8 }", false);
		} catch (Throwable err) {
		}
	}

	/**
	 * Enqueues an external PDF document for merge into the resultant PDF. The
	 * merge actually occurs during render.
	 * 
	 * @param inStream
	 *            PDF input stream.
	 * @param startPage
	 *            first page to include
	 * @param endPage
	 *            last page to include
	 * @param afterDocument
	 *            merge position flag
	 */
	public void merge(InputStream inStream, int startPage, int endPage,
			boolean afterDocument) {
		if (debug && !isPro())
			System.err
					.println("WARNING: merge() takes no effect in non-Pro PD4ML versions");
		// Only one merge is pending at a time: a later call replaces the stored page range and
		// position. A stream stored here is picked over a reader stored by the other overload.
		mergeStream = inStream;
		mergeStartPage = startPage;
		mergeEndPage = endPage;
		mergeAppend = afterDocument;
	}

	/**
	 * Enqueues an external PDF document for merge into the resultant PDF. The
	 * merge actually occurs during render.
	 * 
	 * @param inStream
	 *            Reader for PDF.
	 * @param startPage
	 *            first page to include
	 * @param endPage
	 *            last page to include
	 * @param afterDocument
	 *            merge position flag
	 */
	public void merge(Reader inStream, int startPage, int endPage,
			boolean afterDocument) {
		if (debug && !isPro())
			System.err
					.println("WARNING: merge() takes no effect in non-Pro PD4ML versions");
		// The reader goes into its own field. renderDocument uses it only when no merge stream is
		// pending.
		mergeReader = inStream;
		mergeStartPage = startPage;
		mergeEndPage = endPage;
		mergeAppend = afterDocument;
	}

	/**
	 * Transforms content represented by input stream reader, to PDF.
	 * 
	 * @param inputStreamReader
	 *            InputStreamReader to read HTML content from.
	 * @param outputStream
	 *            OutputStream to write PDF to.
	 * 
	 * @throws InvalidParameterException
	 *             if either of arguments is <code>null</code>
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public void render(InputStreamReader inputStreamReader,
			OutputStream outputStream) throws InvalidParameterException,
			IOException {

		// check universal parameters
		if (inputStreamReader == null) {
			throw new InvalidParameterException("input stream reader is null");
		}
		if (outputStream == null) {
			throw new InvalidParameterException("output stream is null");
		}
		// The encoding reported by the reader replaces any earlier override, so the parser decodes
		// with the reader's own charset.
		htmlReader = inputStreamReader;
		this.outputStream = outputStream;
		documentEncoding = inputStreamReader.getEncoding();

		renderDocument();
	}

	/**
	 * Transforms content represented by string reader, to PDF.
	 * 
	 * @param stringReader
	 *            StringReader to read HTML content from.
	 * @param outputStream
	 *            OutputStream to write PDF to.
	 * 
	 * @throws InvalidParameterException
	 *             if either of arguments is <code>null</code>
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public void render(StringReader stringReader, OutputStream outputStream)
			throws InvalidParameterException, IOException {

		// check universal parameters
		if (stringReader == null) {
			throw new InvalidParameterException("input stream reader is null");
		}
		if (outputStream == null) {
			throw new InvalidParameterException("output stream is null");
		}
		// No encoding is taken here. When documentEncoding is still null, renderDocument falls
		// back to file.encoding.
		htmlReader = stringReader;
		this.outputStream = outputStream;

		renderDocument();
	}

	/**
	 * Transforms content represented by input stream reader, to PDF.
	 * 
	 * @param inputStreamReader
	 *            InputStreamReader to read HTML content from.
	 * @param outputStream
	 *            OutputStream to write PDF to.
	 * @param documentBase
	 *            base URL of the document; must not be <code>null</code>
	 * 
	 * @throws InvalidParameterException
	 *             if the document base is <code>null</code>
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public void render(InputStreamReader inputStreamReader,
			OutputStream outputStream, URL documentBase)
			throws InvalidParameterException, IOException {

		// check parameters
		if (documentBase == null) {
			throw new InvalidParameterException(
					"document base is null. use another render() method");
		}

		// Stores the base first, so the delegated render passes it to the parser for resolving
		// relative links.
		this.documentBase = documentBase;
		documentEncoding = inputStreamReader.getEncoding();
		render(inputStreamReader, outputStream);
	}

	/**
	 * Transforms content represented by string reader, to PDF.
	 * 
	 * @param stringReader
	 *            StringReader to read HTML content from.
	 * @param outputStream
	 *            OutputStream to write PDF to.
	 * @param documentBase
	 *            base URL of the document; must not be <code>null</code>
	 * @param encoding
	 *            document encoding, or "default" for the platform file
	 *            encoding.
	 * 
	 * @throws InvalidParameterException
	 *             if the document base is <code>null</code>
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public void render(StringReader stringReader, OutputStream outputStream,
			URL documentBase, String encoding) throws InvalidParameterException,
			IOException {

		// "default" in any case picks the platform file.encoding, with ISO8859_1 as fallback, and
		// leaves charset declarations in the document active. Any other value, null included, is
		// stored as given and makes the parser ignore document charsets. A null value is later
		// replaced by the file.encoding fallback in renderDocument.
		if ("default".equalsIgnoreCase(encoding) == true) {
			try {
				documentEncoding = System.getProperty(FILE_ENCODING, ISO8859_1);
			} catch (Throwable thr) {
				documentEncoding = ISO8859_1;
			}
		} else {
			documentEncoding = encoding;
			ignoreCharset = true;
		}

		render(stringReader, outputStream, documentBase);

	}

	/**
	 * Transforms content represented by string reader, to PDF.
	 * 
	 * @param stringReader
	 *            StringReader to read HTML content from.
	 * @param outputStream
	 *            OutputStream to write PDF to.
	 * @param documentBase
	 *            base URL of the document; must not be <code>null</code>
	 * 
	 * @throws InvalidParameterException
	 *             if the document base is <code>null</code>
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public void render(StringReader stringReader, OutputStream outputStream,
			URL documentBase) throws InvalidParameterException, IOException {

		// check parameters
		if (documentBase == null) {
			throw new InvalidParameterException(
					"document base is null. use another render() method");
		}

		// Base stored before delegating, as in the InputStreamReader overload.
		this.documentBase = documentBase;

		render(stringReader, outputStream);
	}

	/**
	 * Transforms content represented by an array of readers, to PDF.
	 * 
	 * @param readers
	 *            StringReaders to read HTML content from.
	 * @param outputStream
	 *            OutputStream to write PDF to.
	 * @param base
	 *            base URL of the HTML content.
	 * 
	 * @throws InvalidParameterException
	 *             if an argument is <code>null</code> or the array is empty
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public void render(StringReader[] readers, OutputStream outputStream,
			URL base) throws InvalidParameterException, IOException {
		if (readers == null) {
			throw new InvalidParameterException(
					"input stream reader array is null");
		}

		if (readers.length < 1) {
			throw new InvalidParameterException(
					"input stream reader array is empty");
		}

		if (outputStream == null) {
			throw new InvalidParameterException("output stream is null");
		}

		// Unlike the single-reader overloads, a null base is accepted here and passed to each
		// parser as is.
		documentBase = base;
		htmlReaders = readers;
		this.outputStream = outputStream;
		renderDocument();
	}

	/**
	 * Converts document from given URL to PDF and writes this PDF into provided
	 * <code>OutputStream</code>.
	 * 
	 * @param url
	 *            a <code>String</code> from which URL to read HTML.
	 * @param outputStream
	 *            <code>OutputStream</code> to write PDF to.
	 * 
	 * @throws MalformedURLException
	 * @throws InvalidParameterException
	 * @throws IOException
	 */
	public void render(String url, OutputStream outputStream)
			throws MalformedURLException, InvalidParameterException,
			IOException {
		// An invalid string throws MalformedURLException from the URL constructor before any state
		// is changed.
		render(new URL(url), outputStream);
	}

	/**
	 * Converts document from given URL to PDF and writes this PDF into provided
	 * <code>OutputStream</code>.
	 * 
	 * @param url
	 *            a <code>java.net.URL</code> from which URL to read HTML.
	 * @param outputStream
	 *            <code>OutputStream</code> to write PDF to.
	 * 
	 * @throws InvalidParameterException
	 * @throws IOException
	 */
	public void render(URL url, OutputStream outputStream)
			throws InvalidParameterException, IOException {
		if (url == null)
			throw new InvalidParameterException("URL is null");
		if (outputStream == null)
			throw new InvalidParameterException("output stream is null");
		callParams.append("% call with URL\n");
		// The single URL becomes a one-element array so the page loop treats it like the array
		// case. The URL is also kept as the document base.
		urls = new URL[1];
		urls[0] = url;
		documentBase = url;
		this.outputStream = outputStream;
		renderDocument();
	}

	/**
	 * Sequentially converts every document from given URLs to PDF and writes
	 * this PDF into provided <code>OutputStream</code>. Every new document
	 * starts on a new page.
	 * 
	 * @param urls
	 *            array of <code>java.net.URL</code>-s.
	 * @param outputStream
	 *            <code>OutputStream</code> to write PDF to.
	 * 
	 * @throws InvalidParameterException
	 * @throws IOException
	 */
	public void render(URL[] urls, OutputStream outputStream)
			throws InvalidParameterException, IOException {
		if (urls == null || urls.length == 0)
			throw new InvalidParameterException("array of URLs is null or empty");
		if (outputStream == null)
			throw new InvalidParameterException("output stream is null");
		// Null entries are rejected before any state changes, so a failed call leaves the previous
		// configuration intact.
		for (int i = 0; i < urls.length; i++)
			if (urls[i] == null) {
				throw new InvalidParameterException(
						"array of URLs contains a null value (index=" + i
								+ ")");
			}

		callParams.append("% call with URL[]\n");
		this.urls = urls;
		this.outputStream = outputStream;
		renderDocument();
	}

	/**
	 * Enables debug output.
	 */
	public void enableDebugInfo() {
		debug = true;
	}

	/**
	 * Instructs the converter to use TTF (TrueType) fonts.
	 * 
	 * @param fontResourcesPath
	 *            the path to the TTF font resources.
	 * @param embeddingMode
	 *            if <code>true</code>, fonts are embedded into the output.
	 * @throws FileNotFoundException
	 */
	public void useTTF(String fontResourcesPath, boolean embeddingMode)
			throws FileNotFoundException {
		if (debug && !isPro())
			System.err
					.println("WARNING: useTTF() takes no effect in non-Pro PD4ML versions");
		// Only the path is logged, not the embedding flag.
		callParams.append("% ttf: " + fontResourcesPath + "\n");
		this.ttfPath = fontResourcesPath;
		this.embedTtfs = embeddingMode;
	}

	/**
	 * Enables PDF form generation.
	 * 
	 * @param enable
	 *            generate form elements
	 * @param formfont
	 *            font for form elements
	 */
	public void generatePdfForms(boolean enable, String formfont) {
		callParams.append("% pdfforms: " + enable + ", " + formfont + "\n");
		if (debug && !isPro())
			System.err
					.println("WARNING: generatePdfForms() takes no effect in non-Pro PD4ML versions");
		this.generateForms = enable;
		this.formFont = formfont;
	}

	/**
	 * @param parts
	 *            number of columns (at least 1)
	 * @param gap
	 *            gap between columns
	 * @param inMM
	 *            gap given in millimeters (true) vs points (false)
	 */
	public void generateMulticolumn(int parts, int gap, boolean inMM) {
		callParams.append("% multicolumn: " + parts + ", " + gap + (inMM ? "mm" : "pt") + "\n" );
		if (debug && !isPro())
			System.err
					.println("WARNING: generateMulticolumn() takes no effect in non-Pro PD4ML versions");
		// A part count below 1 is raised to 1. A gap in millimeters is converted with translate,
		// so 5 mm gives (int) (14.175 + 0.5) = 14 pt. Both values return to 1 and 0 after each
		// render.
		multicolumnCount = Math.max(1, parts);
		if (inMM) {
			multicolumnGap = translate(gap);
		} else {
			multicolumnGap = gap;
		}
	}

	/**
	 * Sets the hosting servlet context.
	 * 
	 * @param context
	 */
	public void useServletContext(ServletContext context) {
		callParams.append("% useServletContext\n");
		servletContext = context;
	}

	/**
	 * Sets the HTTP request and response used while loading document
	 * resources.
	 * 
	 * @param httpRequest
	 */
	public void useHttpRequest(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) {

		// Not logged. Both values reach each resource cache through setHttpRequest and are cleared
		// after the render.
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
	}

	/**
	 * Sets TTF fonts to be used as default.
	 * 
	 * @param regular
	 *            file name for plain text
	 * @param bold
	 *            file name for bold text
	 * @param italic
	 *            file name for italics
	 * 
	 * @see #useTTF(String, boolean)
	 */
	public void setDefaultTTFs(String regular, String bold, String italic) {
		if (debug && !isPro())
			System.err
					.println("WARNING: setDefaultTTFs() takes no effect in non-Pro PD4ML versions");
		// The three names are logged joined by slashes before being stored.
		callParams.append("% defTTF: " + regular + "/" + bold + "/" + italic
				+ "\n");
		defaultTtfItalic = italic;
		defaultTtfBold = bold;
		defaultTtfRegular = regular;
	}

	/**
	 * Only recorded in the call parameter log.
	 * 
	 * @param hints
	 *            option value
	 */
	public void enableRenderingPatch(boolean hints) {
		// Only logged; no field is changed.
		callParams.append("% patch: " + hints + "\n");
	}

	/**
	 * Only recorded in the call parameter log.
	 * 
	 * @param hints
	 *            option value
	 */
	public void useAdobeFontMetrics(boolean hints) {
		callParams.append("% metrics: " + hints + "\n");
	}

	/**
	 * Controls how outlines (bookmarks) are built: from headings when
	 * <code>true</code>, from anchors otherwise.
	 * 
	 * @param hints
	 *            <code>true</code> for headings, <code>false</code> for anchors
	 */
	public void generateOutlines(boolean hints) {
		callParams.append("% outlines: " + hints + "\n");
		// Each branch sets only its own flag and neither clears the other, so calling with true
		// and then with false leaves both bookmark sources on.
		if (hints) {
			bookmarksFromHeadings = true;
		} else {
			bookmarksFromAnchors = true;
		}
	}

	/**
	 * Sets the session ID used for resource requests.
	 * 
	 * @param sessionId
	 *            session ID string
	 */
	public void setSessionID(String sessionId) {
		callParams.append("% sessionID: " + sessionId + "\n");
		// The ID is logged and then passed to every parser for resource requests.
		this.sessionId = sessionId;
	}

	/**
	 * Overrides the document encoding; charset declarations in the document
	 * are then ignored.
	 * 
	 * @param enc
	 *            encoding name
	 */
	public void overrideDocumentEncoding(String enc) {
		callParams.append("% override encoding: " + enc + "\n");
		// A later render(InputStreamReader, ...) replaces this value with the reader's encoding,
		// but the ignore-charset switch stays on.
		documentEncoding = enc;
		ignoreCharset = true;
	}

	/**
	 * If called, all hyperlinks will be ignored.
	 */
	public void disableHyperlinks() {
		callParams.append("% disable hyperlinks\n");
		disableHyperlinks = true;
	}

	/**
	 * Enables or disables splitting of images between pages.
	 * 
	 * @param imgSplit
	 *            enable/disable image splitting
	 */
	public void enableImgSplit(boolean imgSplit) {
		callParams.append("% image split: " + imgSplit + "\n");
		this.imageSplit = imgSplit;
	}

	/**
	 * Enables table breaks; when enabled, the "page-break-inside: avoid" rule
	 * is added for tables and rows.
	 * 
	 * @param tableBreaks
	 *            enable/disable table breaks.
	 */
	public void enableTableBreaks(boolean tableBreaks) {
		callParams.append("% table breaks: " + tableBreaks + "\n");
		this.enableTableBreaks = tableBreaks;
		if (enableTableBreaks) {
			// Each call with true adds another copy of the rule to the style slots, and false
			// removes none already added. Repeated calls therefore use more of the 40 slots and
			// can make addStyle throw.
			addStyle("tr, table { page-break-inside: avoid }", false);
		}
	}

	/**
	 * Enables table breaks; when enabled, the "page-break-inside: avoid" rule
	 * for tables and rows is put into the first free style slot (or the last
	 * slot when all are used).
	 * 
	 * @param tableBreaks
	 *            enable/disable table breaks.
	 */
	public void enableSmartTableBreaks(boolean tableBreaks) {
		callParams.append("% sm table breaks: " + tableBreaks + "\n");
		this.enableTableBreaks = tableBreaks;
		if (enableTableBreaks) {
			PD4MLHtmlParser.AdditionalStyle aTrAndTable = new PD4MLHtmlParser.AdditionalStyle(
					"tr, table { page-break-inside: avoid }", false);
			for (int i = 0; i < additionalStyles.length; i++) {
				// Takes the first free slot or, when all 40 are used, overwrites the last one, so
				// this call never throws the way addStyle does.
				if (additionalStyles[i] == null || i == additionalStyles.length - 1) {
					additionalStyles[i] = aTrAndTable;
					break;
				}
			}
		}
	}

	/**
	 * Sets header configuration.
	 * 
	 * @param headerMark
	 *            header configuration.
	 */
	public void setPageHeader(PD4PageMark headerMark)
			throws InvalidParameterException {
		if (headerMark == null)
			throw new InvalidParameterException("invalid header config (null)");
		callParams.append("% header: " + headerMark.toString() + "\n" );
		// The previous mark is kept so that a failed layout check restores it before the exception
		// is rethrown. The instance then stays in its last valid state.
		PD4PageMark previousMark = this.headerMark;
		this.headerMark = headerMark;
		try {
			validatePageLayout();
		} catch (InvalidParameterException ipe) {
			this.headerMark = previousMark;
			throw ipe;
		}
	}

	/**
	 * Sets footer configuration.
	 * 
	 * @param footerMark
	 *            footer configuration.
	 */
	public void setPageFooter(PD4PageMark footerMark)
			throws InvalidParameterException {
		if (footerMark == null)
			throw new InvalidParameterException("invalid footer config (null)");
		callParams.append("% footer: " + footerMark.toString() + "\n");
		// Same keep, check and restore order as setPageHeader, applied to the footer mark.
		PD4PageMark previousMark = this.footerMark;
		this.footerMark = footerMark;
		try {
			validatePageLayout();
		} catch (InvalidParameterException ipe) {
			this.footerMark = previousMark;
			throw ipe;
		}
	}

	/**
	 * Like {@link #setPageSize(Dimension)}, but the size is given in
	 * millimeters. Predefined page size constants are used as-is.
	 * 
	 * @throws InvalidParameterException
	 *             if the page size is invalid or conflicts with the insets.
	 */
	public void setPageSizeMM(Dimension pageSize)
			throws InvalidParameterException {

		// check parameter
		if (pageSize == null) {
			throw new InvalidParameterException("invalid page size (null)");
		}

		// These are identity comparisons, so only the predefined constant objects are taken as
		// points. Any other Dimension, even with equal values, is read as millimeters: 210 x 297
		// becomes translate results 595 x 842.
		if (pageSize == A10 ||
			pageSize == A9 ||
			pageSize == A8 ||
			pageSize == A7 ||
			pageSize == A6 ||
			pageSize == A5 ||
			pageSize == A4 ||
			pageSize == A3 ||
			pageSize == A2 ||
			pageSize == A1 ||
			pageSize == A0 ||
			pageSize == ISOB5 ||
			pageSize == ISOB4 ||
			pageSize == ISOB3 ||
			pageSize == ISOB2 ||
			pageSize == ISOB1 ||
			pageSize == ISOB0 ||
			pageSize == HALFLETTER ||
			pageSize == LETTER ||
			pageSize == TABLOID ||
			pageSize == LEDGER ||
			pageSize == NOTE ||
			pageSize == LEGAL) {

			this.setPageSize(pageSize);
		}
		else {
			this.setPageSize(new Dimension(translate(pageSize.width),
					translate(pageSize.height)));
		}

	}


	/**
	 * Sets document permissions.
	 * 
	 * @param permissionsPassword
	 *            password; <code>null</code> or blank means none
	 * @param permissions
	 *            permission flags
	 * @param encryptionFlag
	 *            encryption flag
	 */
	public void setPermissions(String permissionsPassword, int permissions,
			boolean encryptionFlag) {
		// A blank password is turned into null, which means no password. Only the permission bits
		// are logged, never the password.
		if (permissionsPassword != null
				&& permissionsPassword.trim().length() == 0) {
			permissionsPassword = null;
		}
		this.permissionsPassword = permissionsPassword;

		callParams.append("% setPermissions: " + permissions + "\n");
		permissionsSet = true;
		this.permissions = permissions;
		this.encryptionFlag = encryptionFlag;
	}

	/**
	 * Adds a cookie to be sent with resource requests.
	 * 
	 * @param key
	 *            cookie key
	 * @param value
	 *            cookie value
	 */
	public void setCookie(String key, String value) {
		callParams.append("% setCookie: " + key + "\n");
		// Only the key is logged; the value goes straight to the shared cookie manager.
		cookieManager.addCookie(key, value);
	}

	/**
	 * Adds a JavaScript document action handler.
	 * 
	 * @param attrEvent
	 *            event name (accepted values: "OpenAction", "DC", "WS", "DS",
	 *            "WP", "DP"); other values are ignored
	 * @param script
	 *            the JavaScript code
	 */
	public void addDocumentActionHandler(String attrEvent, String script) {
		callParams.append("% setActionHandler: " + attrEvent + "\n");
		// Event names outside the accepted six are dropped without error. A second handler for the
		// same event replaces the first.
		if (false == (attrEvent.equals("OpenAction") || attrEvent.equals("DC")
				|| attrEvent.equals("WS") || attrEvent.equals("DS")
				|| attrEvent.equals("WP") || attrEvent.equals("DP"))) {
			return;
		}
		if (actionHandlers == null) {
			actionHandlers = new HashMap();
		}
		actionHandlers.put(attrEvent, script);
	}

	/**
	 * Sets the page size in points.
	 * 
	 * @param pageSize
	 *            page size in points.
	 * 
	 * @throws InvalidParameterException
	 *             if the page size is invalid or conflicts with the insets.
	 */
	public void setPageSize(Dimension pageSize)
			throws InvalidParameterException {

		// check parameter
		if (pageSize == null) {
			throw new InvalidParameterException("invalid page size (null)");
		}
		if (pageSize.width <= 0) {
			throw new InvalidParameterException("invalid page width");
		}
		if (pageSize.height <= 0) {
			throw new InvalidParameterException("invalid page height");
		}

		// check pages size and insets correspondence
		int pageWidth = pageSize.width - pageInsets.left - pageInsets.right;
		if (pageWidth <= 0) {
			throw new InvalidParameterException(
					"specified page width is smaller that current "
							+ "horizontal insets."
							+ "(left: " + pageInsets.left + "points "
							+ "right: " + pageInsets.right + "points)");
		}
		int pageHeight = pageSize.height - pageInsets.top - pageInsets.bottom;
		if (pageHeight <= 0) {
			throw new InvalidParameterException(
					"specified page height is smaller that current "
							+ "vertical insets."
							+ "(top: " + pageInsets.top + "points "
							+ "bottom: " + pageInsets.bottom + "points)");
		}

		callParams.append("% size: " + pageSize.toString() + "\n");
		Dimension previousSize = this.pageSize;
		// Assigned before validatePageLayout because that check reads the field, and restored if
		// the check fails.
		this.pageSize = pageSize;
		try {
			validatePageLayout();
		} catch (InvalidParameterException ipe) {
			this.pageSize = previousSize;
			throw ipe;
		}
	}

	/**
	 * Shared check for the size, inset and mark setters. A mark's height counts only when it has a
	 * title or page-number template for page 1; an HTML-only mark adds nothing here. For example,
	 * 842 high minus a 30 header, a 20 footer and insets of 25 and 25 leaves 742, which passes. A
	 * negative area height, which renderDocument later measures, makes the content area look
	 * larger here.
	 */
	private void validatePageLayout() throws InvalidParameterException {
		int headerHeight = 0;
		if (this.headerMark != null
				&& (this.headerMark.getTitleTemplate(1) != null || this.headerMark
						.getPageNumberTemplate(1) != null)) {
			headerHeight = this.headerMark.getAreaHeight();
		}
		int footerHeight = 0;
		if (this.footerMark != null
				&& (this.footerMark.getTitleTemplate(1) != null || this.footerMark
						.getPageNumberTemplate(1) != null)) {
			footerHeight = this.footerMark.getAreaHeight();
		}
		int pageUserSpaceHeight = this.pageSize.height - headerHeight - footerHeight
				- this.pageInsets.top - this.pageInsets.bottom;
		if (pageUserSpaceHeight <= 0) {
			throw new InvalidParameterException(
					"specified current vertical insets, "
							+ "header and/or footer heights " + "are "
							+ "greater than page height.");
		}

	}

	/**
	 * Sets page insets given in millimeters.
	 * 
	 * @param pageInsets
	 *            the page insets in millimeters
	 * 
	 * @throws InvalidParameterException
	 *             if the insets are invalid or conflict with the page size.
	 */
	public void setPageInsetsMM(Insets pageInsets)
			throws InvalidParameterException {
		if (pageInsets == null) {
			throw new InvalidParameterException("invalid insets (null)");
		}
		// The millimeter values are converted one by one; the Insets constructor takes them as
		// top, left, bottom, right.
		setPageInsets(new Insets(translate(pageInsets.top), translate(
				pageInsets.left), translate(pageInsets.bottom), translate(pageInsets.right)));
	}

	/**
	 * Sets page insets in points.
	 * 
	 * @param pageInsets
	 *            the page insets
	 * 
	 * @throws InvalidParameterException
	 *             if the insets are invalid or conflict with the page size.
	 */
	public void setPageInsets(Insets pageInsets)
			throws InvalidParameterException {
		if (pageInsets == null) {
			throw new InvalidParameterException("invalid insets (null)");
		}
		// Negative margins are rejected before the geometry check, so the subtraction below cannot
		// grow the page.
		if (pageInsets.top < 0 || pageInsets.bottom < 0 || pageInsets.right < 0
				|| pageInsets.left < 0) {
			throw new InvalidParameterException(
					"invalid insets (some are less than 0)");
		}

		// check pages size and insets correspondence
		int pageWidth = pageSize.width - pageInsets.left - pageInsets.right;
		if (pageWidth <= 0) {
			throw new InvalidParameterException(
					"current page width is smaller that "
							+ "specified horizontal insets."
							+ "(width: " + pageSize.width + ("points)"));
		}
		int pageHeight = pageSize.height - pageInsets.top - pageInsets.bottom;
		if (pageHeight <= 0) {
			throw new InvalidParameterException(
					"current page height is smaller that "
							+ "specified vertical insets."
							+ "(height: " + pageSize.height + ("points)"));
		}

		callParams.append("% insets: " + pageInsets.toString() + "\n");
		Insets previousMargins = this.pageInsets;
		// Same assign, check and restore order as setPageSize, because validatePageLayout reads
		// the field.
		this.pageInsets = pageInsets;
		try {
			validatePageLayout();
		} catch (InvalidParameterException ipe) {
			this.pageInsets = previousMargins;
			throw ipe;
		}

	}

	/**
	 * Sets the width of the virtual HTML canvas.
	 * 
	 * @param width
	 *            canvas width.
	 * 
	 * @throws InvalidParameterException
	 *             if the width is less or equal 0.
	 */
	public void setHtmlWidth(int width) throws InvalidParameterException {
		if (width <= 0) {
			throw new InvalidParameterException(
					"invalid width (less or equal 0)");
		}
		callParams.append("% userspace: " + width + "\n");
		// Only a positive width reaches the field; layout and the scale calculation both divide by
		// it.
		htmlWidth = width;
	}

	/**
	 * Enables adjusting the HTML width to the measured content width.
	 */
	public void adjustHtmlWidth() {
		callParams.append("% adjustHtmlWidth\n");
		// The flag takes effect only for single-source renders; renderDocument checks the source
		// count.
		adjustHtmlWidth = true;
	}

	/**
	 * Enables fitting the document to the page height.
	 */
	public void fitPageVertically() {
		callParams.append("% fitPageVertically\n");
		fitPageVertically = true;
	}

	/**
	 * Has no effect in this build apart from a debug warning.
	 * 
	 * @param enable
	 *            <code>true</code> to enable PDF/A output
	 */
	public final void generatePdfa(boolean enable) {
		// Only prints a warning in debug mode; no field is changed.
		if (debug && !dmsLicensed)
			System.err
					.println("WARNING: generatePdfa() takes effect only in "
							+ " PD4ML versions, licensed as DMS or Source Code");

	}

	/**
	 * Makes the parser use the device scale factor for physical unit
	 * dimensions.
	 */
	public void protectPhysicalUnitDimensions() {
		callParams.append("% protectPhysicalUnitDimensions\n");
		// After this, renderDocument passes the device scale factor to each parser instead of -1.
		physicalUnitDimensionsProtected = true;
	}

	public final void interpolateImages(boolean flag) {
		// The value is logged and then passed to the device during the PDF render.
		callParams.append("% interpolate: " + flag + "\n");
		interpolateImages = flag;
	}

	/**
	 * Sets the document author name.
	 * 
	 * @param a
	 *            author name
	 */
	public final void setAuthorName(String a) {
		if (a != null) {
			// Only the length of the name is logged, not the text.
			callParams.append("% author: " + a.length() + "\n");
		}
		this.authorName = a;
	}

	/**
	 * Sets the document title; it is also used in headers and footers.
	 * 
	 * @param t
	 *            title text
	 */
	public final void setDocumentTitle(String t) {
		if (t != null) {
			// As with the author, only the length of the title is logged.
			callParams.append("% title: " + t.length() + "\n");
		}
		this.documentTitle = t;
	}

	/**
	 * Adds an extra CSS style sheet.
	 */
	public final void addStyle(URL url, boolean priority)
			throws InvalidParameterException {
		if (debug && !isPro())
			System.err
					.println("WARNING: addStyle() takes no effect in non-Pro PD4ML versions");
		PD4MLHtmlParser.AdditionalStyle style = new PD4MLHtmlParser.AdditionalStyle(url, priority);
		// Uses the first free slot. The 41st style throws, and the slots already filled are kept.
		for (int i = 0; i < additionalStyles.length; i++) {
			if (additionalStyles[i] == null) {
				additionalStyles[i] = style;
				return;
			}
		}
		throw new InvalidParameterException(
				"Too many additional styles. Max=40");
	}

	/**
	 * Adds extra CSS style definitions.
	 */
	public final void addStyle(String text, boolean priority)
			throws InvalidParameterException {
		// This marker string is a switch, not CSS: it sets calledFromTagLib and takes no style
		// slot.
		if ("CALLEDFROMTAGLIB{}".equals(text)) {
			calledFromTagLib = true;
			return;
		}
		if (debug && !isPro())
			System.err
					.println("WARNING: addStyle() takes no effect in non-Pro PD4ML versions");
		PD4MLHtmlParser.AdditionalStyle style = new PD4MLHtmlParser.AdditionalStyle(text, priority);
		for (int i = 0; i < additionalStyles.length; i++) {
			if (additionalStyles[i] == null) {
				additionalStyles[i] = style;
				return;
			}
		}
		throw new InvalidParameterException(
				"Too many additional styles. Max=40");
	}

	/**
	 * Removes added CSS style definitions.
	 */
	public final void resetAddedStyles() {
		// Clears slots up to the first null. This relies on the styles being packed from the
		// front.
		for (int i = 0; i < additionalStyles.length; i++) {
			if (additionalStyles[i] == null) {
				return;
			}
			additionalStyles[i] = null;
		}
	}

	/**
	 * PDF pipeline: resets last-render info, branches to the RTF or image paths, measures HTML
	 * header and footer marks, then for each source document builds, lays out and paginates it. It
	 * then paints backgrounds, HTML page marks, inline headers, footers, footnotes and watermarks
	 * on every selected page, merges an external PDF, and disposes the device. resetRenderState
	 * always runs last on success.
	 */
	private void renderDocument() throws IOException {
		// Handlers marked applyAtRender run again before each render, so their settings replace
		// values set directly on the instance.
		if (configHandler != null && configHandler.applyAtRender) {
			callParams.append("% extra config begin\n");
			configHandler.apply(this);
			callParams.append("% extra config end\n");
		}
		// Last-render info is reset first, so a failed render does not report the previous run's
		// numbers.
		totalPages = 1;
		documentHeightPx = 0;
		rightEdgePx = 0;
		pdfaMessages = new Vector();
		if (progressListener != null) {
			// A reader array takes precedence over a URL array, which takes precedence over a
			// single reader. For example, three URLs give a meter for 3 documents labelled "3
			// docs".
			int fileCount = (htmlReader == null ? 0 : 1);
			if (urls != null && urls.length > 0) {
				fileCount = urls.length;
			}
			if (htmlReaders != null && htmlReaders.length > 0) {
				fileCount = htmlReaders.length;
			}
			if (fileCount > 0) {
				progressMeter = new ProgressMeter(progressListener, fileCount);
				progressMeter.update(0, progressMeter.getDocumentCount() > 1 ? (progressMeter
						.getDocumentCount() + " docs")
						: null);
			}
		}
		// RTF output never creates a PDF device. renderRtf resets the state itself, so the method
		// returns right away.
		if ("rtf".equalsIgnoreCase(outputFormatName) || "rtfwmf".equalsIgnoreCase(outputFormatName)) {
			renderRtf();
			return;
		}
		if ("png8".equalsIgnoreCase(outputFormatName)
				|| "png24".equalsIgnoreCase(outputFormatName)
				|| "tiff".equalsIgnoreCase(outputFormatName)
				|| "tiffcomp".equalsIgnoreCase(outputFormatName)) {

			// Image formats need the newer JRE imaging support, so an older runtime fails before
			// any parsing.
			if (PD4Device.isVersionOlder14()) {
				throw new IOException("PD4ML image output works only with JRE 1.4 or newer");
			}
			renderImages();
			return;
		}

		PageSource mergeDocument = null;
		// The merge source is wrapped up front but parsed only after all generated pages are
		// finished.
		if (mergeStream != null) {
			mergeDocument = new PageSource(mergeStream);
		} else if (mergeReader != null) {
			mergeDocument = new PageSource(mergeReader);
		}

		Document doc;
		PD4MLHtmlParser parser;

		int totElements = 0;
		int mark = 0;
		long startTime = System.currentTimeMillis();

		// Recreated so that page-number overrides from an earlier render cannot change this one's
		// numbering.
		this.pageNumberOverrides = new HashMap();

		callParams.append("% pro version\n");

		if (debug) {
			String pro = getVersion();
			pro += (isDemoMode() ? " (eval)" : "");
			System.out.println("version: PD4ML " + pro);
		}

		if (documentEncoding == null) {
			try {
				documentEncoding = System.getProperty(FILE_ENCODING, ISO8859_1);
			} catch (Throwable thr) {
				documentEncoding = ISO8859_1;
			}
		}
		Insets moreIns;
		ResourceCache cache = this.resourceCache;
		// A copy, so adding the header and footer heights changes the content area given to the
		// device but leaves pageInsets as the full-page margins used later for backgrounds and
		// page marks.
		moreIns = (Insets) this.pageInsets.clone();
		if (headerMark != null
				&& (headerMark.getTitleTemplate(1) != null
						|| headerMark.getHtmlTemplate(1) != null || headerMark
						.getPageNumberTemplate(1) != null)) {
			// A negative area height means "measure the template". The HTML header is laid out at
			// htmlWidth and its pixel height is scaled to points, for example 40 px x 0.8125 + 0.5
			// gives 33. A mark with no HTML template gets height 0.
			if (headerMark.getAreaHeight() < 0) {
				if (headerMark.getHtmlTemplate(1) != null) {
					String createdTitle = StringUtil.replace(headerMark
							.getHtmlTemplate(1),
							"${title}", documentTitle);
					parser = new PD4MLHtmlParser(createdTitle,
							documentBase, ttfPath, defaultTtfRegular,
							defaultTtfBold, defaultTtfItalic, false, sessionId,
							cookieManager, debug, cache, servletContext, -1,
							calledFromTagLib, renderProperties, pdfaOutput);
					parser.setMoreStyles(additionalStyles);
					// Each new parser receives the cache of the previous one, so later parses
					// reuse the resources already loaded.
					cache = parser.getCache();
					cache.setHttpRequest(httpRequest, httpResponse);
					parser.setEncoding(documentEncoding);
					doc = parser.buildDocument();
					doc.layout(htmlWidth);
					float scale = predictScale(pageInsets, pageSize,
							htmlWidth);
					int docSize = doc.getHeight();
					headerMark.setAreaHeight( (int) (scale * docSize + 0.5));
				} else {
					headerMark.setAreaHeight(0);
				}
			}
			// The measured header height is added to the top of the content area on every page.
			moreIns.top += headerMark.getAreaHeight();
		}
		if (footerMark != null
				&& (footerMark.getTitleTemplate(1) != null
						|| footerMark.getHtmlTemplate(1) != null || footerMark
						.getPageNumberTemplate(1) != null)) {
			// Same measurement as the header, applied to the footer and added to the bottom
			// margin.
			if (footerMark.getAreaHeight() < 0) {
				if (footerMark.getHtmlTemplate(1) != null) {
					String createdTitle = StringUtil.replace(footerMark
							.getHtmlTemplate(1),
							"${title}", documentTitle);
					parser = new PD4MLHtmlParser(createdTitle,
							documentBase, ttfPath, defaultTtfRegular,
							defaultTtfBold, defaultTtfItalic, true, sessionId,
							cookieManager, debug, cache, servletContext, -1,
							calledFromTagLib, renderProperties, pdfaOutput);
					parser.setMoreStyles(additionalStyles);
					cache = parser.getCache();
					cache.setHttpRequest(httpRequest, httpResponse);
					parser.setEncoding(documentEncoding);
					doc = parser.buildDocument();
					doc.layout(htmlWidth);
					float scale = predictScale(pageInsets, pageSize,
							htmlWidth);
					int docSize = doc.getHeight();
					footerMark.setAreaHeight((int) (scale * docSize + 0.5));
				} else {
					footerMark.setAreaHeight(0);
				}
			}
			moreIns.bottom += footerMark.getAreaHeight();
		}
		// The device gets both inset sets: moreIns bounds the content, and pageInsets gives the
		// full page margins.
		PD4Device device = new PD4Device(outputStream, pageSize, moreIns,
				pageInsets, htmlWidth, multicolumnCount, renderProperties,
				multicolumnGap, false, pdfaOutput);

		device.setCallParameters(callParams);
		// A password is applied only for non-PDF/A output. In PDF/A mode an earlier setPermissions
		// call is reported as status message 0.
		if (pdfaOutput == false) {
			device.setPassword(permissionsPassword, permissions,
					encryptionFlag);
		} else if (permissionsSet) {
			pdfaMessages.add(StatusMessage.getMessage(0, ""));
		}

		device.enableImgSplit(imageSplit);
		device.interpolateImages(interpolateImages);
		device.embedFontsFrom(ttfPath);
		if (printDialogPopup) {
			device.setOpenAction("printdialog");
		}
		if (authorName != null) {
			device.setAuthorName(authorName);
		}
		// Handlers are added before any page exists; their order follows the map's iteration.
		if (actionHandlers != null) {
			for (Iterator ih = actionHandlers.keySet().iterator(); ih
					.hasNext();) {
				String type = (String) ih.next();
				String script = (String) actionHandlers.get(type);
				device.addJavaScriptAction(type, script);
			}
		}
		// outputOfs is the vertical offset, in layout units, where the current page starts within
		// the laid-out content; startOfsPt is that offset at the start of the current document.
		int outputOfs = 0;
		int pageNum = 0;
		int startOfsPt = 0;
		parser = null;
		String docEncoding = null;
		String docTitle = null;
		URL docBase = null;
		Vector docs = new Vector();
		Map headerPages = new HashMap();
		Map footerPages = new HashMap();
		Map headerTitles = new HashMap();
		// -1 lets each parser choose its own scale unless physical unit dimensions are protected.
		double scale = -1;
		if (physicalUnitDimensionsProtected) {
			scale = device.getScaleFactor();
		}
		// Inline headers and footers are capped at a third of the user-space height; for example,
		// 700 allows at most 233.
		int msAllowedPartHeight = device.getUserSpaceHeight() / 3;
		// Set when a new page was already started between documents, so the first page of the next
		// document does not start another.
		boolean newPageReady = false;
		// While htmlReader is set the condition stays true, and the single-reader break at the end
		// of the body ends the loop after one document.
		for (int i = 0; htmlReader != null
				|| (urls != null && i < urls.length)
				|| (htmlReaders != null && i < htmlReaders.length); i++) {
			if (i > 0) {
				if (debug)
					System.out.println("document " + i + " done.");
				newPageReady = true;
				try {
					// A failure to start the page between documents is printed and the loop goes
					// on with the next document. The same failure inside the page loop ends the
					// render.
					device.startNewPage();
				} catch (Exception ex) {
					if (urls != null && urls.length > i) {
						System.out.println("URL: " + urls[i]);
					}
					if (debug && htmlReaders != null
							&& htmlReaders.length > i) {
						System.out.println("Problem document:\n"
								+ htmlReaders[i].toString());
					}
					ex.printStackTrace();
				}

				outputOfs = device.getCurrentOffset();
				startOfsPt = outputOfs;
				// Requests garbage collection between documents; the previous Document is still
				// held in docs.
				System.gc();
				if (progressMeter != null) {
					progressMeter.update(90, "" + (i + 1));
				}
			}

			device.processNewDocument();

			// The single reader comes first, then the reader array indexed by document, then the
			// URL array.
			if (htmlReader != null) {
				parser = new PD4MLHtmlParser(htmlReader, documentBase, ttfPath, defaultTtfRegular, defaultTtfBold, defaultTtfItalic, true, sessionId, cookieManager,
						debug, cache, servletContext, scale, calledFromTagLib, renderProperties, pdfaOutput);
			} else {
				if (htmlReaders != null) {
					parser = new PD4MLHtmlParser(htmlReaders[i], documentBase, ttfPath, defaultTtfRegular, defaultTtfBold, defaultTtfItalic, true, sessionId,
							cookieManager, debug, cache, servletContext, scale, calledFromTagLib, renderProperties, pdfaOutput);
				} else {
					parser = new PD4MLHtmlParser(urls[i], ttfPath, defaultTtfRegular, defaultTtfBold, defaultTtfItalic, true, sessionId, cookieManager, debug, cache,
							servletContext, scale, calledFromTagLib, renderProperties, pdfaOutput);
				}
			}
			cache = parser.getCache();
			cache.setHttpRequest(httpRequest, httpResponse);
			parser.setMoreStyles(additionalStyles);
			parser.setProgressMeter(progressMeter);
			// A start number above 1 is pushed into both marks before the document is painted.
			if (initialPageNumber > 1) {
				if (headerMark != null) {
					headerMark.setInitialPageNumber(initialPageNumber);
				}
				if (footerMark != null) {
					footerMark.setInitialPageNumber(initialPageNumber);
				}
			}

			parser.setEncoding(documentEncoding);
			parser.setProfile(profile);
			parser.setIgnoreCharset(ignoreCharset);
			doc = parser.buildDocument();
			doc.setDisableHyperlinks(disableHyperlinks);
			doc.setGenerateBookmarksFromAnchors(bookmarksFromAnchors);
			doc.setGenerateBookmarksFromHeadings(bookmarksFromHeadings);
			doc.setInitialUserSpaceWidth(htmlWidth);
			doc.setInitialPageSize(pageSize.width, pageSize.height);
			doc.setEnableTableBreaks(enableTableBreaks);
			
			if (pdfaOutput == false) {
				doc.setGenerateForms(generateForms);
			}
			doc.setFormFont(formFont);
			doc.setLegacyAbsoluteAddressSpace(legacyAbsoluteAddressSpace);
			doc.setLegacyRtl(legacyRtl);
			doc.setDisableArabicConversion(false);
			
			// Every Document is kept so that the final pass can look up footnotes by page across
			// all documents.
			docs.addElement(doc);
			if (dynamicParams != null) {
				// The running header and footer counter is passed with the substitution.
				doc.substitutePlaceholders(dynamicParams, mark );
			}
			if (ttfPath != null) {
				doc.splitContentElementsByScriptGroups();
			}

			if (progressMeter != null) {
				int blocks = doc.countBlocks();
				progressMeter.setBlockCount(blocks);
			}

			doc.layout(htmlWidth);

			if (progressMeter != null) {
				progressMeter.update(30 + 20, null);
			}

			if (authorName == null) {
				String docAuthor = doc.getMeta("author");
				if (docAuthor != null) {
					device.setAuthorName(docAuthor);
				}
			}

			String docSubject = doc.getMeta("description");
			if (docSubject != null) {
				device.setDescription(docSubject);
			}
			docSubject = doc.getMeta("subject");
			if (docSubject != null) {
				device.setDescription(docSubject);
			}
			String docKeywords = doc.getMeta("keywords");
			if (docKeywords != null) {
				device.setKeywords(docKeywords);
			}

			// A table of contents is disabled for multi-document renders, since its page numbers
			// would refer to one document only.
			if ((urls != null && urls.length > 1)
					|| (htmlReaders != null && htmlReaders.length > 1)) {
				doc.setTocDefined(false);
				doc.setTocTable(null);
			}

			parser.profile("end page load");

			device.setDataCache(doc.getDataCache());

			// An explicit title wins; otherwise the document's own title is used for both the
			// device and the headers.
			if (documentTitle != null) {
				device.setDocumentTitle(documentTitle);
				docTitle = documentTitle;
			} else {
				device.setDocumentTitle(doc.getTitle());
				docTitle = doc.getTitle();
			}
			device.setRtl(doc.isRtl());

			// Document height counts from the start of this document, so later documents include
			// the offset of the earlier ones.
			int docHeight = startOfsPt + doc.getHeight();
			debug("document height: " + docHeight);
			debug("user space: width " + htmlWidth + " height "
					+ device.getUserSpaceHeight());
			debug("actual document height: " + docHeight);

			// measure content width and fit user space to it
			int docWidth = doc.getRoot().computeRequiredWidth(0);
			// Adjusting the width is limited to a single source, because the device has one
			// user-space width for the whole output.
			if (adjustHtmlWidth
					&& (htmlReader != null
							|| (urls != null && urls.length == 1) || (htmlReaders != null && htmlReaders.length == 1))) {

				device.setUserSpaceWidth(docWidth);
				htmlWidth = docWidth;
			}
			rightEdgePx = docWidth;
			// When the document is taller than one page, the header and footer are measured
			// (capped at a third of the document height) and the device picks the width at which
			// content plus header, footer and 10 extra units fits one page height.
			if (fitPageVertically && docHeight > device.getUserSpaceHeight()) {
				int msHeaderHeight = 0;
				int msFooterHeight = 0;

				PageHeaderElement he = doc.getHeader(outputOfs, 8, 1);
				if (he != null) {
					msHeaderHeight = measureHeaderFooter(he,
							docTitle, pageNum, dynamicParams,
							docHeight / 3, htmlWidth, ++mark);
				}

				he = doc.getFooter(outputOfs, 8, 1);
				if (he != null) {
					msFooterHeight = measureHeaderFooter(he,
							docTitle, pageNum, dynamicParams,
							docHeight / 3, htmlWidth, ++mark);
				}

				htmlWidth = device.computeWidthByHeight(docHeight
						+ msHeaderHeight + msFooterHeight + 10);
				device.setUserSpaceWidth(htmlWidth);
				debug("user space after fitSpaceWidth(): width " + htmlWidth + " height " + device.getUserSpaceHeight());
			}
			if (enableTableBreaks) {
			}
			device.setActualDocumentHeight(docHeight);
			device.setEmbedTTFs(embedTtfs);

			/* *** PRINTING STARTS HERE *** */

			int previewWindowHeight = device.getUserSpaceHeight();
			documentHeightPx = docHeight;
			parser.profile("start PDF generation");

			// Dry run for the table of contents. A second device writes into a throwaway buffer,
			// and painting every page lets the TOC table learn its page numbers before finish()
			// freezes them for the real pass.
			if (doc.isTocDefined()) {
				if (debug && !isPro())
					System.err
							.println("WARNING: <pd4ml:toc> tag takes no effect in non-Pro PD4ML versions");
				// dry run to collect page numbers for the TOC
				ByteArrayOutputStream debugStream = new ByteArrayOutputStream();

				PD4Device devTOC = new PD4Device(debugStream, pageSize,
						moreIns, pageInsets, htmlWidth, multicolumnCount,
						renderProperties, multicolumnGap, true, pdfaOutput);
				devTOC.setCallParameters(callParams);

				devTOC.enableImgSplit(imageSplit);
				devTOC.embedFontsFrom(ttfPath);
				devTOC.setDataCache(doc.getDataCache());

				devTOC.setRtl(doc.isRtl());
				if (adjustHtmlWidth) {
					devTOC.setUserSpaceWidth(doc.getRoot().computeRequiredWidth(0));
				}

				devTOC.setActualDocumentHeight(docHeight);

				int pageNum1 = 0;
				int outOfs1 = 0;

				do {
					boolean parity = false;

					// When the device's repeat condition matches the page parity ("even" on an
					// even count, "odd" on an odd one), the page is left blank and only header and
					// footer space is kept. For example, condition "odd" with pageNum1 equal to 3
					// makes a blank page.
					if (pageNum1 > 0) {
						String cond = devTOC.getPageBreakRepeatCondition();
						if (cond != null) {
							if ((pageNum1 % 2 == 0 && cond.equals("even"))
									|| (pageNum1 % 2 == 1 && cond
											.equals("odd"))) {
								parity = true;
							}
						}
						try {
							devTOC.startNewPage();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						outOfs1 = devTOC.getCurrentOffset();
					}

					int wd = devTOC.getUserSpaceWidth();

					PageHeaderElement head = doc.getHeader(outOfs1, outOfs1 + 10, pageNum1 + 1);
					if (head != null) {
						int headerHeight = measureHeaderFooter(head,
								docTitle, pageNum1, dynamicParams,
								msAllowedPartHeight, wd, ++mark);
						devTOC.allocateHeaderSpace(headerHeight, parity);
					}
					PageHeaderElement foot = doc.getFooter(outOfs1, outOfs1 + 10, pageNum1 + 1);
					if (foot != null) {
						int footerHeight = measureHeaderFooter(foot,
								docTitle, pageNum1, dynamicParams,
								msAllowedPartHeight, wd, ++mark);
						devTOC.allocateFooterSpace(footerHeight, parity);
					}

					Vector footnotes = doc.getFootnotes(pageNum);

					if (footnotes != null) {
						for (Iterator io = footnotes.iterator(); io.hasNext();) {
							FootnoteElement note = (FootnoteElement) io.next();
							note.paint(
									0,
									startOfsPt + outOfs1,
									new Rectangle(0, outOfs1, devTOC.getUserSpaceWidth(), devTOC.getUserSpaceHeight()),
									devTOC);
						}
					}

					if (parity) {
						devTOC.disablePageOutput();
					} else {
						doc.paint(0, startOfsPt, new Rectangle(0, outOfs1,
								htmlWidth, previewWindowHeight), devTOC);
					}
					pageNum1 = devTOC.getCurrentPageNumber();
				} while (devTOC.isNewPageNeeded()
						|| doc.getFootnotes(pageNum1) != null);

				debugStream.close();

				doc.getTocTable().finish();
				parser.profile("the analyze for TOC page numbers is done");
			}
			// TOC generation is turned off and dry-run footnotes are cleared, so the real pass
			// starts fresh.
			doc.setTocDefined(false);

			doc.clearFootnotes();

			// main content put into resulting PDF
			int pageOver = 0;
			boolean overridden = false;
			do {
				boolean parity = false;

				// starting new page unless it has been done automatically for
				// the 1st page
				if (pageNum > 0) {
					String cond = device.getPageBreakRepeatCondition();
					if (cond != null) {
						if ((pageNum % 2 == 0 && cond.equals("even"))
								|| (pageNum % 2 == 1 && cond.equals("odd"))) {
							parity = true;
						}
					}
					// An overridden number fixes the offset for this and all later pages. For
					// example, an override of "10" while pageNum is 4 gives an offset of 6, so
					// index 5 shows 11. Text that is not a number is ignored.
					String number = device.getOverridenPageNumber();
					if (number != null) {
						try {
							int override = Integer.parseInt(number);
							pageOver = override - pageNum;
							overridden = true;
						} catch (NumberFormatException notANumber) {
						}
					}
					if (newPageReady == false) {
						try {
							device.startNewPage();
						} catch (Exception ex) {
							if (urls != null && urls.length > i) {
								System.out.println("URL: " + urls[i]);
							}
							if (debug && htmlReaders != null
									&& htmlReaders.length > i) {
								System.out
										.println("Problem document:\n"
												+ htmlReaders[i].toString());
							}
							ex.printStackTrace();
							// Here a failed page start ends the render: the device is disposed and
							// the merge source closed before the IOException is thrown.
							device.dispose();
							if (mergeDocument != null) {
								mergeDocument.close();
							}
							throw new IOException("Starting a new page failed: " + ex.getMessage());
						}
						outputOfs = device.getCurrentOffset();
					}
				}

				newPageReady = false;
				if (overridden) {
					pageNumberOverrides.put(new Integer(pageNum), new Integer(
							pageNum + pageOver));
				}

				int wd = device.getUserSpaceWidth();
				int ht = device.getUserSpaceHeight();

				int msHeaderHeight = 0;
				PageHeaderElement he = null;
				// With several columns, each column pass revisits the same page, and the header
				// chosen on the first pass is reused. Keys are the 0-based page index as text.
				if (multicolumnCount > 1) {
					he = (PageHeaderElement) headerPages.get(""
							+ (device.getCurrentPageNumber() - 1));
				}
				if (he == null) {
					he = doc.getHeader(outputOfs, outputOfs + 15,	device.getCurrentPageNumber());
					if (he != null && initialPageNumber > 1) {
						he.setPageNumber(initialPageNumber);
					}
				}

				if (he != null) {
					msHeaderHeight = measureHeaderFooter(he, docTitle,
							device.getCurrentPageNumber() - 1, dynamicParams,
							msAllowedPartHeight, wd, ++mark);
				}

				int msFooterHeight = 0;
				PageHeaderElement fe = null;
				if (multicolumnCount > 1) {
					fe = (PageHeaderElement) footerPages.get(""
							+ (device.getCurrentPageNumber() - 1));
				}
				if (fe == null) {
					fe = doc.getFooter(outputOfs, outputOfs + 15,	device.getCurrentPageNumber());
					if (fe != null && initialPageNumber > 1) {
						fe.setPageNumber(initialPageNumber);
					}
				}
				if (fe != null) {
					msFooterHeight = measureHeaderFooter(fe, docTitle,
							device.getCurrentPageNumber() - 1, dynamicParams,
							msAllowedPartHeight, wd, ++mark);
				}

				// On a blank parity page only the header and footer heights count as available, so
				// the fit check below succeeds only if no content remains.
				if (parity) {
					device.disablePageOutput();
					// corrects height
					ht = msFooterHeight + msHeaderHeight;
				}
				int availHeight = ht;
				// True when the remaining content fits on this page and no forced breaks follow,
				// which makes this the last page. Headers and footers with scope "skiplast" then
				// get no space.
				boolean fit = (docHeight - outputOfs <= availHeight
						- msFooterHeight - msHeaderHeight)
						&& (doc.arePageBreaksBelow(outputOfs + 1) == false);
				if (fit == false) {
					if (he != null) {
						device.allocateHeaderSpace(msHeaderHeight, parity);
						headerPages.put(""
								+ (device.getCurrentPageNumber() - 1), he);
					}
					if (fe != null) {
						device.allocateFooterSpace(msFooterHeight, parity);
						footerPages.put(""
								+ (device.getCurrentPageNumber() - 1), fe);
					}
				} else {
					if (he != null
							&& he.getAttribute("scope", "", false).indexOf(
									"skiplast") < 0) {
						device.allocateHeaderSpace(msHeaderHeight, parity);
						headerPages.put(""
								+ (device.getCurrentPageNumber() - 1), he);
					}
					if (fe != null
							&& fe.getAttribute("scope", "", false).indexOf(
									"skiplast") < 0) {
						device.allocateFooterSpace(msFooterHeight, parity);
						footerPages.put(""
								+ (device.getCurrentPageNumber() - 1), fe);
					}
				}

				// The title in force on each page is recorded for the HTML header and footer
				// passes after content generation.
				headerTitles.put("" + pageNum, docTitle);

				device.printHeaderAndFooter(headerMark, footerMark,
						(Integer) pageNumberOverrides.get(new Integer(pageNum)));

				Vector footnotes = doc.getFootnotes(pageNum);
				if (footnotes != null) {
					boolean stopped = false;
					Iterator notes = footnotes.iterator();
					while (notes.hasNext()) {
						// Footnotes are painted until one reports a full page; the rest only have
						// their skipCount raised, which defers them.
						FootnoteElement note = (FootnoteElement) notes.next();
						if (stopped) {
							note.skipCount++;
							continue;
						}
						note.paint(
								0,
								startOfsPt + outputOfs,
								new Rectangle(0, outputOfs, device.getUserSpaceWidth(), device.getUserSpaceHeight()),
								device);
						if (note.isPageFull())
							stopped = true;
					}
				}

				// painting actual content
				if (parity) {
					// do nothing
				} else {
					doc.paint(0, startOfsPt, new Rectangle(0, outputOfs,
							device.getUserSpaceWidth(), device.getUserSpaceHeight()), device);
				}
				// A page outside the selected range is painted and then dropped, so it still
				// counts toward page numbers.
				if (!isPageInRange(pageNum + 1)) {
					device.dropLastPage();
				}

				pageNum = device.getCurrentPageNumber();
				totalPages = pageNum;

				if (progressMeter != null) {
					progressMeter.update(75 + 5, "" + pageNum);
				}
				parser.profile("page " + pageNum + " is done");
			} while (device.isNewPageNeeded()
					|| doc.getFootnotes(pageNum) != null);
			device.suppressBlankTrailingPages(); 

			docEncoding = doc.getEncoding();
			docTitle = doc.getTitle();
			docBase = doc.getBase();

			// Single-reader renders end here. Multi-source renders add up debug element counts and
			// go on to the next document.
			if (htmlReader != null) {
				break;
			} else {
				if (debug) {
					totElements = doc.debugCounter > 0 ? totElements
							+ doc.debugCounter : totElements;
				}
			}

		}

		// All content pages are complete. The passes below revisit pages through
		// startExtraPageObject.
		device.contentGenerationDone();

		// Local count that hides the field; the field already holds the last pageNum from the
		// loop.
		int totalPages = device.getCurrentPageNumber();
		// Image splitting is turned back on and header and footer space is cleared, so the
		// decoration passes draw on the full page.
		device.enableImgSplit(true);

		device.allocateHeaderSpace(0, false);
		device.allocateFooterSpace(0, false);

		if (debug && !isPro()) {
			for (int k = 0; k < totalPages; k++) {
				if (headerMark != null
						&& headerMark.getHtmlTemplate(k
								+ headerMark.getInitialPageNumber()) != null
						|| footerMark != null
						&& footerMark.getHtmlTemplate(k
								+ footerMark.getInitialPageNumber()) != null) {
					System.err
							.println("WARNING: PD4PageMark.setHtmlTemplate() takes no effect in non-Pro PD4ML versions");
					break;
				}
			}
		}
		// The background pass runs only when a mark defines a color or image for the page number
		// totalPages + initialPageNumber - 1. Each selected page is then painted with full-page
		// insets, and the content insets are restored afterwards.
		if (headerMark != null
				&& (headerMark.getPageBackgroundColor(totalPages
						+ headerMark.getInitialPageNumber() - 1) != null || headerMark
						.getPageBackgroundImageUrl(totalPages
								+ headerMark.getInitialPageNumber() - 1) != null)
				|| footerMark != null
				&& (footerMark.getPageBackgroundColor(totalPages
						+ footerMark.getInitialPageNumber() - 1) != null || footerMark
						.getPageBackgroundImageUrl(totalPages
								+ footerMark.getInitialPageNumber() - 1) != null)) {
			device.updateInsets(pageInsets);
			for (int i = 0; i < totalPages; i++) {
				if (isPageInRange(i + 1)) {
					paintPageBackgrounds(device, headerMark, footerMark,  docBase, i, cache);
					if (parser != null) {
						parser.profile("page " + (i + 1) + " background is done");
					}
				}
			}
			device.updateInsets(moreIns);
		}
		// HTML page marks are painted after content, when the page count is known, so ${total} can
		// be replaced with the real count.
		if (headerMark != null
				&& headerMark.getHtmlTemplate(totalPages
						+ headerMark.getInitialPageNumber()) != null
				|| footerMark != null
				&& footerMark.getHtmlTemplate(totalPages
						+ footerMark.getInitialPageNumber()) != null) {
			device.updateInsets(pageInsets);
			for (int i = 0; i < totalPages; i++) {
				if (isPageInRange(i + 1)) {
					String docTitle1 = (String) headerTitles.get("" + i);
					paintHtmlHeadersFooters(device, headerMark, footerMark,  docTitle1, docBase, device.getUserSpaceWidth(i), totalPages, i, docEncoding, cache, device.getScaleFactor(i));
					if (parser != null) {
						parser.profile("page " + (i + 1)
								+ " HTML headers/footers are done");
					}
				}
			}
			device.updateInsets(moreIns);
		}
		// Inline header and footer pass with full-page insets. A "skiplast" scope suppresses the
		// element on the final page, and footnotes come from the first document that has notes for
		// the page.
		device.updateInsets(pageInsets);
		for (int i = 0; i < totalPages; i++) {
			PageHeaderElement he = (PageHeaderElement) headerPages.get(""
					+ i);
			if (isPageInRange(i + 1)) {
				device.selectPage(i);
				int wd = device.getUserSpaceWidth() + 1;
				String docTitle1 = (String) headerTitles.get("" + i);
				if (he != null
						&& (i < totalPages - 1 || he
								.getAttribute("scope", "", false).indexOf(
										"skiplast") < 0)) {
					paintHeaderFooterPage(device, false, he, docTitle1, totalPages, i, dynamicParams, msAllowedPartHeight, wd, ++mark, null);
				}
				Vector footNotes = null;
				if (device.getFootnoteHeight(i) > 0) {
					for (Iterator it = docs.iterator(); it.hasNext();) {
						Document docMS = (Document) it.next();
						docMS.setFootnoteGeneration(true);
						footNotes = docMS.getFootnotes(i);
						if (footNotes != null)
							break;
					}
				}
				he = (PageHeaderElement) footerPages.get("" + i);
				if (he != null
						&& (i < totalPages - 1 || he
								.getAttribute("scope", "", false).indexOf(
										"skiplast") < 0) || footNotes != null) {
					paintHeaderFooterPage(device, true, he, docTitle1, totalPages, i, dynamicParams, msAllowedPartHeight, wd, ++mark, footNotes);
				}
				if (parser != null) {
					parser.profile("page " + (i + 1)
							+ " HTML inline headers/footers are done");
				}
			}
		}
		device.updateInsets(moreIns);
		// Watermarks are drawn on every selected page when either mark has a watermark URL.
		if ((headerMark != null && headerMark.getWatermarkUrl() != null)
				|| (footerMark != null && footerMark.getWatermarkUrl() != null)) {
			for (int i = 0; i < totalPages; i++) {
				if (isPageInRange(i + 1)) {
					device.startExtraPageObject(i, false);
					device.resetOrigin();
					device.printWatermarks(headerMark, footerMark, parser == null ? null : parser.getDocumentBase(), debug);
				}
			}
		}
		if (mergeDocument != null) {
			try {
				// The external PDF is parsed only now, after all generated pages exist. A parse
				// failure becomes an IOException.
				mergeDocument.parse();
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException("PDF Merge: Parsing of PDF failed: " + e.getMessage());
			}
			device.addPages(mergeDocument, mergeStartPage, mergeEndPage, mergeAppend);
		}	


		device.dispose();

		if (mergeDocument != null) {
			mergeDocument.close();
			mergeDocument = null;
		}
		if (debug) {
			long millis = System.currentTimeMillis() - startTime;
			System.out.println("done in " + millis + "ms.");
		}
		if (parser != null) {
			parser.profile("end PDF generation");
		}
		if (progressMeter != null) {
			progressMeter.update(100, null);
		}
		// The cache is kept for the next render; resetRenderState only removes its inline
		// resources.
		this.resourceCache = cache;
		resetRenderState();
	}

	/**
	 * Builds one Document from the first source only and writes RTF in two painting passes.
	 * Headers and footers come from inline header elements and from the page marks, with page
	 * numbers left to RTF fields.
	 */
	private void renderRtf() throws IOException {
		ResourceCache cache = this.resourceCache;
		PD4MLHtmlParser parser;
		if (htmlReader != null) {
			parser = new PD4MLHtmlParser(htmlReader, documentBase, ttfPath,
					defaultTtfRegular, defaultTtfBold, defaultTtfItalic, false,
					sessionId, cookieManager, debug, cache, servletContext,
					-1, calledFromTagLib, renderProperties, pdfaOutput);

		} else if (htmlReaders != null) {
			parser = new PD4MLHtmlParser(htmlReaders[0], documentBase, ttfPath,
					defaultTtfRegular, defaultTtfBold, defaultTtfItalic, false,
					sessionId, cookieManager, debug, cache, servletContext,
					-1, calledFromTagLib, renderProperties, pdfaOutput);
		} else {
			parser = new PD4MLHtmlParser(urls[0], ttfPath, defaultTtfRegular,
					defaultTtfBold, defaultTtfItalic, false, sessionId,
					cookieManager, debug, cache, servletContext, -1,
					calledFromTagLib, renderProperties, pdfaOutput);
		}
		
		parser.setProgressMeter(progressMeter);
		ResourceCache newCache = parser.getCache();
		newCache.setHttpRequest(httpRequest, httpResponse);
		parser.setMoreStyles(additionalStyles);
			
		// This path falls back to ISO8859_1, not to file.encoding as the PDF path does.
		parser.setEncoding((documentEncoding == null ? ISO8859_1
				: documentEncoding));

		parser.setProfile(profile);
		parser.setIgnoreCharset(ignoreCharset);
		// RTF GENERATION:
		parser.setStructuredDocumentGeneration(true);		
		Document doc = parser.buildDocument();
		
		parser.profile("start layout build");
		// Layout uses the structured-document mode requested from the parser above, with Arabic
		// conversion turned off.
		doc.setDisableArabicConversion(true);

		doc.setDisableHyperlinks(disableHyperlinks);
		doc.setGenerateBookmarksFromAnchors(bookmarksFromAnchors);
		doc.setGenerateBookmarksFromHeadings(bookmarksFromHeadings);
		doc.setInitialUserSpaceWidth(htmlWidth);
		doc.setInitialPageSize(pageSize.width, pageSize.height);
		doc.setEnableTableBreaks(enableTableBreaks);
		
		doc.setGenerateForms(generateForms);

		doc.setFormFont(formFont);
		doc.setLegacyAbsoluteAddressSpace(legacyAbsoluteAddressSpace);
		// "rtfwmf" differs from "rtf" only by asking for native image objects.
		if ("rtfwmf".equalsIgnoreCase(outputFormatName)) {
			doc.setUseNativeImageObjects(true);
		}
		
		if (progressMeter != null) {
			int blocks = doc.countBlocks();
			progressMeter.setBlockCount(blocks);
		}

		doc.setRtfGeneration(true);
		doc.layout(htmlWidth);
		
		
		if (progressMeter != null) {
			progressMeter.update(30 + 20, null);
		}

		if (progressMeter != null) {
			progressMeter.setBlockCount(3);
		}
		parser.profile("start RTF output");
		if (progressMeter != null) {
			progressMeter.update(70 + 10, null);
		}

		int docSize = doc.getHeight();
		// A distinct first-page header or footer is needed when either mark says its first page
		// differs.
		boolean differentFirst = ((headerMark != null && headerMark.firstPageDiffers()) || (footerMark != null && footerMark
				.firstPageDiffers()));
		RtfGraphics rtf = new RtfGraphics(outputStream, htmlWidth,
				pageSize, pageInsets, differentFirst, doc.isRtl());
		if (authorName != null) {
			rtf.setAuthor(authorName);
		}
		String docTitle;
		if (documentTitle != null) {
			docTitle = documentTitle;
		} else {
			docTitle = doc.getTitle();
		}
		rtf.setTitle(docTitle);
		if (docTitle == null) {
			docTitle = "";
		}

		PageHeaderElement firstHeader = doc.getFirstHeader();
		PageHeaderElement firstFooter = doc.getFirstFooter();
	
		// When no start number was given, the marks' start numbers are used, the footer's winning
		// if both are above 1. The field keeps the adopted value for later renders.
		if (initialPageNumber == 1) {
			if (headerMark != null && headerMark.getInitialPageNumber() > 1) {
				initialPageNumber = headerMark.getInitialPageNumber();
			}
			if (footerMark != null && footerMark.getInitialPageNumber() > 1) {
				initialPageNumber = footerMark.getInitialPageNumber();
			}
		}
		// Points per HTML pixel, with the printable width held at no less than 1. For example, 520
		// / 640 = 0.8125.
		double wd = Math.max(1, pageSize.width - pageInsets.left - pageInsets.right);
		double scale = wd / htmlWidth;
		
		// first pass
		rtf.beginPhase(1);
		// First pass paints headers, footers and the body once in phase 1. The second pass paints
		// them again inside the begin and end header and footer blocks.
		if (firstHeader != null) {
			paintRtfHeaderFooter(rtf, firstHeader, docTitle, dynamicParams, htmlWidth, 0);
		}
		if (firstFooter != null) {
			paintRtfHeaderFooter(rtf, firstFooter, docTitle, dynamicParams, htmlWidth, 1);
		}
		if (headerMark != null) {
			if (differentFirst) {
				paintRtfPageMark(rtf, headerMark, docTitle, documentBase,
						htmlWidth, documentEncoding, newCache, scale, true);
			}
			paintRtfPageMark(rtf, headerMark, docTitle, documentBase, htmlWidth,
					documentEncoding, newCache, scale, false);
		}
		if (footerMark != null) {
			if (differentFirst) {
				paintRtfPageMark(rtf, footerMark, docTitle, documentBase,
						htmlWidth, documentEncoding, newCache, scale, true);
			}
			paintRtfPageMark(rtf, footerMark, docTitle, documentBase, htmlWidth,
					documentEncoding, newCache, scale, false);
		}
		doc.paint(0, 0, new Rectangle(0, 0, htmlWidth, docSize), rtf);
		parser.profile("pass 1 completed");

		if (progressMeter != null) {
			progressMeter.update(70 + 10, null);
		}
		// second pass
		rtf.beginPhase(2);
		
		if (firstHeader != null || headerMark != null) {
			// With a different first page, a first-page header block is written before the general
			// one; each block holds the page-mark content and the inline header.
			if (differentFirst) {
				rtf.beginHeader(true);
				paintRtfPageMark(rtf, headerMark, docTitle, documentBase, htmlWidth, documentEncoding, newCache, scale, true);
				paintRtfHeaderFooter(rtf, firstHeader, docTitle, dynamicParams, htmlWidth, 0);
				rtf.endHeader();
			}
			rtf.beginHeader(false);
			paintRtfPageMark(rtf, headerMark, docTitle, documentBase, htmlWidth,	documentEncoding, newCache, scale, false);
			paintRtfHeaderFooter(rtf, firstHeader, docTitle, dynamicParams,	htmlWidth, 0);
			rtf.endHeader();
		}
		
		
		// Footers mirror the header order, except that the inline footer is painted before the
		// page mark.
		if (firstFooter != null || footerMark != null) {
			if (differentFirst) {
				rtf.beginFooter(true);
				paintRtfHeaderFooter(rtf, firstFooter, docTitle, dynamicParams, htmlWidth, 1);
				paintRtfPageMark(rtf, footerMark, docTitle, documentBase, htmlWidth, documentEncoding, newCache, scale, true);
				rtf.endFooter();
			}
			rtf.beginFooter(false);

			paintRtfHeaderFooter(rtf, firstFooter, docTitle, dynamicParams, htmlWidth, 1);
			
			paintRtfPageMark(rtf, footerMark, docTitle, documentBase, htmlWidth, documentEncoding, newCache, scale, false);
			rtf.endFooter();
		}
		doc.paint(0, 0, new Rectangle(0, 0, htmlWidth, docSize), rtf);
		parser.profile("pass 2 completed");

		if (progressMeter != null) {
			progressMeter.update(70 + 10, null);
		}
		rtf.dispose();
		this.resourceCache = newCache;
		if (progressMeter != null) {
			progressMeter.update(100, null);
		}
		resetRenderState();

	}
	
	
	/**
	 * Lays out an inline header or footer for RTF. Page and total are replaced with PAGE and
	 * NUMPAGES field instructions, so the word processor fills in the numbers. The page field also
	 * carries the start page number. The element is shown only for this paint and hidden again
	 * afterwards.
	 */
	protected void paintRtfHeaderFooter(RtfGraphics rtf, PageHeaderElement elem, String docTitle, Map params, int width, int phase) {
		if (elem != null) {
			Document doc = elem.getDocument();
			doc.setHeaderFooterGeneration(true);
			elem.setVisible(true);
			if (params == null) {
				params = new HashMap();
			}
			String pgnstart = "PAGE";
			if (initialPageNumber >= 0) {
				pgnstart = "$[<]$[/]pgnstart" + initialPageNumber + " PAGE$[>]"; // init page number
			}
			params.put("title", docTitle);
			params.put("page", "$[<]$[/]field $[<]$[/]*$[/]fldinst " + pgnstart + " $[/]$[/]*MERGEFORMAT$[>]$[>]");
			params.put("total", "$[<]$[/]field $[<]$[/]*$[/]fldinst NUMPAGES $[/]$[/]*MERGEFORMAT$[>]$[>]");
			// The height of 100000 leaves the layout unbounded in practice; painting is clipped to
			// 400.
			Bounds bounds = new Bounds(0, 0, width, 100000);
			elem.setVariables(params, phase);
			elem.layout(bounds, 0);
			elem.paint(0, 0, new Rectangle(0, 0, width, 400), rtf);
			elem.setVisible(false);
			doc.setHeaderFooterGeneration(false);
		}
	}
	
	/**
	 * A mark with zero area height adds nothing. Without an HTML template, a three-cell table is
	 * built from the title and page-number templates, placed by alignment: 0 left, 1 center, 2
	 * right.
	 */
	protected void paintRtfPageMark(RtfGraphics rtf, PD4PageMark mark, String docTitle, URL docBase, int width, String encoding, ResourceCache cache, double scale, boolean first) {
		if (mark == null || mark.getAreaHeight() == 0) {
			return;
		}
		String tpl = (first? mark.getHtmlTemplate(1) : mark.getHtmlTemplate());
		if (tpl == null) {
			String tTitle = (first? mark.getTitleTemplate(1) : mark.getTitleTemplate());
			String tNumber = (first? mark.getPageNumberTemplate(1) : mark.getPageNumberTemplate());
			int alTitle = mark.getTitleAlignment();
			int alNumber = mark.getPageNumberAlignment();
			Color color = mark.getColor();
			Font font = first?mark.getFont(1) : mark.getFont();
			int size = mark.getFontSize();
			if (tTitle == null)
				tTitle = "";
			if (tNumber == null)
				tNumber = "";
			String cellLeft = "";
			String cellCenter = "";
			String cellRight = "";
			switch (alTitle) {
			case 0:
				cellLeft += tTitle;
				break;
			case 1:
				cellCenter += tTitle;
				break;
			case 2:
				cellRight += tTitle;
				break;
			}
			switch (alNumber) {
			case 0:
				// The number is joined after the title with a space, even when both share a cell.
				cellLeft += " " + tNumber;
				break;
			case 1:
				cellCenter += " " + tNumber;
				break;
			case 2:
				cellRight += " " + tNumber;
				break;
			}
			String style = "";
			if (font != null)
				style += "font-family: " + font.getFamily() + "; ";
			if (color != null) {
				// Setting bit 24 forces seven hex digits, so dropping the first one leaves a
				// zero-padded six-digit color. For example, 0x0000FF gives "10000ff" and then
				// "0000ff".
				String c = Integer.toHexString(color.getRGB() & 0xffffff | 0x1000000);
				style += "color: #" + c.substring(1)	+ "; ";
			}
			style += "font-size: " + size + "pt; ";
			tpl = "<table width=100% border=0 style=\"" + style
					+ "\"><tr><td width=33%>"
					+ cellLeft
					+ "</td><td align=center width=33%>"
					+ cellCenter
					+ "</td><td width=34% align=right>"
					+ cellRight
					+ "</td></tr></table>";
		}

		String pgnstart = "PAGE";
		if (initialPageNumber >= 0) {
			pgnstart = "$[<]$[/]pgnstart" + initialPageNumber + " PAGE$[>]"; // init page number
		}
		// $[total], $[page] and $[title] are replaced in that order, the first two with RTF field
		// markup.
		String html = StringUtil.replace(tpl, "$[total]", "$[<]$[/]field $[<]$[/]*$[/]fldinst NUMPAGES $[/]$[/]*MERGEFORMAT$[>]$[>]");
		html = StringUtil.replace(html, "$[page]", "$[<]$[/]field $[<]$[/]*$[/]fldinst " + pgnstart + " $[/]$[/]*MERGEFORMAT$[>]$[>]");
		html = StringUtil.replace(html, "$[title]", docTitle);
		PD4MLHtmlParser parser = new PD4MLHtmlParser(html, docBase, ttfPath, defaultTtfRegular, defaultTtfBold, defaultTtfItalic, true, sessionId, cookieManager,
				debug, cache, servletContext, scale, calledFromTagLib, renderProperties, pdfaOutput);
		parser.setMoreStyles(additionalStyles);
		parser.setEncoding(encoding);
		Document doc = parser.buildDocument();
		doc.setHeaderFooterGeneration(true);
		if (ttfPath != null) {
			doc.splitContentElementsByScriptGroups();
		}		
		doc.layout(width);
		doc.paint(0, 0, new Rectangle(0, 0, width, 4000), rtf);
	}	
	
	/**
	 * Paints one inline header or footer, and for footers the page's footnotes, onto page i after
	 * content generation. Page number and total are set from elem.pageNumber or from
	 * pageNumberOverrides. For example, with pageNumber 1 and 10 pages, index 0 shows page "1" of
	 * "10". The element is capped at maxHeight.
	 */
	protected void paintHeaderFooterPage(PD4Device device, boolean isFooter, PageHeaderElement elem, String docTitle, int total, int i, Map params, int maxHeight, int width, int phase, Vector footnotes) {
		Document doc = null;
		if (elem != null) {
			doc = elem.getDocument();
		} else if (footnotes != null && (FootnoteElement) footnotes.get(0) != null) {
		}
		if (doc != null) {
			doc.setHeaderFooterGeneration(true);
		}
		// The target page is reopened and the origin reset before anything is drawn.
		device.startExtraPageObject(i, false);
		device.resetOrigin();
		Integer overriddenPage = (Integer) pageNumberOverrides.get(new Integer(i));
		if (elem != null) {
			elem.setVisible(true);
			if (params == null) {
				params = new HashMap();
			}
			params.put("title", docTitle);
			if (overriddenPage != null) {
				params.put("page", overriddenPage.toString());
			} else {
				params.put("page", "" + (i + elem.pageNumber ));
			}
			params.put("total", "" + (total + elem.pageNumber - 1));
			Bounds bounds = new Bounds(0, 0, width, 100000);
			elem.setVariables(params, phase);
			elem.layout(bounds, 0);
			if (elem.getPreferredHeight() > maxHeight) {
				elem.setBodyHeight(maxHeight);
			}
		}

		// Footers are drawn upward from the bottom, above the footer mark's area when the mark has
		// a template for this page. Footnotes are then stacked above the footer, each one below
		// the previous.
		if (isFooter) {
			int shift = 0;
			if (footerMark != null) {
				boolean nz = footerMark.getHtmlTemplate(i) != null
						|| footerMark.getTitleTemplate(i) != null
						|| footerMark.getPageNumberTemplate(i) != null;
				shift = Math.max(0, (nz ? footerMark.getAreaHeight() : 0));
			}
			int htFooter = 0;
			if (elem != null) {
				htFooter = elem.getPreferredHeight();
				device.shiftOriginToBottom(shift, htFooter - 2);
				elem.paint(0, 0, new Rectangle(0, 0, width, htFooter), device);
			}
			int fh = device.getFootnoteHeight(i);
			if (fh > 0) {
				device.shiftOriginToBottom(shift, fh + htFooter);
				if (footnotes != null) {
					int ofsY = 0;
					Iterator notes = footnotes.iterator();
					while (notes.hasNext()) {
						FootnoteElement note = (FootnoteElement) notes.next();
						note.paint(0, ofsY, new Rectangle(0, 0, width, fh),
								device);
						ofsY += note.getHeight();
					}
				}
			}
		} else {
			// The header mark's area height is in points and is divided by the page's scale
			// factor; for example, 33 / 0.8125 + 0.5 gives 41 units. The inline header is drawn
			// just below it.
			int shift = 0;
			if (headerMark != null) {
				boolean nz = headerMark.getHtmlTemplate(i) != null
						|| headerMark.getTitleTemplate(i) != null
						|| headerMark.getPageNumberTemplate(i) != null;
				// header area height is converted to the page's source scale
				shift = Math.max(0,	(nz? (int) (headerMark.getAreaHeight() / device.getScaleFactor(i) + 0.5) : 0));
			}
			if (elem != null) {
				elem.paint(0, shift + 1, new Rectangle(0, 0, width, elem
						.getPreferredHeight() + shift), device);
			}
		}
		if (doc != null) {
			doc.setHeaderFooterGeneration(false);
		}
	}

	/**
	 * Lays out a header or footer element with title and page values filled in, and returns its
	 * height capped at maxHeight. The page value uses an override for index i when one is
	 * recorded, otherwise i + elem.pageNumber.
	 */
	protected int measureHeaderFooter(PageHeaderElement elem, String title, int i, Map params, int maxHeight, int width, int phase) {
		if (params == null) {
			params = new HashMap();
		}
		Integer overriddenPage = (Integer) pageNumberOverrides.get(new Integer(i));
		params.put("title", title);
		if (overriddenPage != null) {
			params.put("page", overriddenPage.toString());
		} else {
			params.put("page", "" + (i + elem.pageNumber));	}
		params.put("total", "XXX");
		Bounds bounds = new Bounds(0, 0, width, 100000);
		elem.setVariables(params, phase);
		// The layout mode here differs from painting, which uses 0.
		elem.layout(bounds, 3);
		if (elem.getPreferredHeight() > maxHeight) {
			elem.setBodyHeight(maxHeight);
		}
		return elem.getPreferredHeight();
	}

	/**
	 * Opens page i as an extra page object and paints each mark's background color and then its
	 * image. The page index is shifted by the mark's start number.
	 */
	protected void paintPageBackgrounds(PD4Device device, PD4PageMark headerMark, PD4PageMark footerMark, URL docBase, int i, ResourceCache cache) {
		device.startExtraPageObject(i, true);
		if (headerMark != null) {
			paintBackgroundImage(device, docBase, cache, headerMark.getPageBackgroundImageUrl(i + headerMark.getInitialPageNumber()), headerMark.getPageBackgroundColor(i
					+ headerMark.getInitialPageNumber()));
		}
		if (footerMark != null) {
			paintBackgroundImage(device, docBase, cache, footerMark.getPageBackgroundImageUrl(i + footerMark.getInitialPageNumber()), footerMark.getPageBackgroundColor(i
					+ footerMark.getInitialPageNumber()));
		}
		device.resetOrigin();
	}

	/**
	 * Paints the HTML templates of both marks on page i. Both ${...} and $[...] placeholders are
	 * replaced, with an override page number when one is recorded. The header is laid out at
	 * printable width / scale and clipped to the header area converted to layout units.
	 */
	protected void paintHtmlHeadersFooters(PD4Device device, PD4PageMark headerMark, PD4PageMark footerMark, String docTitle, URL docBase, int width, int total, int i, String encoding, ResourceCache cache, double scale) {
		device.startExtraPageObject(i, false);
		device.resetOrigin();
		Integer overriddenPage = (Integer) pageNumberOverrides.get(new Integer(i));
		String html;
		if (headerMark != null
				&& (html = headerMark.getHtmlTemplate(i
						+ headerMark.getInitialPageNumber())) != null) {
			// Pages with an index below getPagesToSkip get no HTML header.
			if (headerMark.getPagesToSkip() <= i) {
				PD4MLHtmlParser parser;
				String header = StringUtil.replace(html, "${total}", ""
						+ (total + headerMark.getInitialPageNumber() - 1));
				if (overriddenPage != null) {
					header = StringUtil.replace(header, "${page}", ""	+ overriddenPage.toString());
				} else {
					header = StringUtil.replace(header, "${page}", ""	+ (i + headerMark.getInitialPageNumber()));
				}
				header = StringUtil.replace(header, "${title}", docTitle);
				header = StringUtil.replace(header, "$[total]", ""
						+ (total + headerMark.getInitialPageNumber() - 1));
				if (overriddenPage != null) {
					header = StringUtil.replace(header, "$[page]", ""
							+ overriddenPage.toString());
				} else {
					header = StringUtil.replace(header, "$[page]", ""
							+ (i + headerMark.getInitialPageNumber()));
				}
				header = StringUtil.replace(header, "$[title]", docTitle);
				parser = new PD4MLHtmlParser(header,
						docBase, ttfPath, defaultTtfRegular,
						defaultTtfBold, defaultTtfItalic, true, sessionId,
						cookieManager, debug, cache, servletContext, scale,
						calledFromTagLib, renderProperties, pdfaOutput);
				parser.setMoreStyles(additionalStyles);
				parser.setEncoding(encoding);
				Document doc = parser.buildDocument();
				doc.setHeaderFooterGeneration(true);
				if (ttfPath != null) {
					doc.splitContentElementsByScriptGroups();
				}
				
				// Layout width in source units. For example, 520 pt / 0.8125 gives 640.
				int wd = (int) ((pageSize.width - pageInsets.left - pageInsets.right) / scale);
				doc.layout(wd);
				device.saveContext();
				device.setClip(0, 0, wd, (int) (headerMark.getAreaHeight() / scale + 0.5));
				doc.paint(0, 0,	new Rectangle(0, 0, wd, (int) (headerMark.getAreaHeight() / scale + 1.5)), device);
				device.restoreContext();
			}
		}
		if (footerMark != null
				&& (html = footerMark.getHtmlTemplate(i
						+ footerMark.getInitialPageNumber())) != null) {
			if (footerMark.getPagesToSkip() <= i) {
				PD4MLHtmlParser parser;
				String footer = StringUtil.replace(html, "${total}", "" + (total + footerMark.getInitialPageNumber() - 1));
				if (overriddenPage != null) {
					footer = StringUtil.replace(footer, "${page}", ""	+ overriddenPage.toString());
				} else {
					footer = StringUtil.replace(footer, "${page}", ""	+ (i + footerMark.getInitialPageNumber()));
				}
				footer = StringUtil.replace(footer, "${title}", docTitle);
				footer = StringUtil.replace(footer, "$[total]", ""
						+ (total + footerMark.getInitialPageNumber() - 1));
				if (overriddenPage != null) {
					footer = StringUtil.replace(footer, "$[page]", ""
							+ overriddenPage.toString());
				} else {
					footer = StringUtil.replace(footer, "$[page]", ""
							+ (i + footerMark.getInitialPageNumber()));
				}
				footer = StringUtil.replace(footer, "$[title]", docTitle);
				parser = new PD4MLHtmlParser(footer,
						docBase, ttfPath, defaultTtfRegular,
						defaultTtfBold, defaultTtfItalic, true, sessionId,
						cookieManager, debug, cache, servletContext, scale,
						calledFromTagLib, renderProperties, pdfaOutput);
				parser.setMoreStyles(additionalStyles);
				parser.setEncoding(encoding);
				Document doc = parser.buildDocument();
				doc.setHeaderFooterGeneration(true);
				
				if (ttfPath != null) {
					doc.splitContentElementsByScriptGroups();
				}
				// The footer uses the page's own scale factor and is drawn upward from the bottom
				// by the footer area height.
				int wd = (int) ((pageSize.width - pageInsets.left - pageInsets.right) / device.getScaleFactor(i));
				doc.layout(wd);
				device.shiftOriginToBottom( footerMark.getAreaHeight(), 0);
				doc
						.paint(
								0,
								0,
								new Rectangle(
										0,
										0,
										wd,
										(int) (footerMark.getAreaHeight() / device.getScaleFactor(i))),
								device);
			}
		}
	}

	/**
	 * Fills the page with the color first, then draws the image stretched to the full page size.
	 * "data:image" and "java:" locators are passed to the cache as they are; others are resolved
	 * against docBase. A malformed URL only triggers the debug hook.
	 */
	private void paintBackgroundImage(PD4Device device, URL docBase, ResourceCache cache, String locator, Color bkg) {
		if (bkg != null) {
			device.paintBackground(bkg);
		}
		if (locator != null) {
			ImageLoader data = null;
			boolean pattern = locator.regionMatches(true, 0, "data:image", 0, 10);
			if (pattern || locator.startsWith( "java:")) {
				data = cache.getImage(locator, locator,false, 0, 0);
			} else {
				try {
					data = cache.getImage(new URL(docBase, locator).toString(), locator, pattern, 0, 0 );
				} catch (MalformedURLException mbe) {
					debug("invalid image URL: " + locator);
				}
			}
			if (data != null) {
				// Compressed images are embedded from their raw bytes; other images are drawn from
				// the decoded image, if there is one.
				if (data.isCompressedFormat()) {
					device.embedPageBackgroundImage(data.getData(),
							data.getStreamBytes(),
							data.getName(),
							0, 0,
							pageSize.width, pageSize.height,
							data.width,
							data.height,
							data.getName(),
							data.isRasterFormat());
				} else {
					if (data.getImage2() != null)
						device.drawPageBackgroundImage(data.getImage2(), 0, 0, pageSize.width, pageSize.height, locator, null);
				}
			}
		}
	}

	/**
	 * Builds and lays out one Document from the first source for the image outputs. Missing image
	 * sizes are derived first. For example, page height 842 minus 25 and 25 gives 792, and 792 /
	 * 0.8125 gives 974.
	 */
	private Document buildLayoutDocument() throws IOException{
		if (imageWidth < 0) {
			imageWidth = htmlWidth;
		}
		if (imageHeight < 0) {
			imageHeight = predictPageHeight(pageInsets, pageSize, htmlWidth);
		}
		ResourceCache cache = this.resourceCache;
		PD4MLHtmlParser parser;
		if (htmlReader != null) {
			parser = new PD4MLHtmlParser(htmlReader, documentBase, ttfPath, defaultTtfRegular, defaultTtfBold, defaultTtfItalic, false, sessionId,
					cookieManager, debug, cache, servletContext, -1, calledFromTagLib, renderProperties, pdfaOutput);
		} else if (htmlReaders != null) {
			parser = new PD4MLHtmlParser(htmlReaders[0], documentBase, ttfPath, defaultTtfRegular, defaultTtfBold, defaultTtfItalic, false, sessionId,
					cookieManager, debug, cache, servletContext, -1, calledFromTagLib, renderProperties, pdfaOutput);
		} else {
			parser = new PD4MLHtmlParser(urls[0], ttfPath, defaultTtfRegular, defaultTtfBold, defaultTtfItalic, false, sessionId, cookieManager,
					debug, cache, servletContext, -1, calledFromTagLib, renderProperties, pdfaOutput);	
		}
		parser.setProgressMeter(progressMeter);
		ResourceCache newCache = parser.getCache();
		newCache.setHttpRequest(httpRequest, httpResponse);
		parser.setMoreStyles(additionalStyles);
		
		parser.setEncoding(documentEncoding);
		parser.setProfile(profile);
		parser.setIgnoreCharset(ignoreCharset);
		Document doc = parser.buildDocument();
		doc.setInitialUserSpaceWidth(htmlWidth);
		doc.setInitialPageSize(pageSize.width, pageSize.height);
		doc.setEnableTableBreaks(enableTableBreaks);
		
		doc.setFormFont(formFont);
		doc.setLegacyAbsoluteAddressSpace(legacyAbsoluteAddressSpace);
		
		if (progressMeter != null) {
			int blocks = doc.countBlocks();
			progressMeter.setBlockCount(blocks);
		}
		doc.layout(htmlWidth);
		
		if (progressMeter != null) {
			progressMeter.update(30 + 20, null);
		}

		// The new cache replaces the old one, as in the other render paths.
		this.resourceCache = newCache;
		return doc;
	}
	
	private void renderImages() throws IOException {
		Document doc = buildLayoutDocument();
		doc.setDisableArabicConversion(true);
		if (progressMeter != null) {
			progressMeter.update(70 + 10, null);
		}
		// png8 and png24 go to PageImageRenderer; tiff and tiffcomp go to TiffRenderer, differing
		// only in its last flag.
		if ("png8".equalsIgnoreCase(outputFormatName) || "png24".equalsIgnoreCase(outputFormatName)) {
			new PageImageRenderer().render(doc, outputFormatName,  imageWidth, imageHeight, outputStream);
		} 
		// "tiffcomp" is accepted by this dispatch and by the earlier format check in
		// renderDocument().
		if ("tiff".equalsIgnoreCase(outputFormatName) ) {
			new TiffRenderer().render(doc, imageWidth, imageHeight,	true, outputStream, false);
		}
		if ("tiffcomp".equalsIgnoreCase(outputFormatName)) {
			new TiffRenderer().render(doc, imageWidth, imageHeight,	true, outputStream, true);
		}
		if (progressMeter != null) {
			progressMeter.update(100, null);
		}
		resetRenderState();
	}		

	/**
	 * Renders the document from the given URL as images.
	 * 
	 * @param uri
	 *            document URL
	 * @param firstPage
	 *            first page
	 * @param lastPage
	 *            last page
	 * @return an array of <code>java.awt.image.BufferedImage</code>
	 * @throws java.io.IOException
	*/
	public BufferedImage[] renderAsImages(URL uri, int firstPage, int lastPage)
			throws IOException {
		// A null URL is rejected before any state changes; the single URL is also used as the
		// base.
		if (uri == null)
			throw new InvalidParameterException("URL is null");
		urls = new URL[1];
		urls[0] = uri;
		documentBase = uri;
		// PageImageRenderer returns one BufferedImage per page from firstPage to lastPage.
		Document doc = buildLayoutDocument();
		Vector images = new PageImageRenderer().render(doc, firstPage,
				lastPage, debug);
		// State is reset before the images are converted, because the vector already holds the
		// images.
		resetRenderState();
		// A null or empty result gives an empty array, never null.
		if (images != null && images.size() > 0) {
			BufferedImage imgs[] = new BufferedImage[images.size()];
			for (int i = 0; i < images.size(); i++) {
				imgs[i] = (BufferedImage) images.elementAt(i);
			}
			return imgs;
		}
		return new BufferedImage[0];
	}

	/**
	 * Renders HTML content as images.
	 * 
	 * @param reader
	 *            reader to read HTML content from
	 * @param documentBase
	 *            base URL for relative references
	 * @param firstPage
	 *            first page
	 * @param lastPage
	 *            last page
	 * @return an array of <code>java.awt.image.BufferedImage</code>
	 * @throws java.io.IOException
	*/
	public BufferedImage[] renderAsImages(StringReader reader, URL documentBase, int firstPage, int lastPage)
			throws IOException {
		// check universal parameters
		if (reader == null) {
			throw new InvalidParameterException("input stream reader is null");
		}
		// Unlike the URL overload, the base may be null here.
		htmlReader = reader;
		this.documentBase = documentBase;
		Document doc = buildLayoutDocument();
		Vector images = new PageImageRenderer().render(doc, firstPage, lastPage, debug);
		resetRenderState();
		if (images != null && images.size() > 0) {
			BufferedImage imgs[] = new BufferedImage[images.size()];
			for (int i = 0; i < images.size(); i++) {
				imgs[i] = (BufferedImage) images.elementAt(i);
			}
			return imgs;
		}
		return new BufferedImage[0];
	}

	/**
	 * Clears the per-call inputs and one-shot options. Page size, insets, page marks, added
	 * styles, output format, initial page number, cookies and the resource cache are kept for the
	 * next render.
	 */
	private void resetRenderState() {
		htmlReader = null;
		htmlReaders = null;
		outputStream = null;
		documentBase = null;
		urls = null;
		documentTitle = null;
		dynamicParams = null;
		actionHandlers = null;
		callParams.append("% .\n");
		documentEncoding = null;
		calledFromTagLib = false;
		multicolumnCount = 1;
		multicolumnGap = 0;
		renderProperties = null;

		pageRange = null;
		printDialogPopup = false;
		httpRequest = null;
		httpResponse = null;

		progressMeter = null;
		progressListener = null;
		mergeStream = null;
		mergeReader = null;

		// The cache stays for the next render; only its inline resources are dropped.
		if (resourceCache != null) {
			resourceCache.cleanInlineResources();
		}
	}

	/**
	 * Debug output hook; does nothing in this build.
	 * 
	 * @param debugMessage
	 *            a message
	 */
	public static void debug(String debugMessage) {
	}

	/**
	 * @param pt
	 *            a length in millimeters
	 * @return the length in points, rounded to the nearest integer
	 */
	public static final int translate(int pt) {
		// One millimeter is about 2.835 points, and adding 0.5 before truncating rounds positive
		// values to the nearest point. For example, 10 mm gives 28.35 + 0.5, which truncates to
		// 28.
		return (int)(pt * 2.835 + 0.5);
	}

	/**
	 * Returns a new Dimension with width and height swapped.
	 * 
	 * @param d
	 *            Dimension to change orientation of
	 * @return the Dimension with swapped width/height
	 */
	public Dimension changePageOrientation(Dimension d) {
		// A new Dimension is returned; the argument is left unchanged.
		return new Dimension(d.height, d.width);
	}

	/**
	 * Returns the ratio of the printable page width to the source width.
	 * 
	 * @param pageInsets
	 *            page insets
	 * @param pageSize
	 *            page size
	 * @param sourceWidth
	 *            source (HTML) width
	 * @return the scale factor
	 */
	public static final float predictScale(Insets pageInsets, Dimension pageSize, int sourceWidth) {
		// The printable width is held at no less than 1, so the scale stays positive when the
		// insets fill the page. For example, (595 - 50 - 25) / 640 gives 0.8125.
		int destinationUserWidth = pageSize.width - pageInsets.left	- pageInsets.right;
		if (destinationUserWidth < 1)
			destinationUserWidth = 1;
		return destinationUserWidth / (float) sourceWidth;
	}

	/**
	 * @param pageInsets
	 *            page insets
	 * @param pageSize
	 *            page size
	 * @param sourceWidth
	 *            source (HTML) width
	 * @return the page height in source units
	 */
	public static final int predictPageHeight(Insets pageInsets, Dimension pageSize, int sourceWidth) {
		// Printable height divided by the scale gives the page height in HTML units; for example,
		// 792 / 0.8125 gives 974.
		int destinationUserHeight = pageSize.height - pageInsets.top - pageInsets.bottom;
		if (destinationUserHeight < 1)
			destinationUserHeight = 1;
		float scale = predictScale(pageInsets, pageSize, sourceWidth);
		if (scale != 0.0f) {
			return (int) (destinationUserHeight / scale);
		}
		return 0;
	}

	/**
	 * Adds user-defined parameters. Recognized "pd4ml.*" keys are also applied
	 * as render properties or options.
	 * 
	 * @param params
	 *            map of parameter -> value pairs
	 */
	public void setDynamicParams(Map params) {
		// The first map is kept by reference and later maps are merged into it. Each recognized
		// pd4ml.* key is copied as text into renderProperties, or sets an option field directly;
		// unknown keys stay in the map only for placeholder substitution.
		if (dynamicParams == null) {
			dynamicParams = params;
		} else {
			dynamicParams.putAll(params);
		}
		if (params != null) {
			Iterator iter = params.keySet().iterator();
			Properties initProps = new Properties();
			while (iter.hasNext()) {
				Object key = iter.next();
				if ("pd4ml.sessionid.append".equals(key)) {
					// "" + value turns a null value into the text "null".
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.cache.enable".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.document.date".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.document.view.mode".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.extra.resource.loaders".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.mobile.device.optimize".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.mobile.device.width".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.ids.as.destinations".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.http.proxy".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.print.dialog.popup".equals(key)) {
					// The key's value is not checked, so any value turns the print dialog on.
					printDialogPopup = true;
					continue;
				}
				if ("pd4ml.basic.authentication".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.disable.external.attachments".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.allowed.resource.location".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.compression".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				// Only the exact value "true" enables legacy RTL; otherwise the key is checked
				// against the rest of the recognized keys.
				if ("pd4ml.legacy.rtl.mode".equals(key) && "true".equals(params.get(key))) {
					legacyRtl = true;
					continue;
				}
				if ("pd4ml.generate.tooltips".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.initial.page.number".equals(key)) {
					try {
						// A value that does not parse as an integer leaves the start page number
						// unchanged.
						this.initialPageNumber = Integer.parseInt(params.get(key).toString());
					} catch (Exception ex) {
					}
					continue;
				}
				if ("pd4ml.http.request.dispatcher".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.image.repository".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.cache.images.in.tmp.dir".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.media.type.print".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.fix.20130116".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.force.rtl".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.background.as.patterns".equals(key)) {
					initProps.put(key, "" + params.get(key));
					continue;
				}
				if ("pd4ml.absolute.address.space".equals(key)) {
					String val = (String) params.get(key);
					// Only the value "document", in any case, turns the legacy address space on.
					if ("document".equalsIgnoreCase(val))
						legacyAbsoluteAddressSpace = true;
					continue;
				}
			}
			// New properties are added to those collected earlier in this render, with later
			// values replacing earlier ones.
			if (initProps.size() > 0) {
				if (renderProperties == null) {
					renderProperties = initProps;
				} else {
					renderProperties.putAll(initProps);
				}
			}
		}
	}

	/**
	 * Gets information about the last rendering.
	 * 
	 * @param key
	 *            one of <i>pd4ml.total.pages</i>, <i>pd4ml.right.edge.px</i>,
	 *            <i>pd4ml.document.height.px</i>, <i>pd4ml.pdfa.status</i>
	 * @return a Long value, an array of <code>StatusMessage</code>-s or
	 *         <code>null</code> for unknown keys
	 */
	public Object getLastRenderInfo(String key) {
		// Counts are returned as Long; unknown keys give null.
		if ("pd4ml.total.pages".equals(key)) {
			return new Long(totalPages);
		}
		if ("pd4ml.right.edge.px".equals(key)) {
			return new Long(rightEdgePx);
		}
		if ("pd4ml.document.height.px".equals(key)) {
			return new Long(documentHeightPx);
		}
		if ("pd4ml.pdfa.status".equals(key)) {
			// The messages are copied into a new array in the order they were added.
			StatusMessage arr[] = new StatusMessage[pdfaMessages.size()];
			for (int i = 0; i < pdfaMessages.size(); i++) {
				arr[i] = (StatusMessage) pdfaMessages.get(i);
			}
			return arr;
		}
		return null;
	}

	/**
	 * Selects pages to be output, for example
	 * <code>"1-5,9-14,20+,odd,even"</code>.
	 * 
	 * @param pageRange
	 *            page selection
	 */
	public void outputRange(String pageRange) {
		// Parsed only when pages are painted, so an invalid selection shows up as pages being left
		// out.
		this.pageRange = pageRange;
	}

	/**
	 * Specifies output format.
	 * 
	 * @param format
	 *            output format name
	 */
	public void outputFormat(String format) {
		// "pdfa" in any case is never stored and only prints a warning. Any other name is stored
		// as given, and a name outside the RTF and image names produces PDF.
		if ("pdfa".equalsIgnoreCase(format) == false) {
			if (debug && !isPro())
				System.err
						.println("WARNING: outputFormat() takes no effect in non-Pro PD4ML versions");
			outputFormatName = format;
		}
		if ("pdfa".equalsIgnoreCase(format)) {
			if (debug && !dmsLicensed) {
				System.err
						.println("WARNING: outputFormat(PDFA) takes effect only in  PD4ML versions, licensed as DMS or Source Code");
			}
		}
	}

	/**
	 * Specifies output format and image size.
	 * 
	 * @param format
	 *            output format name
	 * @param width
	 *            output image width (at least 32)
	 * @param height
	 *            output image height (at least 32)
	 */
	public void outputFormat(String format, int width, int height) {
		// Both sizes are held at no less than 32 pixels before the format is set.
		imageWidth = Math.max(32, width);
		imageHeight = Math.max(32, height);
		outputFormat(format);
	}

	/**
	 * Clears the resource and font caches.
	 */
	public void clearCache() {
		// Clears the static resource and font caches shared by all instances, then drops this
		// instance's cache.
		ResourceCache.clearCache();
		FontUtil.clearCache();
		resourceCache = null;

	}

	/**
	 * Gets the resource cache of this instance.
	 * 
	 * @return an opaque reference to the PD4ML cache object.
	 */
	public PD4Cache getCache() {
		// Wraps the current cache, which may be null, so that another instance can share it
		// through setCache.
		PD4Cache cache = new PD4Cache();
		cache.setResourceCache(resourceCache);
		return cache;
	}

	/**
	 * Sets the resource cache; <code>null</code> is ignored.
	 * 
	 * @param cache
	 *            a reference to the cache object.
	 */
	public void setCache(PD4Cache cache) {
		// A null argument leaves the current cache in place.
		if (cache == null)
			return;
		resourceCache = cache.getResourceCache();
	}

	/**
	 * Assigns a listener for progress notifications.
	 * 
	 * @param listener
	 *            progress listener
	 */
	public void monitorProgress(PD4ProgressListener listener) {
		// The listener is used only by the next render, which clears it afterwards.
		this.progressListener = listener;
	}

	/**
	 * Pages are 1-based. A null or blank selection accepts all pages. "odd" and "even" tokens
	 * return false at once for the other parity, "a-b" and "a+" tokens mark a match, and a bare
	 * number returns true at once. For example, with "1-3,odd", page 2 matches "1-3" but fails
	 * "odd", while page 3 passes both.
	 */
	private boolean isPageInRange(int i) {
		if (pageRange == null || "".equals(pageRange.trim())) {
			return true;
		}
		boolean ret = false;
		StringTokenizer tokens = new StringTokenizer(pageRange, ",");
		while (tokens.hasMoreTokens()) {
			String range = tokens.nextToken().trim();
			if (range != null && !"".equals(range)) {
				if (range.indexOf("odd") >= 0) {
					if (i % 2 != 1) {
						return false;
					}
				}
				if (range.indexOf("even") >= 0) {
					if (i % 2 == 1) {
						return false;
					}
				}
				int n = -1;
				// The dash must come after the first character, so "-5" is not read as a range and
				// ends up in the bare-number check.
				if ((n = range.indexOf('-')) > 0) {
					try {
						String from = range.substring(0, n).trim();
						String to = range.substring(n + 1).trim();
						int f = Integer.parseInt(from);
						int t = Integer.parseInt(to);
						if (f <= i && t >= i) {
							ret = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}
				// "20+" accepts page 20 and every later page.
				if (range.endsWith("+")) {
					try {
						int f = Integer.parseInt(range.substring(0, range
								.length() - 1));
						if (f <= i) {
							ret = true;
						}
					} catch (Exception e) {
					}
					continue;
				}
				try {
					int f = Integer.parseInt(range);
					if (f == i) {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Errors and warnings issued while rendering.
	 */
	public static class StatusMessage {

		// list of messages; index 0 is used by renderDocument()
		public static StatusMessage messages[] = {
				new StatusMessage(1, 0,
						"setPermissions() call ignored. PDF/A does not allow document encryption"),
				new StatusMessage(1, 1,
						"Soft mask (alpha channel) of a translucent image is ignored"),
				new StatusMessage(2, 2,
						"Some document fonts are not embedded") };

		private int severity;

		private int code;

		private String message;

		private String details;

		/**
		 * The index into messages is the message code. The template is cloned so that setting
		 * details does not change the shared entry. A code past the end of the array gives null.
		 */
		public static StatusMessage getMessage(int code, String details) {
			if (code >= messages.length)
				return null;
			// clone builds a new message from severity, code and text only.
			StatusMessage message = (StatusMessage) messages[code].clone();
			message.setDetails(details);
			return message;
		}

		public StatusMessage(int severity, int code, String text) {
			// Details are left null until setDetails is called.
			this.severity = severity;
			this.code = code;
			this.message = text;
		}

		public Object clone() {
			return new StatusMessage(severity, code, message);
		}

		public String getDetails() {
			return details;
		}

		public void setDetails(String details) {
			this.details = details;
		}

		public boolean isError() {
			// Severity 2 marks an error.
			return severity == 2;
		}

		public boolean isWarning() {
			// Severity 1 marks a warning.
			return severity == 1;
		}

		public String getMessage() {
			return message;
		}

	}
}
