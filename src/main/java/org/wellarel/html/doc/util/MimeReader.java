package org.wellarel.html.doc.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import org.wellarel.html.doc.Document;
import org.wellarel.html.util.Base64Decoder;

/**
 * Reader for a multipart MIME message.
 * Part bodies can be streamed directly to an output stream.
 */
public class MimeReader {

   private InputStream input = null;

   /**
    * Stored with a leading "--". Empty when the message has no boundary, and the whole message is
    * then treated as one part.
    */
   private String boundary = "";

   /**
    * The trimmed delimiter line that ended the last body. It is compared with boundary + "--" to
    * detect the closing delimiter.
    */
   private String currentLine = "";

   private String content = "";

   private String headerText = "";

   private byte[] preamble = new byte[0];

   private byte[] epilogueBytes = new byte[0];

   /**
    * True once the current body has been consumed. writeBody then returns 0 until advance() reads
    * the next part's headers.
    */
   private boolean eof = false;

   private ByteArrayOutputStream lineBuffer = null;


   /**
    * Construction already reads the top-level headers and, when a boundary is found, the preamble
    * up to the first delimiter. The first advance() therefore starts at the first part's headers.
    */
   public MimeReader(InputStream input) {
      this.lineBuffer = new ByteArrayOutputStream(1024);
      // readLine reads one byte at a time, so buffering keeps each byte from being a read on the
      // underlying stream.
      this.input = new BufferedInputStream(input, 4096);
      parseBoundary();
   }

   /**
    * Advance to the next section of data.
    * @return true if a next part with headers is available
    */
   public boolean advance() {

      // After the closing delimiter, boundary is cleared briefly so writeBody reads to end of
      // stream without matching a delimiter. Those bytes become the epilogue. Later calls also
      // return false, since only end of stream remains.
      if (currentLine.equals(boundary + "--")) {
         String b = boundary;
         boundary = "";
         eof = false;
         epilogueBytes = readPartBytes();
         boundary = b;
         currentLine = "";
         content = "";
         return false;
      }
      // A body the caller did not read is skipped, so the stream is positioned at the next part's
      // headers.
      if (!eof) {
         writeBody(null);
      }
      // With no boundary, the first call yields the top-level headers as the single part's
      // headers. The next call skips the body and returns false.
      if(boundary.length()==0 && content.length()==0) {
          content=headerText;
      } else {
          content = readHeaders();
      }
      eof = false;
      return content.length() > 0;
   }

   /**
    * Get the current header information.
    * @return the headers string
    */
   public String getContent() {
      return content;
   }

   /**
    * For parts that may be binary data.
    * @return the binary data if present
    */
   public byte[] readPartBytes() {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      writeBody(b);
      return b.toByteArray();
   }

   /**
    * Write the body of the current part to a stream.
    * @param output the stream to write to, or null to skip the body
    * @return the number of bytes written
    */
   public long writeBody(OutputStream output) {
      long bytes = 0L;

      if (eof) {
         return 0L;
      }
      BufferedOutputStream bo = null;
      if (output != null) {
         bo = new BufferedOutputStream(output, 1024);
      }
      // Lines are written one behind: a line is written only after the next line is known not to
      // be a delimiter. This lets the line break before the delimiter be stripped, as it belongs
      // to the delimiter.
      byte[] last = new byte[0];
      byte[] current = readLine(input);
      while (current.length > 0) {
         String c = new String(current);
         // A prefix test on the line decoded with the platform charset, so the closing "--" form
         // also ends the body.
         if (boundary.length() > 0 && c.startsWith(boundary)) {
            int lineLength = last.length;
            // Example: "data\r\n" (6 bytes) and "data\n" (5 bytes) are both written as 4 bytes. A
            // line break alone is dropped entirely.
            if (lineLength > 1) {
               if (last[lineLength - 2] == '\r')
                  lineLength -= 2;
               else
                  lineLength -= 1;

               // write out without CRLF
               bytes += writeBytes(bo, last, lineLength);
            }
            currentLine = c.trim();
            break;
         }
         else {
            bytes += writeBytes(bo, last, last.length);
         }
         last = current;
         current = readLine(input);
      }

      // At end of stream without a delimiter, the last line is written whole, line break included.
      if (current.length == 0 && last.length > 0) {
         bytes += writeBytes(bo, last, last.length);
      }
      if (bo != null)
         try {
            bo.flush();
         }
         catch (Exception ignore) { }
      // Set even when writing failed. A second call returns 0 until advance() resets it.
      eof = true;
      return bytes;
   }

   /**
    * Write errors are swallowed and count as 0 bytes. The total therefore counts only successful
    * writes, and is 0 when there is no output.
    */
   private int writeBytes(OutputStream bo, byte[] bytes, int len) {
      if (bo == null) {
         return 0;
      }
      try {
         bo.write(bytes, 0, len);
         return len;
      }
      catch (Exception ignore) {
         return 0;
      }
   }

   /**
    * Get the content type of the part.
    * @return a content type string
    */
   public String getContentType() {
      return getHeader(content, "Content-Type");
   }

   /**
    * Get the transfer encoding of the part.
    * @return the encoding string as supplied in the header
    */
   public String getContentTransferEncoding() {
      return getHeader(content, "Content-Transfer-Encoding");
   }

   /**
    * Search the header for a particular field.
    * @param text a MIME message part header (not just a field!)
    * @param field the HTTP-style field
    * @return the field content or null if none
    */
   public static String getHeader(String text, String field) {
       
      String content = null;
      boolean flag = false;
      // Matching ignores case and a colon is appended, so "Content-Type" and "content-type:" find
      // the same field.
      String fieldSearch = field.toLowerCase();
      if (!fieldSearch.endsWith(":"))
         fieldSearch = fieldSearch + ":";
      
      // skip everything up to the last NUL character
      int z;
      // Only the text after the last NUL character is searched.
      for (z = text.length() - 1; z >= 0; z--) {
         if (text.charAt(z) == 0) {
            break;
         }
      }
      if (z > 0) {
         text = text.substring(z+1);
      }
      StringTokenizer st = new StringTokenizer(text, "\r\n");
      while (st.hasMoreTokens()) {
         String tok = st.nextToken();
         // If the field appears more than once, the last occurrence wins. The result is null when
         // the field is absent.
         if (tok.toLowerCase().startsWith(fieldSearch)) {
            content = tok.substring(fieldSearch.length()).trim();
            flag = true;
         }
         else if (flag && tok.length() > 0) {
            // search continuation
            if (Character.isWhitespace(tok.charAt(0))) {
               // append value
               content = content + " " + tok.trim();
            }
            else {
               flag = false;
            }
         }
      }
      return content;
   }

   /**
    * Reads lines up to the first blank or whitespace-only line, or end of stream, and consumes
    * that blank line. Line breaks are kept so getHeader can split the lines again.
    */
   private String readHeaders() {
      StringBuffer b = new StringBuffer("");
      byte[] current = readLine(input);
      while (current.length > 0) {
         String c = new String(current);
         if (c.trim().length() == 0) {
            break;
         }
         b.append(c);
         current = readLine(input);
      }
      return b.toString();
   }

   private void parseBoundary() {
      int tries = 10; // number of empty headers to skip
      // Leading blank lines make readHeaders return empty text. Up to 10 such reads are tried.
      while(headerText.trim().length()==0 && tries-->0) {
         headerText = headerText + readHeaders();
      }
      String contentType = getHeader(headerText, "content-type");
      if (contentType != null) {
         // Example: for multipart/mixed; boundary="abc", bp is 17 and the value starts at bp + 9,
         // just after "boundary=". The quotes are stripped below, and the result is stored as
         // --abc. bp must be above 0.
         int bp = contentType.toLowerCase().indexOf("boundary");
         int ep = contentType.indexOf(";", bp);
         if (ep < 0) {
            ep = contentType.length();
         }
         if (bp > 0 && ep > bp) {
            boundary = contentType.substring(bp + 9, ep);
         }
      }
      if (boundary.startsWith("\"")) {
         boundary = boundary.substring(1);
      }
      if (boundary.endsWith("\"")) {
         boundary = boundary.substring(0, boundary.length() - 1);
      }
      boundary = boundary.trim();
      // Without a boundary, eof is set so the first advance() skips no body.
      if (boundary.length() == 0) {
         eof = true;
      }
      else {
         boundary = "--" + boundary;
         // Everything before the first delimiter becomes the preamble. This also sets currentLine.
         preamble = readPartBytes();
      }
   }

   /**
    * Returns one line including its LF. It returns an empty array only at end of stream or on a
    * read error, and callers treat that as end of input.
    */
   private byte[] readLine(InputStream in) {
      lineBuffer.reset();
      try {
         for (int b; (b = in.read()) != -1;) {
            lineBuffer.write(b);
            if (b == 10) // lf
               break;
         }
      }
      catch (Exception ignore) { }
      return lineBuffer.toByteArray();
   }

   /**
    * Decodes a Base64 block that starts with a 14-byte header and decodes
    * the encoded words in its payload.
    * @param header the Base64 text
    * @return the decoded text, or the input if it is not such a block
    */
   public static String decodeMailHeader(final String header) {
      byte[] input = org.wellarel.html.util.Base64Decoder.decode(header);
      // Input too short for the 14-byte header, or with a mismatching first field, is returned
      // unchanged.
      if (input.length < 14) {
         return header;
      }
      short majic14 = (short) (((0x0FF & input[1]) << 4) + (0x0FF & input[0]));
      if (majic14 != 14) {
         return header;
      }
      short tag1 = (short) (((0x0FF & input[5]) << 12) + 
              ((0x0FF & input[4]) << 8) + ((0x0FF & input[3]) << 4) 
              + (0x0FF & input[2]));
      short tag2 = (short) (((0x0FF & input[7]) << 4) + (0x0FF & input[6]));
      short tag3 = (short) (((0x0FF & input[9]) << 4) + (0x0FF & input[8]));
      short tag4 = (short) (((0x0FF & input[11]) << 4) + (0x0FF & input[10]));
      short tag5 = (short) (((0x0FF & input[13]) << 4) + (0x0FF & input[12]));
      short extent = tag5;
      // The payload starts after the header and the three lengths tag2 to tag4. Its size is tag5.
      int offset = 14 + tag2 + tag3 + tag4;
      // Rejects negative values and any payload running past the decoded bytes, so arraycopy stays
      // in range.
      if (extent < 0 || offset < 0 || offset > input.length - extent) {
         return header;
      }
      byte[] body = new byte[extent];
      System.arraycopy(input, offset, body, 0, extent);
      try {
         // Bit 0x08 of tag1 selects quiet decoding.
         return decodeEncodedWords(new String(body), 
                 (tag1 & 0x08) > 0);
      }
      catch (java.io.UnsupportedEncodingException e) {
         e.printStackTrace();
         // On an unsupported charset, the whole decoded block, header bytes included, is returned
         // as platform-charset text.
         return new String(input);    // unsupported char encoding
      }
   }

   /**
    * Decodes all RFC 2047 encoded words in the input string.
    * Encoded words end with "?=" before whitespace, tab, cr or newline.
    * Whitespace between consecutive encoded words will be removed.
    * @param input the input string possibly containing encoded words
    * @param quiet if true, encoded words inside other text are left as they are
    * @return the input string with encoded words decoded and other characters
    * copied without modification
    */
   public static String decodeEncodedWords(final String input, 
           final boolean quiet)
           throws java.io.UnsupportedEncodingException {
      String whitespace = " \t\n\r";
      if (input.indexOf("=?") == -1) {
         return input;   // no 'encoded-words'
      }
      // Delimiters come back as one-character tokens, so whitespace runs are collected a character
      // at a time.
      StringTokenizer tokens = new java.util.StringTokenizer(input, 
              whitespace, true);
      StringBuffer buf = new StringBuffer();
      StringBuffer white = new StringBuffer();
      boolean wasEncoded = false;
      while (tokens.hasMoreTokens()) {
         String token = tokens.nextToken();
         char ch = token.charAt(0);

         // Skip whitespace for now.  It could be between two consecutive
         // encoded words and should be removed.  Otherwise, we'll add
         // it to the buffer when we see a 'decoded-word'.
         if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
            white.append(ch);
            continue;
         }
         String out;
         try {
            out = decodeEncodedWord(token, quiet);
            // Whitespace between two encoded words is dropped. Example: "=?UTF-8?Q?x?=
            // =?UTF-8?Q?y?=" gives "xy", while "foo =?UTF-8?Q?x?=" keeps the space.
            if (!wasEncoded && white.length() > 0) {
               buf.append(white);
            }
            wasEncoded = true;
         }
         catch (java.io.UnsupportedEncodingException e) {
            out = token;
            if (!quiet) {
               String decoded = decodeWordsInText(token, quiet);
               // decodeWordsInText returns the same instance when it decodes nothing, so this
               // reference comparison tells whether anything changed.
               if (decoded != out) {
                  // encoded words inside the token were decoded
                  if (wasEncoded && token.startsWith("=?")) {
                     ; // no white space, tokens are consecutive
                  }
                  else if (white.length() > 0) {
                     buf.append(white);
                  }
                  // A token ending in an encoded word lets the next encoded word absorb the
                  // whitespace in between.
                  wasEncoded = token.endsWith("?=");
                  out = decoded;
               }
               else {
                  // nothing decoded -- keep the token as it is
                  if (white.length() > 0) {
                     buf.append(white);
                  }
                  wasEncoded = false;
               }
            }
            else {
               if (white.length() > 0) {
                  buf.append(white);
               }
               wasEncoded = false;
            }
         }
         buf.append(out);
         white.setLength(0);
      }
      // Trailing whitespace is kept.
      buf.append(white); // if any

      return buf.toString();
   }

   /**
    * Decodes a single Q or B encoded word.
    * @param word a single encoded word of the form =?charset?encoding?data?=
    * @param quiet if true, encoded words in text following the word are left as they are
    * @return the decoded word
    * @exception java.io.UnsupportedEncodingException if the word is malformed or
    * its charset or encoding is not supported
    */
   public static String decodeEncodedWord(String word, boolean quiet)
          throws java.io.UnsupportedEncodingException {
      if (!word.startsWith("=?")) {
         throw new java.io.UnsupportedEncodingException("prefix '=?' missing: "
                 + word);
      }
      // Example: "=?UTF-8?Q?a_b?=" gives charset UTF-8 (passed through Document.getEncodingName),
      // encoding Q and data a_b, which decodes to "a b".
      int start = "=?".length();
      int p1 = word.indexOf('?', start);
      if (p1 == -1) {
         throw new java.io.UnsupportedEncodingException(
                 "charset missing: " + word);
      }
      String charset = Document.getEncodingName(
              word.substring(start, p1));
      int p2 = word.indexOf('?', p1 + 1);
      if (p2 == -1) {
         throw new java.io.UnsupportedEncodingException(
                 "encoding missing: " + word);
      }
      String use = word.substring(p1 + 1, p2);
      int p3 = word.indexOf("?=", p2 + 1);
      if (p3 == -1) {
         throw new java.io.UnsupportedEncodingException(
                 "suffix '?=' missing: " + word);
      }
      String data = word.substring(p2 + 1, p3);
      try {
         String result = "";
         if (data.length() > 0) {    // the payload may be empty
            if (use.equalsIgnoreCase("Q")) {
               byte[] decoded = decodeQuotedPrintable(data.getBytes());
               result = new String(decoded, charset);
            }
            else if (use.equalsIgnoreCase("B")) {
               byte[] decoded = org.wellarel.html.util.Base64Decoder.decode(data);
               result = new String(decoded, charset);
            }
            else {
               // don't know encoding type
               throw new java.io.UnsupportedEncodingException(
                       "unsupported encoding: " + use);
            }
         }
         // Text after "?=" is appended. Unless quiet, it is scanned for further encoded words.
         if ((p3 + 2) < word.length()) {
            // there's more to decode, tack it on to end of retval
            String more = word.substring(p3 + 2);
            if (!quiet) {
               // format may not comply, decode any possible encoded words
               more = decodeWordsInText(more, quiet);
            }
            result = result + more;
         }
         return result;
      }
      catch (java.io.UnsupportedEncodingException e) {
         throw e;
      }
      catch (IllegalArgumentException e) {
         // malformed charset name or encoded data
         throw new java.io.UnsupportedEncodingException(charset);
      }
   }

   /**
    * Q encoding: '_' is a space and =XY is a hex byte, so "=3D" becomes 0x3D. An escape cut short
    * at the end throws IllegalArgumentException. Non-hex digits throw NumberFormatException, which
    * decodeEncodedWord turns into UnsupportedEncodingException.
    */
   private static byte[] decodeQuotedPrintable(byte[] bytes) {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      for (int i = 0; i < bytes.length; ++i) {
         int b = bytes[i];
         if (b == '_') {
            buf.write(' ');
         }
         else if (b == '=') {
            if (i + 2 >= bytes.length) {
               throw new IllegalArgumentException("incomplete escape sequence");
            }
            int u = bytes[++i];
            int l = bytes[++i];
            int value = Integer.parseInt("" + ((char) u) + ((char) l), 16);
            buf.write(value);
         }
         else {
            buf.write(b);
         }
      }
      return buf.toByteArray();
   }

   /**
    * Decodes every =?charset?enc?data?= found in free text. Words that fail to decode are kept as
    * they are.
    */
   private static String decodeWordsInText(String input, 
           boolean quiet)
           throws java.io.UnsupportedEncodingException {
      int last = 0;
      int offset = 0;
      StringBuffer buf = new StringBuffer();
      while ((offset = input.indexOf("=?", last)) >= 0) {
         String intermed = input.substring(last, offset);
         buf.append(intermed);
         int q1 = input.indexOf('?', offset + 2);
         if (q1 < 0) {
            break;
         }
         int q2 = input.indexOf('?', q1 + 1);
         if (q2 < 0) {
            break;
         }
         int q3 = input.indexOf("?=", q2 + 1);
         if (q3 < 0) {
            break;
         }
         String encodedword = input.substring(offset, q3 + 2);
         try {
            encodedword = decodeEncodedWord(encodedword, quiet);
         }
         catch (java.io.UnsupportedEncodingException e) {
            // an invalid encoded word is left as it is
         }
         buf.append(encodedword);
         last = q3 + 2;
      }
      // Returns the argument itself when nothing was found. decodeEncodedWords relies on this by
      // comparing references.
      if (last == 0) {
         return input;
      }
      if (last < input.length()) {
         String trailer = input.substring(last);
         buf.append(trailer);
      }
      return buf.toString();
   }
}
