/*
 * Loads images, raw resource bytes and font metrics for document rendering, and memoizes them.
 * Bytes and images live as soft references either in a static synchronized map shared by all
 * instances or, when isCacheable flags a name, in a per-instance map; failed names are remembered
 * per instance and not retried while caching is on. getImage resolves a name and fetches through
 * getObject, which checks the allowed location, inserts the session id into remote URLs, tries
 * external loaders, then picks a loader by scheme. setHttpRequest must run before fetching for the
 * request-dispatch loader to be chosen.
 */
package org.wellarel.cache;

import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.wellarel.font.FallbackFontMetrics;
import org.wellarel.font.FontUtil;
import org.wellarel.html.doc.InlineResource;
import org.wellarel.html.doc.css.CssParser;
import org.wellarel.html.doc.view.ImageView;
import org.wellarel.html.parser.ParsedDocument;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.StringUtil;

public class ResourceCache {

    /**
     * Shared by every instance and thread; values are SoftReferences to byte arrays or ImageViews,
     * so the garbage collector may clear them under memory pressure. Image keys are "IMAGE+" plus
     * the name, byte keys the resolved name, so both kinds coexist in one map.
     */
    private static Map imageCache = Collections.synchronizedMap(new HashMap());
    /**
     * Per-instance counterpart of imageCache, used for names that isCacheable flags, so those
     * entries are never seen by other instances.
     */
    private HashMap imageRefs = new HashMap();
    /**
     * Static map from the composite key built in getFontMetrics to FallbackFontMetrics, held
     * strongly rather than through soft references; emptied only by clearCache.
     */
    private static Map fontMetricsCache = Collections.synchronizedMap(new HashMap());
    private HashMap sizeConverters = new HashMap();
    /**
     * Created lazily by addInlineResource; maps the text after "cid:" to its data, and while null
     * every cid: image lookup returns null.
     */
    private HashMap inlineResources;
    /**
     * Comma-separated class names instantiated as ResourceProviders by getObjectAlternativeWay;
     * the system property takes precedence over the extra properties.
     */
    private String extraResourceLoaders;
    /**
     * Holds "IMAGE+" image keys and plain byte keys that failed to load; consulted only when
     * cacheEnabled and never cleared here, so a failure stays remembered for this instance's
     * lifetime.
     */
    private ArrayList missingResources = new ArrayList();
    public boolean cacheEnabled;
    public boolean suppressRemote = false;
    public boolean debug = false;
    private String[] extraNames;
    /**
     * Lowercased, trimmed tokens of the comma-separated constructor argument, or an empty array
     * when it is null.
     */
    private String[] cacheNames;
    private String sessionId;
    /**
     * Inserted as ";name=id" into remote URLs by getObject; only a system property can change it.
     */
    private String sessionIdParam = "jsessionid";
    private boolean appendSessionId = true;
    private CookieManager cookieManager;
    private ServletContext servletContext;
    public String ttfDir;
    private String defaultSerif;
    private String defaultSansSerif;
    private String defaultMonospace;
    private Properties extraProperties;
    private boolean pdfa;
    /**
     * When non-null, getObject refuses non-local loads whose name contains ".." or does not start
     * with this prefix, compared case-insensitively.
     */
    private String allowedResourceLocation = null;
    protected HttpServletRequest httpRequest;
    protected HttpServletResponse httpResponse;
    protected boolean httpDispatcherEnabled = true;
    /**
     * When true, getObject skips the in-memory lookup for bytes, and new ImageViews receive this
     * flag.
     */
    public boolean cacheImagesInTmpDir = false;
    /**
     * Semicolon-separated directories; when set, getImage searches only the file-name part of an
     * image in each directory instead of the given location.
     */
    private String imageRepository;

    /**
     * Settings are read first from system properties inside try blocks, so a failure to read them
     * only logs or is ignored, then from the extra properties. For the boolean switches the extra
     * properties can only turn tmp-dir caching on and only turn session appending or the cache
     * off, never undo a system-property choice. The font defaults and the two name lists are
     * normalized here so later code only tests for null.
     */
    public ResourceCache(String cacheNames, String extraNames, String sessionId,
                         ServletContext servletContext, CookieManager cookieManager,
                         String ttfDir, String defaultSerif, String defaultSansSerif,
                         String defaultMonospace, Properties extraProperties,
                         boolean disableCache, boolean debug) {
        this.extraProperties = extraProperties;
        if (extraProperties != null) {
            imageRepository = extraProperties.getProperty("pd4ml.image.repository");
            if (imageRepository != null) {
                try {
                    // The placeholder is replaced by the working directory, e.g.
                    // "$[current.dir]/img" becomes the value of user.dir followed by "/img".
                    imageRepository = StringUtil.replace(imageRepository, "$[current.dir]", System.getProperty("user.dir"));
                } catch (Throwable ex) {
                	 ex.printStackTrace();
                }
            }
        }
        try {
            extraResourceLoaders = System.getProperty("pd4ml.extra.resource.loaders");
        } catch (Throwable ex) {
            System.out.println("pd4ml warning: cannot read environment variables");
        }
        // The extra properties are consulted only when the system property is absent.
        if (extraResourceLoaders == null && extraProperties != null) {
            extraResourceLoaders = extraProperties.getProperty("pd4ml.extra.resource.loaders");
        }
        try {
            if ("disable".equalsIgnoreCase(System.getProperty("pd4ml.http.request.dispatcher"))) {
                httpDispatcherEnabled = false;
            }
        } catch (Throwable ex) {
            System.out.println("pd4ml warning: cannot read environment variables");
        }
        if (extraResourceLoaders == null && extraProperties != null
                && "disable".equalsIgnoreCase(extraProperties.getProperty("pd4ml.http.request.dispatcher"))) {
            httpDispatcherEnabled = false;
        }
        try {
            if ("true".equalsIgnoreCase(System.getProperty("pd4ml.cache.images.in.tmp.dir"))) {
                cacheImagesInTmpDir = true;
            }
        } catch (Throwable ex) {
        }
        if (extraProperties != null && "true".equalsIgnoreCase(extraProperties.getProperty("pd4ml.cache.images.in.tmp.dir"))) {
            cacheImagesInTmpDir = true;
        }

        try {
            // The parameter name comes only from the system property, defaulting to "jsessionid";
            // the extra properties do not change it.
            sessionIdParam = System.getProperty("pd4ml.sessionid.varname", "jsessionid");
            if ("false".equalsIgnoreCase(System.getProperty("pd4ml.sessionid.append", "true"))) {
                appendSessionId = false;
            }
        } catch (Throwable ex) {
        }
        if (extraProperties != null && "false".equalsIgnoreCase(extraProperties.getProperty("pd4ml.sessionid.append", "true"))) {
            appendSessionId = false;
        }
        try {
            if ("false".equalsIgnoreCase(System.getProperty("pd4ml.cache.enable", "true"))) {
                disableCache = true;
            }
        } catch (Throwable ex) {
        }
        if (extraProperties != null && "false".equalsIgnoreCase(extraProperties.getProperty("pd4ml.cache.enable", "true"))) {
            disableCache = true;
        }

        this.debug = debug;
        // Caching ends up off if the argument or either property source disabled it.
        this.cacheEnabled = !disableCache;
        this.sessionId = sessionId;
        this.cookieManager = cookieManager;
        this.servletContext = servletContext;
        this.ttfDir = ttfDir;
        // Blank default font names become null, e.g. "  " trims to "" and is then cleared below.
        this.defaultMonospace = defaultMonospace == null ? null : defaultMonospace.trim();
        this.defaultSansSerif = defaultSansSerif == null ? null : defaultSansSerif.trim();
        this.defaultSerif = defaultSerif == null ? null : defaultSerif.trim();
        if (this.defaultMonospace != null && this.defaultMonospace.length() == 0) {
            this.defaultMonospace = null;
        }
        if (this.defaultSansSerif != null && this.defaultSansSerif.length() == 0) {
            this.defaultSansSerif = null;
        }
        if (this.defaultSerif != null && this.defaultSerif.length() == 0) {
            this.defaultSerif = null;
        }

        if (cacheNames != null) {
            // StringTokenizer skips empty tokens, so "A, b,,C" gives the array {"a", "b", "c"} of
            // length 3.
            StringTokenizer tokens = new StringTokenizer(cacheNames, ",");
            this.cacheNames = new String[tokens.countTokens()];
            int cnt = 0;
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken().trim().toLowerCase();
                this.cacheNames[cnt++] = token;
            }
        } else {
            this.cacheNames = new String[0];
        }
        if (extraNames != null) {
            StringTokenizer tokens = new StringTokenizer(extraNames, ",");
            this.extraNames = new String[tokens.countTokens()];
            int cnt = 0;
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken().trim().toLowerCase();
                this.extraNames[cnt++] = token;
            }
        } else {
            this.extraNames = new String[0];
       }
        if (extraProperties != null) {
        	allowedResourceLocation = extraProperties.getProperty("pd4ml.allowed.resource.location");
        }
    }

    /**
     * Returns one shared 4x4 ARGB image kept under a fixed key; a new buffered image starts with
     * all pixels zero, which is fully transparent. It is rebuilt only when the soft reference has
     * been cleared.
     */
    public Image getSpacerImage() {
        String ref = "IMAGE+SPACER";
        SoftReference sr = (SoftReference) imageCache.get(ref);
        if (sr != null) {
            Image image = (Image) sr.get();
            if (image != null) {
                return image;
            }
        }
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        sr = new SoftReference(image);
        imageCache.put(ref, sr);
        return image;
    }

    /**
     * Loads the handler class by fixed name, trying Class.forName, then the thread's context class
     * loader, then this class's loader, instantiates it on every call and decodes the bytes it
     * returns into an ImageView at the requested size. The result is never cached, and the listed
     * exceptions are only logged before returning null.
     */
    public ImageView getDynamicImage(String name, int width, int height, String cssId, HashMap styles,
                                     String className, Vector contents) {
        try {
            Class canvasHandler;
            try {
                canvasHandler = Class.forName("PD4CanvasHandler");
            } catch (ClassNotFoundException ex) {
                try {
                    canvasHandler = Thread.currentThread().getContextClassLoader().loadClass("PD4CanvasHandler");
                } catch (ClassNotFoundException ex1) {
                    canvasHandler = ResourceCache.class.getClassLoader().loadClass("PD4CanvasHandler");
                }
            }
            if (canvasHandler == null) {
            	return null;
            }
            byte[] bytes = ((DynamicImageHandler) canvasHandler.newInstance()).getImage(name, width, height, cssId, styles, className, contents);
            if (bytes == null) {
            	return null;
            }
            ImageView image = new ImageView(this.cacheImagesInTmpDir, debug);
            image.load(bytes, "<canvas>", false, debug, width, height);
            return image;
        } catch (ClassNotFoundException ex2) {
            logDebug("External resource loader PD4CanvasHandler not found.");
        } catch (InstantiationException ex2) {
            logDebug("External resource loader PD4CanvasHandler instantiation exception");
        } catch (IllegalAccessException ex2) {
            logDebug("External resource loader PD4CanvasHandler illegal access exception");
        } catch (Exception ex2) {
            logDebug("External resource loader PD4CanvasHandler failed");
            ex2.printStackTrace();
        }
        return null;
    }

    public ImageView getImage(String name, boolean useTransparent) {
        // Width and height of 0 are passed on to ImageView.load for every image fetched this way.
        return getImage(name, name, useTransparent, 0, 0);
    }

    /**
     * cid: images come straight from inline resources; other names may become file URLs, are
     * looked up in the caches, fetched from the image repository or through getObject, decoded,
     * and stored unless they are data: URIs. Any failure yields null, and the name is added to
     * missingResources unless isCacheable flagged it.
     */
    public ImageView getImage(String name, String originalName, boolean useTransparent, int width, int height) {
        if (name == null) {
            return null;
        }
        boolean embedded = name.startsWith("data:");
        boolean isJava = name.startsWith("java:");
        // cid: images skip both caches and the missing list, so they are decoded again on every
        // call.
        if (name.startsWith("cid:")) {
            if (inlineResources == null) {
                return null;
            }
            InlineResource inRes = (InlineResource) inlineResources.get(name.substring(4));
            if (inRes == null) {
                return null;
            }
            byte[] bytes = inRes.getData();
            logDebug("loading image: " + name);
            ImageView image = new ImageView(cacheImagesInTmpDir, debug);
            int type = image.load(bytes, name, useTransparent, debug, width, height);
            if (type == -1) {
                logDebug("unknown image type: " + name);
                return null;
            }
            return image;
        }

        // && binds tighter than ||, so "/a.png" becomes a file URL only without a servlet context,
        // while "C:\img\a.png" always becomes "file:C:\img\a.png".
        if (name.startsWith("/") && servletContext == null || name.length() > 2 && name.charAt(1) == ':') { // '/' on unix, drive letter on windows
            name = "file:" + name;
        }

        // The prefix keeps image entries apart from the raw byte entries getObject stores in the
        // same maps.
        String ref = "IMAGE+" + name;

        // A name that failed before returns null at once, without another fetch.
        if (cacheEnabled && missingResources.contains(ref)) {
            return null;
        }

        boolean isSessionCookie = isCacheable(name, appendSessionId && null != sessionId);

        // The shared map is checked only for unflagged names; the per-instance map is checked for
        // every name.
        if (cacheEnabled && !embedded) {
            if (!isSessionCookie) {
                SoftReference sr = (SoftReference) imageCache.get(ref);
                if (sr != null) {
                    ImageView image = (ImageView) sr.get();
                    if (image != null) {
                        return image;
                    }
                }
            }

            SoftReference sr = (SoftReference) imageRefs.get(ref);
            if (sr != null) {
                ImageView image = (ImageView) sr.get();
                if (image != null) {
                    return image;
                }
            }

            logDebug("image not yet in cache: " + name);
        }
        byte[] bytes = null;
        if (imageRepository != null && !embedded && !isJava) {
            StringTokenizer tokens = new StringTokenizer(imageRepository, ";");
            while (tokens.hasMoreTokens()) {
                String dir = tokens.nextToken();
                File directory = new File(dir);
                int n = -1;
                n = Math.max(name.lastIndexOf("/"), name.lastIndexOf("\\"));

                if (n < 0) {
                    n = name.lastIndexOf(":");
                }
                n++;
                String justName = name.substring(n);
                File imageFile = new File(directory, justName);
                try {
                    // originalName is passed on so the allowed-location check in getObject still
                    // sees the name the caller asked for.
                    bytes = getObject(imageFile.toURL().toString(), originalName);
                } catch (MalformedURLException ex) {
                }
                if (bytes != null) {
                	break;
                }
            }
        } else {
            bytes = getObject(name, originalName);
        }
        if (bytes == null) {
            if (!isSessionCookie) {
                missingResources.add(ref);
            }
            logDebug("image " + name + " not found.");
            return null;
        }
        // An empty payload is treated exactly like a missing resource.
        if (bytes.length == 0) {
            logDebug("image " + name + " has zero length.");
            if (!isSessionCookie) {
                missingResources.add(ref);
            }
            bytes = null;
            return null;
        }
        ImageView image = new ImageView(cacheImagesInTmpDir, debug);
        int type = image.load(bytes, name, useTransparent, debug, width, height);
        // A result of -1 means the bytes could not be decoded. When a session id is in use, the
        // image is fetched once more with ignoreSession set, so no session parameter is added, and
        // the retried image is then stored in the per-instance map.
        if (type == -1) {
            if (appendSessionId && sessionId != null) {
                bytes = getObject(name, originalName, true, false, false);
                if (bytes == null) {
                    if (!isSessionCookie) {
                        missingResources.add(ref);
                    }
                    logDebug("image " + name + " not found.");
                    return null;
                }
                if (bytes.length == 0) {
                    logDebug("image " + name + " has zero length.");
                    if (!isSessionCookie) {
                        missingResources.add(ref);
                    }
                    bytes = null;
                    return null;
                }
                isSessionCookie = true;
                image = new ImageView(cacheImagesInTmpDir, debug);
                type = image.load(bytes, name, useTransparent, debug, width, height);
            }
            if (type == -1) {
                if (!isSessionCookie) {
                    missingResources.add(ref);
                }
                logDebug("image type of " + name + " is unknown/unsupported.");
                return null;
            }
        }
        // data: images are decoded on every call and never stored.
        if (embedded) {
            return image;
        }

        if (isSessionCookie) {
            SoftReference sr = new SoftReference(image);
            imageRefs.put(ref, sr);
        } else {
            // If another caller stored a live image under this key meanwhile, that one is
            // returned, so callers share one instance.
            SoftReference sr = (SoftReference) imageCache.get(ref);
            if (sr != null) {
                ImageView old = (ImageView) sr.get();
                if (old != null) {
                    return old;
                }
            }
            sr = new SoftReference(image);
            imageCache.put(ref, sr);
        }
        return image;
    }

    /**
     * Uses the name as its own original name and applies the allowed-location check, session
     * handling and caching.
     */
    public byte[] getObject(String name) {
        return getObject(name, name, false, false, false);
    }

    /**
     * allowLocal true skips the allowed-location check entirely.
     */
    public byte[] getObject(String name, boolean allowLocal) {
        return getObject(name, name, false, allowLocal, false);
    }

    public byte[] getObject(String name, String originalName) {
        return getObject(name, originalName, false, false, false);
    }

    /**
     * Resolves the name, checks the allowed location, adds the session parameter, consults the
     * caches and missing list, then fetches through external loaders or a scheme-specific
     * ResourceProvider. ignoreSession suppresses the session parameter, dontcache returns fresh
     * bytes without storing them, and failures return null.
     */
    public byte[] getObject(String name, String originalName, boolean ignoreSession, boolean allowLocal, boolean dontcache) {
        if (name == null) {
            return null;
        }
        boolean embedded = name.startsWith("data:");
        if (!embedded) {
            // Every later step, including the location check, uses the name as returned by
            // ParsedDocument.decodeEntities.
            name = ParsedDocument.decodeEntities(name);
            if (!allowLocal && allowedResourceLocation != null) {
		        // Any "..", even inside a file name such as "a..b.png", rejects the load.
		        if (originalName.indexOf("..") >= 0 || name.indexOf("..") >= 0) {
                    logDebug("Loading of '" + originalName + "'"
                           + " is rejected."
                           + " '..' in the resource path is prohibited"
                           + " when 'PD4ML_ALLOWED_RESOURCE_LOCATION != null'");
                    return null;
                }
				// The prefix is rewritten to a file URL in the field itself, e.g. "/srv/res"
				// becomes "file:/srv/res", so "file:/srv/res/a.png" then passes the test below.
				if (allowedResourceLocation.startsWith("/") || allowedResourceLocation.length() > 1 && allowedResourceLocation.charAt(1) == ':') { // '/' on unix, drive letter on windows
		            allowedResourceLocation = "file:" + allowedResourceLocation;
		        }
		        // java: names are exempt from the prefix test.
		        if (!name.startsWith("java:") && !name.toLowerCase().startsWith(allowedResourceLocation.toLowerCase())) {
                    logDebug("Loading of '" + originalName + "'"
                           + " is rejected."
                           + " '" + name + "'"
                           + " is out of scope defined with 'PD4ML_ALLOWED_RESOURCE_LOCATION=" + allowedResourceLocation + "'");
		        	return null;
		        }
		    }
        }

        // Besides the cases getImage handles, a leading '.' also marks a relative path, e.g.
        // "./img/a.png" becomes "file:./img/a.png".
        if (name.startsWith("/") && servletContext == null || name.length() > 2 && name.charAt(1) == ':' || name.length() > 2 && name.charAt(0) == '.') {
            // '/' on unix
            // drive letter on windows
            // relative path '.'
            name = "file:" + name;
        }

        if (name.startsWith("file:")) {
            // '#' is escaped so it stays part of the path instead of starting a URL fragment, e.g.
            // "file:/a#1.png" becomes "file:/a%231.png".
            name = StringUtil.replace(name, "#", "%23");
        }

        boolean sessionCookieIgnored = false;
        String altName = name;
        if (!ignoreSession && appendSessionId && null != sessionId
                && !name.toLowerCase().startsWith("file:") && !name.toLowerCase().startsWith("java:")
                && !name.toLowerCase().startsWith("data:")
                && name.indexOf(";" + sessionIdParam) < 0
                ) {
            sessionCookieIgnored = true;
            int n = name.indexOf("?");
            if (n >= 0) {
                name = name.substring(0, n) + ";" + sessionIdParam + "=" + sessionId
                        + name.substring(n);
            } else {
                name += ";" + sessionIdParam + "=" + sessionId;
            }
        }

        // Missing entries here are keyed by the final name, including any session parameter.
        if (cacheEnabled && missingResources.contains(name)) {
            return null;
        }

        boolean isSessionCookie = isCacheable(name, !ignoreSession && appendSessionId && null != sessionId);
        // In tmp-dir mode the in-memory lookup is skipped, although a successful fetch below is
        // still stored.
        if (cacheEnabled && !embedded && !cacheImagesInTmpDir) {
            if (isSessionCookie) {
                SoftReference sr = (SoftReference) imageRefs.get(name);
                if (sr != null) {
                    byte[] data = (byte[]) sr.get();
                    if (data != null) {
                        return data;
                    }
                }
            }

            SoftReference sr = (SoftReference) imageCache.get(name);
            if (sr != null) {
                byte[] data = (byte[]) sr.get();
                if (data != null) {
                    return data;
                }
            }
        }
        if (cacheEnabled) {
            if (!embedded) {
                logDebug("not yet in cache: " + name);
            }
        } else {
            logDebug("cache disabled. (re-)reading " + name);
        }

        byte[] bytes = null;

        // External loaders are tried with the caller's original name first, then with the resolved
        // name.
        if (extraResourceLoaders != null) {
            bytes = getObjectAlternativeWay(originalName, ignoreSession);
            if (bytes == null) {
                bytes = getObjectAlternativeWay(name, ignoreSession);
            }
        }
        if (bytes == null) {
            // The loader is chosen by scheme: java:, then https:, then data:, then the
            // request-dispatch loader when both request and response are set, otherwise the
            // generic loader, which gets the servlet context only when no image repository is
            // configured.
            ResourceProvider rp;
            if (name.toLowerCase().startsWith("java:")) {
                rp = new JavaResourceLoader();
            } else if (name.toLowerCase().startsWith("https:")) {
                if (PD4Device.isVersionOlder14()) {
                    rp = new LegacySslResourceLoader();
                } else {
                    rp = new SslResourceLoader();
                }
            } else if (embedded) {
                rp = new DataResourceLoader();
            } else if (httpRequest != null && httpResponse != null) {
                rp = new HttpResourceLoader();
                rp.setServletContext(servletContext);
                rp.setHttpRequest(httpRequest, httpResponse);
            } else {
                rp = new ResourceLoader();
                if (imageRepository == null) {
                    rp.setServletContext(servletContext);
                }
            }
            rp.setCookies(cookieManager);
            if (extraProperties != null) {
                rp.setProxy(extraProperties.getProperty("pd4ml.http.proxy"));
                rp.setBasicAuthentication(extraProperties.getProperty("pd4ml.basic.authentication"));
            }
            try {
                try {
                    // With a request set, the unmodified name is tried first; otherwise the
                    // session-augmented one. On IOException the other form is tried only when a
                    // session parameter was actually appended.
                    if (httpRequest == null || httpResponse == null || altName.equals(name)) {
                        bytes = rp.getResourceAsBytes(name, debug);
                    } else {
                        bytes = rp.getResourceAsBytes(altName, debug);
                    }
                } catch (IOException ex) {
                    try {
                        if (!sessionCookieIgnored || altName.equals(name)) {
                            throw ex;
                        }
                        if (httpRequest == null || httpResponse == null) {
                            bytes = rp.getResourceAsBytes(altName, debug);
                        } else {
                            bytes = rp.getResourceAsBytes(name, debug);
                        }
                    } catch (IOException iOEx) {
                        // Only this exact message triggers a single retry through the legacy SSL
                        // loader with the session-augmented name; any other error propagates to
                        // the outer handler.
                        if ("older ssl version".equals(iOEx.getMessage())) {
                            rp = new LegacySslResourceLoader();
                            rp.setCookies(cookieManager);
                            if (extraProperties != null) {
                                rp.setProxy(extraProperties.getProperty("pd4ml.http.proxy"));
                            }
                            bytes = rp.getResourceAsBytes(name, debug);
                        } else {
                            throw iOEx;
                        }
                    }
                }
                // A null result is turned into a failure so the name is recorded as missing.
                if (bytes == null) {
                    throw new IOException();
                }
                // Bytes are returned without storing when caching is off, the source is a data:
                // URI, or the caller asked for dontcache.
                if (!cacheEnabled || embedded || dontcache) {
                    return bytes;
                }
                if (isSessionCookie) {
                    SoftReference sr = new SoftReference(bytes);
                    imageRefs.put(name, sr);
                    return bytes;
                }
                // A live entry stored meanwhile by another caller wins over the new bytes.
                SoftReference sr = (SoftReference) imageCache.get(name);
                if (sr != null) {
                    byte[] data = (byte[]) sr.get();
                    if (data != null) {
                        return data;
                    }
                }
                sr = new SoftReference(bytes);
                imageCache.put(name, sr);
            } catch (IOException iOEx) {
                // bytes is still null here, so the caller gets null; flagged names are not added
                // to the missing list.
                if (!isSessionCookie) {
                    missingResources.add(name);
                }
                logDebug("resource " + name + " not found.");
                return bytes;
            }
        }
        return bytes;
    }

    /**
     * Each comma-separated class name is loaded through three class loaders, instantiated anew,
     * and configured with cookies, proxy, servlet context, request and session id. The first
     * loader that returns non-null bytes wins; IOException and class-loading errors are logged and
     * the next loader is tried, and null means none succeeded.
     */
    public byte[] getObjectAlternativeWay(String name, boolean ignoreSession) {
        if (name == null) {
            return null;
        }
        if (extraResourceLoaders == null) {
            return null;
        }
        StringTokenizer tokens = new StringTokenizer(extraResourceLoaders, ",");
        while (tokens.hasMoreElements()) {
            String loaderName = tokens.nextToken();
            try {
                Class clazz;
                try {
                    clazz = Class.forName(loaderName);
                } catch (ClassNotFoundException ex) {
                    try {
                        clazz = Thread.currentThread().getContextClassLoader().loadClass(loaderName);
                    } catch (ClassNotFoundException ex1) {
                        clazz = ResourceCache.class.getClassLoader().loadClass(loaderName);
                    }
                }
                ResourceProvider rp = (ResourceProvider) clazz.newInstance();
                rp.setCookies(cookieManager);
                if (extraProperties != null) {
                    rp.setProxy(extraProperties.getProperty("pd4ml.http.proxy"));
                }
                rp.setServletContext(servletContext);
                rp.setHttpRequest(httpRequest, httpResponse);
                rp.setSessionID(sessionId);
                byte[] bytes = rp.getResourceAsBytes(name, debug);
                if (bytes == null) {
                    continue;
                }
                return bytes;
            } catch (IOException ex) {
                logDebug("External resource loader: " + loaderName + " cannot load " + name + "");
            } catch (ClassNotFoundException ex) {
                logDebug("External resource loader: " + loaderName + " not found. Make sure \"pd4ml.extra.resource.loaders\" value is correct ");
            } catch (InstantiationException ex) {
                logDebug("External resource loader: " + loaderName + " instantiation exception");
            } catch (IllegalAccessException ex) {
                logDebug("External resource loader: " + loaderName + " illegal access exception");
            }
        }
        return null;
    }

    private boolean isCacheable(String name, boolean isSessionCookie) {
        String lName = name.toLowerCase();
        if (lName.startsWith("java:") || lName.startsWith("file:")) {
            return false;
        }
        if (lName.endsWith(".ttf") || lName.endsWith(".otf") || lName.indexOf(".ttc_") > 0) {
            return false;
        }
        if (isSessionCookie) {
            return true;
        }
        if (lName.endsWith(".css")) {
            return false;
        }
        return true;
    }

    /**
     * The cache key joins the names with ':' and adds style, size, embed, ttfDir and, if an
     * alphabet is given, the Unicode block of its first character. Names {"Arial","serif"}, style
     * 1, size 12, embed true, ttfDir "/fonts" give "Arial:serif::1:12:true:/fonts"; a null ttfDir
     * appears as "null", so it gets separate entries.
     */
    public FallbackFontMetrics getFontMetrics(String[] names, int style, int size, boolean embed, String repAlpabet) {
        if (repAlpabet != null && repAlpabet.length() == 0) {
            repAlpabet = null;
        }
        String ref = "";
        for (int i = 0; names != null && i < names.length; i++) {
            ref += names[i] + ":";
        }
        ref += ":" + style + ":" + size + ":" + embed + ":" + ttfDir + (repAlpabet == null ? "":":" + Character.UnicodeBlock.of(repAlpabet.charAt(0)));
        FallbackFontMetrics fm = (FallbackFontMetrics) fontMetricsCache.get(ref);
        FallbackFontMetrics fallback = null;
        // Cached embeddable metrics that cannot show the alphabet are rebuilt and the old ones are
        // kept as the fallback of the new ones.
        if (embed && repAlpabet != null && fm != null && !fm.canDisplayText(repAlpabet)) {
            fallback = fm;
            fm = null;
        }
        if (fm == null) {
            // TrueType files are used only when ttfDir is non-blank or PDF/A mode is on.
            if (ttfDir != null && ttfDir.trim().length() != 0 || pdfa) {
                try {
                    try {
                        fm = new FallbackFontMetrics(names, style, size, ttfDir, embed, pdfa, repAlpabet);
                        fm.setFallback(fallback);
                        fontMetricsCache.put(ref, fm);
                    } catch (FileNotFoundException ex) {
                        // Only in PDF/A mode is a missing font retried from the bundled
                        // "java:/defaultfonts" location; otherwise the failure goes to the
                        // substitution logic below.
                        if (!pdfa) {
                            throw ex;
                        }
                        fm = new FallbackFontMetrics(names, style, size, "java:/defaultfonts", embed, pdfa, repAlpabet);
                   	    fm.setFallback(fallback);
                        fontMetricsCache.put(ref, fm);
                    }
                } catch (FileNotFoundException ex) {
                    // Generic names are matched by prefix, case-insensitively: "serif",
                    // "sansserif" or "sans-serif", and "monospace" select the configured defaults,
                    // and the last matching name decides s. Each name is also mapped through
                    // FontUtil.mapFamilyName, with the results "Times New Roman", "Helvetica" and
                    // "Courier New" replaced by the configured defaults.
                    String s = null;
                    HashSet families = new HashSet();
                    for (int i = 0; names != null && i < names.length; i++) {
                        if (names[i] != null) {
                            if (defaultSerif != null && names[i].length() >= "serif".length() && "serif".equalsIgnoreCase(names[i].substring(0, "serif".length()))) {
                                s = defaultSerif;
                            }
                            if (defaultSansSerif != null && names[i].length() >= "sansserif".length() && ("sansserif".equalsIgnoreCase(names[i].substring(0, "sansserif".length()))
                                     || names[i].length() >= "sans-serif".length() && "sans-serif".equalsIgnoreCase(names[i].substring(0, "sans-serif".length())))) {
                                s = defaultSansSerif;
                            }
                            if (defaultMonospace != null && names[i].length() >= "monospace".length() && "monospace".equalsIgnoreCase(names[i].substring(0, "monospace".length()))) {
                                s = defaultMonospace;
                            }
                            String alt = FontUtil.mapFamilyName(names[i]);
                            if (alt != null) {
                                if (defaultSerif != null && "Times New Roman".equalsIgnoreCase(alt)) {
                                    alt = defaultSerif;
                                }
                                if (defaultSansSerif != null && "Helvetica".equalsIgnoreCase(alt)) {
                                    alt = defaultSansSerif;
                                }
                                if (defaultMonospace != null && "Courier New".equalsIgnoreCase(alt)) {
                                    alt = defaultMonospace;
                                }
                                families.add(alt);
                            }
                        }
                    }
                    // s comes first, then the mapped families in HashSet order, which is
                    // unspecified; with no candidates at all, only the default serif is tried.
                    String[] alternatives = new String[(s != null ? 1 : 0) + families.size()];
                    if (alternatives.length > 0) {
                        int n = 0;
                        if (s != null) {
                            alternatives[n++] = s;
                        }
                        Iterator iterator = families.iterator();
                        while (iterator.hasNext()) {
                            alternatives[n++] = (String) iterator.next();
                        }
                    } else {
                        if (defaultSerif != null) {
                            alternatives = new String[1];
                            alternatives[0] = defaultSerif;
                        }
                    }
                    if (alternatives.length > 0) {
                        try {
                            FallbackFontMetrics fbm = new FallbackFontMetrics(alternatives, style, size, ttfDir, embed, pdfa, repAlpabet);
                            fontMetricsCache.put(ref, fbm);
                            return fbm;
                        } catch (FileNotFoundException ex1) {
                            // When the alternatives also fail they are appended to the requested
                            // names, e.g. {"X"} plus {"Arial"} becomes {"X","Arial"}, for the
                            // attempts below.
                            if (names == null) {
                                names = new String[0];
                            }
                            String[] names1 = new String[names.length + alternatives.length];
                            System.arraycopy(names, 0, names1, 0, names.length);
                            System.arraycopy(alternatives, 0, names1, names.length, alternatives.length);
                            names = names1;
                        }
                    }
                    // The four-argument constructor takes no font directory. For styled requests a
                    // less styled TrueType face is then tried: BOLD or ITALIC falls back to PLAIN,
                    // BOLD|ITALIC tries BOLD then ITALIC, and if every attempt fails the
                    // four-argument metrics stay.
                    fm = new FallbackFontMetrics(names, style, size, embed);
                    FallbackFontMetrics saveFM = fm;
                    switch (style) {
                        case Font.BOLD:
                        case Font.ITALIC:
                            try {
                                fm = new FallbackFontMetrics(names, Font.PLAIN, size, ttfDir, embed, pdfa, repAlpabet);
                            } catch (FileNotFoundException ex1) {
                                fm = saveFM;
                            }
                            break;
                        case Font.BOLD | Font.ITALIC:
                            try {
                                fm = new FallbackFontMetrics(names, Font.BOLD, size, ttfDir, embed, pdfa, repAlpabet);
                            } catch (FileNotFoundException ex1) {
                                try {
                                    fm = new FallbackFontMetrics(names, Font.ITALIC, size, ttfDir, embed, pdfa, repAlpabet);
                                } catch (FileNotFoundException ex2) {
                                }
                            }
                            break;
                    }
                    fontMetricsCache.put(ref, fm);
                }
            } else {
                // Without a font directory or PDF/A mode, only the four-argument metrics are
                // built.
                fm = new FallbackFontMetrics(names, style, size, embed);
                fontMetricsCache.put(ref, fm);
            }
        }
        return fm;
    }

    private void logDebug(String message) {
        if (debug) {
            System.out.println(message);
        }
    }

    public String getDefaultMonospace() {
        return defaultMonospace;
    }

    public String getDefaultSansSerif() {
        return defaultSansSerif;
    }

    public String getDefaultSerif() {
        return defaultSerif;
    }

    /**
     * Memoized per instance and per rate, so equal Double rates share one converter.
     */
    public CssParser.SizeConverter getSizeConverter(Double rate) {
        CssParser.SizeConverter sc = (CssParser.SizeConverter) sizeConverters.get(rate);
        if (sc == null) {
            sc = new CssParser.SizeConverter(rate, false);
            sizeConverters.put(rate, sc);
        }
        return sc;
    }

    public String getTtfDir() {
        return ttfDir;
    }

    /**
     * Afterwards getFontMetrics skips TrueType files unless PDF/A mode is on, and its keys contain
     * "null" for the directory.
     */
    public void resetTtfDir() {
        ttfDir = null;
    }


    public void setPdfa(boolean pdfa) {
        this.pdfa = pdfa;
    }

    public void setHttpRequest(HttpServletRequest request, HttpServletResponse response) {
        // The request and response are kept only when dispatching is enabled and both are
        // non-null; otherwise both are cleared, so getObject falls back to the generic loader. A
        // session id from the request is used only if none was given to the constructor.
        if (httpDispatcherEnabled && request != null && response != null) {
            httpRequest = request;
            httpResponse = response;
            if (sessionId == null) {
                sessionId = HttpResourceLoader.getSessionId(request);
            }
        } else {
            httpRequest = null;
            httpResponse = null;
        }
    }

    /**
     * Empties both static maps for every instance; each instance's imageRefs and missingResources
     * are untouched.
     */
    public static void clearCache() {
        imageCache.clear();
        fontMetricsCache.clear();
    }

    public Properties getExtraProperties() {
        return extraProperties;
    }

    /**
     * A later resource with the same id replaces the earlier one; the id is matched against the
     * text after "cid:" in getImage.
     */
    public void addInlineResource(String contenID, InlineResource resource) {
        if (inlineResources == null) {
            inlineResources = new HashMap();
        }
        inlineResources.put(contenID, resource);
    }

    public void cleanInlineResources() {
        // After this every cid: image lookup returns null until a resource is added again.
        inlineResources = null;
    }
}
