package org.wellarel.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A ResourceLoader that loads resources from an HTTP request using the
 * Servlet RequestDispatcher
 */
public class HttpResourceLoader
   extends ResourceLoader {

   // ---------------------------
   // Methods
   // ---------------------------

   public byte[] getResourceAsBytes(String source, boolean log)
      throws IOException
   {
      // The dispatcher path is tried only when both the request and the response are set;
      // otherwise loading goes straight to the inherited loader.
      if (httpRequest != null &&
          httpResponse != null) {
         // try a RequestDispatcher, if this is an HTTP request
         byte[] content = loadViaDispatcher(source, log);
         if (content != null) {
            return content;
         }
      }
      // Reached when there is no HTTP context or the dispatcher returned null (skipped scheme,
      // error status or exception), so the inherited loader gets a second try at the same source.
      return super.getResourceAsBytes(source, log);
   }

   /**
    * Attempts to resolve and load the given source path using the Servlet
    * RequestDispatcher found in the current HTTP request.
    *
    * @param   source The source path
    * @param   log TRUE to log all warnings
    * @return   The loaded content, or null if it could not be loaded
    */
   protected byte[] loadViaDispatcher(String source, boolean log)
   {
      if (httpRequest == null ||
          httpResponse == null) {
         // no HTTP request/response; jump out
         return null;
      }

      // skip this if using HTTP
      if (source.startsWith("http:") ||
          source.startsWith("https:") ||
          source.startsWith("data:") ||
          source.startsWith("java:")) {
         // Absolute URLs and data: or java: sources cannot be dispatched inside the web
         // application, so null hands them back to the caller's fallback.
         return null;
      }

      // strip 'file:'
      if (source.startsWith("file:")) {
         // "file:" is five characters, so "file:/img/a.png" becomes "/img/a.png".
         source = source.substring(5);
      }

      if (log) {
         System.out.println("Loading via HTTP Request dispatcher: " + source);
      }

      // strip the web application's context path, the dispatcher works
      // with paths relative to the web application
      String contextPath = httpRequest.getContextPath();
      // An empty context path (root application) is left alone; with "/app", "/app/img/a.png"
      // becomes "/img/a.png" because the dispatcher resolves paths relative to the application.
      if (contextPath.length() > 0 &&
          source.startsWith(contextPath)) {
         source = source.substring(contextPath.length());
         if (log) {
            System.out.println("Using URL without web application name: " + source);
         }
      }

      try {
         // get request dispatcher
         RequestDispatcher dispatcher = httpRequest.getRequestDispatcher(source);

         // try to dispatch
         BufferedHttpResponseWrapper bufferedResponse =
            new BufferedHttpResponseWrapper(this, httpResponse, log);
         // include() writes into the wrapper rather than the real response, so the fetched
         // resource never reaches the client.
         dispatcher.include(httpRequest, bufferedResponse);

         // check response code (only errors, using that as a flag here).
         int statusCode = bufferedResponse.getStatusCode();
         // The wrapper records a status only through sendError(), so any nonzero value means the
         // included resource failed and nothing is returned.
         if (statusCode > 0) {
            if (log) {
               System.out.println("RequestDispatcher.include() returned code " +
                                bufferedResponse.getStatusCode());
            }
            return null;
         }

         // attempt to get the content
         byte[] content = bufferedResponse.getContent();
         if (log) {
            // At most the first 40 bytes are logged, decoded with the platform charset.
            System.out.println("RequestDispatcher.include() returned " + content.length +
                " bytes: " + new String(content, 0, Math.min(40, content.length)));
         }
         return content;
      }
      catch (Exception e) {
         if (log) {
            System.out.println("RequestDispatcher.include() call failed. " + e.getMessage());
         }
         return null;
      }
   }


   // ---------------------------
   // Helper methods
   // ---------------------------

   public static String getSessionId(HttpServletRequest httpRequest) {
      // getSession(false) does not create a session; the following getSession() then returns the
      // one already present.
      if (httpRequest.getSession(false) != null) {
         return httpRequest.getSession().getId();
      }
      // No session exists for this request.
      return null;
   }


   // ---------------------------
   // Inner classes
   // ---------------------------

   /**
    * An HttpServletResponse used by a RequestDispatcher.include() that
    * captures the dispatched content.
    */
   protected static class BufferedHttpResponseWrapper
      extends HttpServletResponseWrapper {

      /**
       * Stored but not read anywhere in this wrapper.
       */
      private final HttpResourceLoader loader;

      PrintWriter writer = null;
      CapturingOutputStream outputStream = null;
      private boolean logEnabled;
      private int statusCode;

      /**
       * Creates a new buffered response wrapper.
       *
       * @param response inner response object
       * @param logEnabled TRUE to log all calls to this wrapper
       */
      public BufferedHttpResponseWrapper(
          HttpResourceLoader loader,
          HttpServletResponse response,
          boolean logEnabled)
         throws UnsupportedEncodingException
      {
         super(response);
         this.loader = loader;
         this.logEnabled = logEnabled;
         outputStream = new CapturingOutputStream(this);
         // Text written through getWriter() is encoded with the response's character encoding,
         // as the container would do for the real response.
         writer = new PrintWriter(new OutputStreamWriter(outputStream, response.getCharacterEncoding()));
         // 0 means no error; only sendError() changes it.
         statusCode = 0;
      }

      /**
       * Returns the cached internal status code for this response.
       *
       * @return 0 if no status was set, or the error code if there was an error.
       */
      public int getStatusCode() {
         return statusCode;
      }

      /**
       * Returns the writer that captures the content.
       *
       * @return the writer
       */
      public PrintWriter getWriter()
         throws IOException
      {
         return writer;
      }

      /**
       * Returns the content captured by the current writer.
       *
       * @return the content
       */
      public byte[] getContent()
      {
         writer.flush();
         // Closing after the flush ensures the encoder has pushed every pending byte into the
         // buffer; the writer must not be used after this call.
         writer.close();
         return outputStream.getBuffer().toByteArray();
      }

      public void flushBuffer()
         throws IOException
      {
         // Only the capture writer is flushed; the wrapped response is not committed.
         writer.flush();
      }

      public void resetBuffer()
      {
         // the captured content is kept
      }

      public ServletOutputStream getOutputStream()
         throws IOException
      {
         return outputStream;
      }

      public ServletResponse getResponse()
      {
         return super.getResponse();
      }

      public void reset()
      {
         super.reset();
      }

      public void setResponse(ServletResponse servletResponse)
      {
         super.setResponse(servletResponse);
      }

      public void sendError(int error)
         throws IOException
      {
         super.sendError(error);
         // Recorded after delegating so loadViaDispatcher can treat the include as failed.
         statusCode = error;
      }

      public void sendError(int error, String str)
         throws IOException
      {
         super.sendError(error, str);
         statusCode = error;
      }

      public void sendRedirect(String str)
         throws IOException
      {
         super.sendRedirect(str);
         if (logEnabled) {
            System.out.println("BufferedHttpResponseWrapper.sendRedirect(" + str + ")");
         }
      }

      public void setDateHeader(String str, long dateValue)
      {
         super.setDateHeader(str, dateValue);
         if (logEnabled) {
            System.out.println("BufferedHttpResponseWrapper.setDateHeader(" +
                str + ", " + dateValue + ")");
         }
      }

      public void addDateHeader(String str, long dateValue)
      {
         super.addDateHeader(str, dateValue);
         if (logEnabled) {
            System.out.println("BufferedHttpResponseWrapper.addDateHeader(" +
                str + ", " + dateValue + ")");
         }
      }

      public void setHeader(String str, String value)
      {
         super.setHeader(str, value);
         if (logEnabled) {
            System.out.println("BufferedHttpResponseWrapper.setHeader(" +
                str + ", " + value + ")");
         }
      }

      public void addHeader(String str, String value)
      {
         super.addHeader(str, value);
         if (logEnabled) {
            System.out.println("BufferedHttpResponseWrapper.addHeader(" +
                str + ", " + value + ")");
         }
      }

      public void setIntHeader(String str, int value)
      {
         super.setIntHeader(str, value);
         if (logEnabled) {
            System.out.println("BufferedHttpResponseWrapper.setIntHeader(" +
                str + ", " + value + ")");
         }
      }

      public void addIntHeader(String str, int value)
      {
         super.addIntHeader(str, value);
         if (logEnabled) {
            System.out.println("BufferedHttpResponseWrapper.addIntHeader(" +
                str + ", " + value + ")");
         }
      }

      public void setStatus(int status)
      {
         super.setStatus(status);
         if (logEnabled) {
            System.out.println("BufferedHttpResponseWrapper.setStatus(" + status + ")");
         }
      }

      public void setStatus(int status, String str)
      {
         super.setStatus(status, str);
         if (logEnabled) {
            System.out.println("BufferedHttpResponseWrapper.setStatus(" +
                status + ", " + str + ")");
         }
      }


      // ---------------------------
      // Inner classes
      // ---------------------------
      /**
       * A ServletOutputStream that writes into a ByteArrayOutputStream of its own for
       * later retrieval.
       */
      private static class CapturingOutputStream
         extends ServletOutputStream {

         /**
          * Holds every byte written by the include, whether through the writer or the output
          * stream.
          */
         private ByteArrayOutputStream buffer;
         private final BufferedHttpResponseWrapper wrapper;

         /**
          * Creates a new capturing output stream for the given wrapper
          *
          * @param wrapper the wrapper
          */
         public CapturingOutputStream(BufferedHttpResponseWrapper wrapper) {
            this.wrapper = wrapper;
            buffer = new ByteArrayOutputStream();
         }

         /**
          * Writes into the byte buffer.
          *
          * @param i byte
          * @throws IOException any errors
          */
         public void write(int i)
            throws IOException
         {
            // The single-byte write is the only override, so array writes arrive here one byte at
            // a time.
            buffer.write(i);
         }

         /**
          * Returns the active buffer stream.
          *
          * @return stream
          */
         public ByteArrayOutputStream getBuffer() {
            return buffer;
         }
      }
   }
}
