/*
 * Builds a block's content either from bytes in the document's data cache named by src or from
 * base64 text in the element body, decodes it as plain text, MIME parts or quoted-printable, and
 * parses the result as HTML into one child subtree. The constructor turns the encoding, charset,
 * debug and skipplain attributes into flags. Layout does the decoding and parsing at most once,
 * guarded by the parsed flag, then always defers to the block layout. In the body-text case, image
 * parts with a Content-ID are copied into inlineData and the element is registered with the data
 * cache under that id. decodeQuotedBytes reads charsetName, which layout may set from each text
 * part's headers and never resets, so a charset found in one part carries over to later parts.
 */
package org.wellarel.html.doc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class IncludeElement extends BlockElement implements InlineResource {
	private String source;
	private String encoding;
	/**
	 * Charset name from a part's Content-Type header; stays null until one is found.
	 */
	private String charsetName   = null;
	private boolean debug;
	private boolean quotedPrintable;
	private boolean mimeBody;
	private boolean quotedPrintableText = false;
	private boolean skipPlain;
	/**
	 * Starts empty and is replaced when an image part is found.
	 */
	private byte[] inlineData = new byte[0];
	/**
	 * Set only after a successful parse, so a failed parse is retried on the next layout.
	 */
	private boolean parsed = false;
	
	public IncludeElement(ElementStyle parent, HashMap attributes, ElementType elementType, Document document, StyleNode styleNode) {
		super(parent, attributes, elementType, document, styleNode);
		source = getStringAttribute("src", (String)null, false);
		// Encoding defaults to ISO8859_1; the keywords none, qp, qptxt and mimebody map back to
		// ISO8859_1 and set their flags, while any other value is kept as a charset name.
		encoding = getStringAttribute("encoding","ISO8859_1", false);
		if ("none".equalsIgnoreCase(encoding)) {
			encoding = "ISO8859_1";
		} else if ("qp".equalsIgnoreCase(encoding)) {
			encoding = "ISO8859_1";
			quotedPrintable = true;
		} else if ("qptxt".equalsIgnoreCase(encoding)) {
			encoding = "ISO8859_1";
			quotedPrintable = true;
			quotedPrintableText = true;
		} else if ("mimebody".equalsIgnoreCase(encoding)) {
			encoding = "ISO8859_1";
			mimeBody = true;
		}
		String charset = getStringAttribute("charset", (String)null, false);
		// An explicit charset overrides the encoding even after a keyword, and the flags the
		// keyword set stay on.
		if (charset != null) {
		    encoding = charset;
		}
		
		// Only the text true, in any letter case, turns these options on.
		debug = "true".equalsIgnoreCase(getStringAttribute("debug", "false", false));
		skipPlain = "true".equalsIgnoreCase(getStringAttribute("skipplain", "false", false));
	}
	
	public byte[] getData() {
		return inlineData;
	}
	
	public void layout(org.wellarel.html.util.ClipRectangle clipArea, int topIndent) {
		if (!parsed) { // the included content is parsed only once
			// origin stays null for a src include; only the body-text path keeps the decoded bytes
			// that the binary header check below needs.
			byte[] origin = null;
		    String cont = "";
			if (source != null) {
				byte[] data = getDocument().getDataCache().getObject(source);
			    try {
			        cont = new String(data,encoding);
			    } catch (UnsupportedEncodingException e) {
			        try {
			            if (debug) {
			              System.out.println("unknown encoding " + encoding + ", retry with " + "ISO8859_1");
			            }
			            // ISO8859_1 maps each byte to one char, so this fallback cannot lose
			            // bytes.
			            cont = new String(data,"ISO8859_1");
			        } catch (UnsupportedEncodingException ex) {
			        }
			    }
		    } else {
			    cont = getTextContent();
				// Without src, the element text is taken as base64 and decoded to bytes before the
				// charset is applied.
				origin = org.wellarel.html.util.Base64Decoder.decode(cont);
			    try {
			        cont = new String(origin, encoding);
			    } catch (UnsupportedEncodingException e) {
			        try {
			            if (debug) {
			              System.out.println("unknown encoding " + encoding + ", retry with " + "ISO8859_1");
			            }
			            cont = new String(origin, "ISO8859_1");
			        } catch (UnsupportedEncodingException ex) {
			        }
			    }
		    }
			// for rfc822:
			if (!"ignore".equalsIgnoreCase(getStringAttribute("rfc822", "decode", false))) {
			    // Unless rfc822 is ignore, encoded words in the text are decoded; a failure leaves
			    // the text unchanged.
			    try {
				    cont = org.wellarel.html.doc.util.MimeReader.decodeEncodedWords(cont, false);
			    } catch (UnsupportedEncodingException ex) {
			    }
			}
			if (debug) System.out.println("Content before:\n\n" + cont);
			// mimebody applies the string QP decoder to the whole text before any part splitting.
			if (mimeBody) {
				cont = decodeQuotedPrintable(cont);
			}
			String txt = "";
			// MIME parsing runs for every src include, but for body content only when the decoded
			// bytes are longer than 20 and start with 0x02 0x00; the header reads below stay
			// within index 13.
			if ((source != null) || (origin != null && origin.length > 20 && (origin[0] == 0x02 && origin[1] == 0x00))) {
			    int binBodyLen = 0;
				if (origin != null) {
					// Little-endian header fields: a 32-bit flag word at bytes 2 to 5 and 16-bit
					// lengths at 8-9, 10-11 and 12-13; e.g. bytes 10 and 11 holding 0x34 0x12 give
					// rfLen 0x1234 = 4660.
					int paramFlags = (origin[2] & 0xFF) + ((origin[3] & 0xFF) << 8) + ((origin[4] & 0xFF) << 16) + ((origin[5] & 0xFF) << 24); 
					int afLen = (origin[8] & 0xFF) + ((origin[9] & 0xFF) << 8);
					int rfLen = (origin[10] & 0xFF) + ((origin[11] & 0xFF) << 8);
					int msLen = (origin[12] & 0xFF) + ((origin[13] & 0xFF) << 8);
					int attachPos = origin.length - afLen;
					if (attachPos < 0) attachPos = 0;
					// e.g. a length of 1000 with afLen 200, rfLen 50 and msLen 30 gives attachPos
					// 800 and binBodyLen 880, the start of the image bytes copied below.
					binBodyLen = attachPos + rfLen + msLen;
					// Flag value 8 drops the text, flag value 1 skips attachPos plus rfLen chars,
					// otherwise attachPos chars are skipped; Math.min keeps each offset inside the
					// string.
					if ((paramFlags & 8) > 0) {
					    cont = "";
					} else if ((paramFlags & 1) > 0) {
						int offset = Math.min(attachPos + rfLen, cont.length());
						cont = cont.substring(offset);
					} else {
					    cont = cont.substring(Math.min(attachPos, cont.length()));
					}
				}

		        try {
				    // The text goes back to bytes in the platform default charset, and the loop
				    // handles one part per successful advance.
				    org.wellarel.html.doc.util.MimeReader mr = new org.wellarel.html.doc.util.MimeReader(new ByteArrayInputStream(cont.getBytes()));
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					while (mr.advance()) {
						String contentType = mr.getContentType();
						if (contentType == null) { // no mime headers, simple text
							String txtBody = cont.substring(cont.indexOf("\r\n")+2);
							txt = "<pre>" + txtBody + "</pre>";
							break;
						} 
					    boolean base64Encoded = false;
					    boolean qpEncoded = false;
				        // Non-text parts add nothing to txt; an image part with a Content-ID gets
				        // the bytes of origin from binBodyLen to the end, base64-decoded if its
				        // transfer encoding says so.
				        if (!contentType.startsWith("text")) {
				        	String att = mr.getContent();
				            base64Encoded = (mr.getContentTransferEncoding() != null ? mr.getContentTransferEncoding().indexOf("base64") >= 0 : false);
				        	if (att.indexOf("Content-Type: image") >= 0) {
				        		int cidx = att.indexOf("Content-ID: <");
				        		if (cidx >= 0) {
				        			int cidx2 = att.indexOf(">", cidx);
				        			if (cidx2 > 0 && origin != null && binBodyLen <= origin.length) {
				        				// cidx + 13 skips the 13 chars of "Content-ID: <", leaving
				        				// the id up to the closing bracket.
				        				String name = att.substring(cidx+13, cidx2);
				        				inlineData = new byte[origin.length-binBodyLen];
				        				System.arraycopy(origin, binBodyLen, inlineData, 0, origin.length-binBodyLen);
				        		        if (base64Encoded) inlineData = org.wellarel.html.util.Base64Decoder.decode(inlineData,0,inlineData.length);
				 					    getDocument().getDataCache().addInlineResource(name, this);
				        			    
				        			}
				        		}
				        	}
				        	continue;
				        }
				        // skipplain drops every text part, so only image registration remains.
				        if (skipPlain) continue;
				        // Without a transfer-encoding header, the qp or qptxt attribute decides
				        // whether QP applies.
				        qpEncoded = (mr.getContentTransferEncoding() != null ? mr.getContentTransferEncoding().indexOf("quoted-printable") >= 0 : quotedPrintable);
			            base64Encoded = (mr.getContentTransferEncoding() != null ? mr.getContentTransferEncoding().indexOf("base64") >= 0 : false);
				        String content = mr.getContent();
						if (content.indexOf("Content-Type:") >= 0) {
						    String charsetCmd = "charset=";
						    int cp = content.indexOf(charsetCmd);
						    if (cp > 0) {
						        charsetName = content.substring(cp + charsetCmd.length());
						        int endpos = charsetName.indexOf('\n');
						    	int endpos2 = charsetName.indexOf('\r');
						    	// The earlier of CR and LF ends the name, e.g. charset=utf-8
						    	// followed by CRLF gives utf-8; with no LF at all the whole rest
						    	// is kept.
						    	if (endpos2 > 0 && endpos2 < endpos) endpos = endpos2;
						        if (endpos > 0) {
						            charsetName = charsetName.substring(0, endpos);
						        }
						        charsetName = org.wellarel.html.doc.css.StyleApplier.normalizeCharset(charsetName);
						    }
						}
						mr.writeBody(bs);
						String cs = "";
						// QP without base64 goes through decodeQuotedBytes; with the qp attribute
						// off, a non-base64 part is taken as is; base64 is read with the part
						// charset or the platform default; the last case, qp attribute on while
						// the header names another encoding, also uses decodeQuotedBytes.
						if (qpEncoded && !base64Encoded) {
							cs = decodeQuotedBytes(bs.toByteArray(), true);
						} else if (!quotedPrintable && !base64Encoded) {
						    cs = bs.toString();
						} else if (base64Encoded) {
							byte[] tempData = org.wellarel.html.util.Base64Decoder.decode(bs.toByteArray(),0,bs.size());
				            if (charsetName == null) {
				                cs = new String(tempData);
				            } else {
				                try {
									cs = new String(tempData,charsetName);
				                } catch (UnsupportedEncodingException ex) {
					                cs = new String(tempData);
				                }
				            }
						} else {
							cs = decodeQuotedBytes(bs.toByteArray(),false);
							if (cs == null) {
								cs = bs.toString();
							}
						}
						
						// text/plain parts, and every part under qptxt, are wrapped in pre so
						// their line breaks show in HTML.
						if (contentType.startsWith("text/plain") || quotedPrintableText) {
						    cs = "<pre>" + cs + "</pre>";
						}
						txt += cs;
						// Reset so the next part's body starts empty.
						bs.reset();
					}
		        }
				catch (Exception e) {
				    // Any failure while reading parts is printed, and whatever txt has collected
				    // so far becomes the content.
				    e.printStackTrace();
				}
				cont = txt;
			}
			
		    // qptxt wraps the whole text in pre; otherwise text before the first <html or <HTML
		    // and after </html> or </HTML> is cut, where i + 7 keeps the closing tag, and a match
		    // at index 0 changes nothing.
		    if (quotedPrintableText) {
		        cont = "<pre>" + cont + "</pre>";
		    } else {
		        int i;
			    if ((i = cont.indexOf("<html")) > 0) cont = cont.substring(i);
			    if ((i = cont.indexOf("<HTML")) > 0) cont = cont.substring(i);
			    if ((i = cont.indexOf("</html>")) > 0) cont = cont.substring(0, i + 7);
			    if ((i = cont.indexOf("</HTML>")) > 0) cont = cont.substring(0, i + 7);
		    }

			if (cont != null) {
			    String trimmed = cont.trim();
			    // A trimmed text starting with $MIME_PART_ and shorter than 100 chars is emptied.
			    if (trimmed.startsWith("$MIME_PART_") && trimmed.length() < 100) {
			        cont = "";
			    }
		    }
			
		    Document doc = getDocument();
			if (debug) System.out.println("Content after:\n\n" + cont);

			try {
				// The base URL is file:. unless src gives one; a malformed src skips parsing and
				// leaves parsed false.
				URL url = new URL("file:.");
				if (source != null) url = new URL(source);
				PD4MLHtmlParser ppr = new PD4MLHtmlParser(cont, url, doc.getDataCache().getTtfDir(),
			            doc.getDataCache().getDefaultSerif(), doc.getDataCache().getDefaultSansSerif(),
			            doc.getDataCache().getDefaultMonospace(), getDocument().isPdfGeneration(), null, 
					    null, getDocument().isDebugOn(), doc.getDataCache(), null, -1.0, 
					    false, doc.runtimeProperties);
	            ppr.setEncoding("ISO8859_1");
				Document d = ppr.buildDocument();
				BoxElement newRoot = d.getRoot();
				// Old children are cleared and the first child of the parsed root, or the root
				// itself if it has none, is attached as a DIV.
				if (children != null) children.clear();
		        if (newRoot.getChildCount() > 0) newRoot = (BoxElement)newRoot.getChild(0); // use the first child of the root
				addChild(newRoot);
				newRoot.setParent(this);
				newRoot.displayType = DIV;
				parsed = true;
			} catch (MalformedURLException e) {
			}
		}
		// The block layout, including the new subtree, runs on every call.
		super.layout(clipArea, topIndent);
	}
	
	// quick implementation of QP decoder
	public static String decodeQuotedPrintable(String str) {
	    // Text without = is returned unchanged.
	    if (str.indexOf('=') < 0) return str;
	    StringBuffer s = new StringBuffer();
	    for (int i = 0; i < str.length(); i++) {
	        char c = str.charAt(i);
	        // =LF, =CR, =CRLF and =LFCR are soft breaks and dropped; =XX becomes the char with
	        // that hex value, e.g. =41 gives A; a bad pair such as =G1 keeps G1 without the =, and
	        // an = with too few chars after it is copied.
	        if (c == '=' && i + 1 < str.length() && (i + 2 < str.length() || str.charAt(i+1) == '\n' || str.charAt(i+1) == '\r')) {
	            char b = str.charAt(++i);
	            if (b == '\n') {
	            	if (i + 1 < str.length() && str.charAt(i+1) == '\r') i++;
	            } else if (b == '\r') {
	            	if (i + 1 < str.length() && str.charAt(i+1) == '\n') i++;
	            } else {
		            char e = str.charAt(++i);
		            try {
		            	s.append((char)Integer.parseInt(""+b+e, 16));
		            } catch (NumberFormatException ex) {
		            	s.append(b); s.append(e);
		            }
	            }
	        } else {
	            s.append(c);
	        }
	    }
	    return s.toString();
	}
	
	/**
	 * Byte-level QP decoder whose result is read with charsetName or the platform default; an = in
	 * the last two bytes is copied as is.
	 */
	private String decodeQuotedBytes(byte[] bytes, boolean convertToString) {
	    byte[] b = new byte[2];
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
	    for (int i = 0; i < bytes.length; i++) {
	        byte c = bytes[i];
	        if (c == '=' && i < bytes.length - 2) {
	            b[0] = bytes[++i];
	            b[1] = bytes[++i];
	            // The = and both following bytes are dropped here, so =LF followed by X also loses
	            // the X.
	            if (b[0] == '\r' || b[0] == '\n' || b[0] == '=') {
	            	// line break or '=' after '=': nothing is written
	            } else {
	            	try {
			            // e.g. bytes 3 and D give the single byte 0x3D.
			            bs.write((byte)parseRadixInt(b, 0, 2, 16));
	            	} catch (NumberFormatException ex) {
	            		// A bad hex pair ends decoding and returns the whole input read with the
	            		// platform default charset.
	            		if (debug) System.out.println("Error in QENC stream " + ex.getMessage() + " (" + new String(b) + ")");
	            		bs.write('=');
	            		i -= 2;
		                return new String(bytes);
	            	}
	            }
	        } else {
	            bs.write(c);
	        }
	    }
	    if (charsetName == null) return bs.toString();
	    try {
	    	return bs.toString(charsetName);
	    } catch (UnsupportedEncodingException e) {
	    	return bs.toString();
	    }
	}
	
	/**
	 * A non-negative integer height wins; otherwise a Double is truncated and a Scale passes the
	 * parent's specified height to getIntAttributeOr, which requires the parent to be a
	 * BlockElement or the cast throws; anything else gives -1.
	 */
	protected int getSpecifiedHeight() {
		int ret = getIntAttribute("height", -1, false);
		if (ret >= 0) return ret;
		Object h = attributes.get("height");
		if (h == null) return -1;
		else if (h instanceof Double) return (int)((Double)h).doubleValue();
		else if (h instanceof org.wellarel.html.doc.css.CssParser.Scale) {
			ret = getIntAttributeOr("height", ((BlockElement)getParent()).getSpecifiedHeight(), -1);
			if (ret >= 0) return ret;
		}
		return -1;
	}
	
	public String toString() {
		return "IncludeElement(" + getDisplayType() + ") " + (id == null ? "" : (" #" + id + ", ")) + attributes;
	}
	

    /**
     * Parses bytes from offset up to the exclusive limit in the given radix, with an optional
     * leading minus, accumulating negatively so Integer.MIN_VALUE fits.
     */
    public static int parseRadixInt(byte[] s, int offset, int limit, int radix)
		throws NumberFormatException {

		if (s == null) {
			throw new NumberFormatException("null");
		}

		int result = 0;
		boolean negative = false;
		int i = offset;
		int max = -Integer.MAX_VALUE;
		int multmax;
		int digit;

		// An empty range throws.
		if (limit > offset) {
			if (s[i] == '-') {
				negative = true;
				max = Integer.MIN_VALUE;
				i++;
			}
			multmax = max / radix;
			if (i < limit) {
				digit =
					Character.digit((char) s[i++], radix);
				if (digit < 0) {
					throw new NumberFormatException(
						"illegal number: " + bytesToString(s, offset, limit));
				} else {
					result = -digit;
				}
			}
			// e.g. bytes 4 and 1 in radix 16: result -4, then -4 * 16 - 1 = -65, returned as 65.
			while (i < limit) {
				// Accumulating negatively avoids surprises near MAX_VALUE
				digit = Character.digit((char) s[i++], radix);
				if (digit < 0) {
					throw new NumberFormatException("illegal number");
				}
				// multmax and max + digit stop the multiply and subtract from passing max, so
				// overflow throws instead of wrapping.
				if (result < multmax) {
					throw new NumberFormatException("illegal number");
				}
				result *= radix;
				if (result < max + digit) {
					throw new NumberFormatException("illegal number");
				}
				result -= digit;
			}
		} else {
			throw new NumberFormatException("illegal number");
		}
		if (negative) {
			if (i > offset + 1) {
				return result;
			} else { /* Only got "-" */
				throw new NumberFormatException("illegal number");
			}
		} else {
			return -result;
		}
	}

    /**
     * Maps each byte to the char of the same unsigned value, e.g. byte -1 gives char 255; len is
     * an end index, so len - offset chars are produced.
     */
    public static String bytesToString(byte[] data, int offset, int len) {
		char[] chars = new char[len-offset];
		len = len-offset;
                for(int i=0, j=offset; i<len; ) {
                       int ch = (int) data[j++];
                       ch = ch & 0xFF;
                       chars[i++] = (char) ch;
                }
                       
		return new String(chars);
	}

}
