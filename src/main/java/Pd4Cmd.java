/*
 * Converts an HTML page, given as a URL, into a PDF or RTF document from the command line. main
 * reads the arguments once and stores each option in a static field. It then checks that a source
 * URL and an HTML width were given, and only then creates an instance and calls renderPdf.
 * renderPdf reads those same fields and turns each one that was set into a call on a new PD4ML
 * converter. It builds footer and header page marks when their options are present, then renders
 * to the file named by -out or to standard output. The static fields are the only link between the
 * two methods, so renderPdf relies on main having filled them first.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.wellarel.pd4ml.PD4Constants;
import org.wellarel.pd4ml.PD4ML;
import org.wellarel.pd4ml.PD4PageMark;

/**
* Pd4Cmd is a command line HTML to PDF converter - an example of PD4ML usage.
*/
public class Pd4Cmd {

  /** HTML code source - can be a local file or an URL  */
  static private String sourceUrl;
  
  /** the width of the input HTML document in pixels  */
  static private int htmlWidth = -1;
  
  /** the page format string definition - either a name ( "A4" or "letter" ) or size eg "50x100" */
  static private String pageFormat = "A4";
  
  /** defines access permissions on the generated PDF output */
  static private int permissions = -1; 

  /** defines PDF bookmarks  
    * "none" - no bookmarks are generated
    * "HEADINGS" - use H1,H2,... HTML tags for bookmark definitions
    * "ANCHORS" - use named anchors <a name="...">
    */
  static private String bookmarkType;
  

  /** The page orientation
    * "PORTRAIT"
    * "LANDSCAPE"
    */
  static private String orientation; 
  
  /** the page insets definition */
  static private String pageInsets;
  

  /** A directory containing TTF fonts  */
  static private String ttfDirectory;
  
  /** A path to the output file  */
  static private String outputFilePath;
  
  /** The smart table split feature */
  static private boolean smartTableBreaks;
  
  /** The optional output format parameter  */
  static private String outputFormat;
  
  /** PDF form tag generation */
  static private boolean pdfFormsEnabled;
  
  /** optional phisical size protection */
  static private boolean protectUnitDimensions;
  
  /**
   * Set by -adjustwidth; when true, renderPdf calls adjustHtmlWidth on the converter.
   */
  static private boolean adjustHtmlWidth;
  /**
   * Set by -fitapage; when true, renderPdf calls fitPageVertically.
   */
  static private boolean fitPageVertically;
  
  /**
   * Both default to true and can only be switched off, by -nohyperlinks and -noimagesplit;
   * renderPdf calls the converter only when one of them is false.
   */
  static private boolean hyperlinksEnabled = true;
  static private boolean imageSplitEnabled = true;
  /**
   * Set by -pdfa; renderPdf then calls generatePdfa(true).
   */
  static private boolean pdfaEnabled;
  
  /** PDF document debugging lines generation */
  static private boolean debugEnabled;
  
  /**
   * Document metadata from -author and -title. Each is passed on only when given, so null keeps
   * the converter's own value.
   */
  static private String authorName;
  static private String documentTitle;
  
  /**
   * Raw -pagerange text, passed unparsed to outputRange, for example 2-3,7+ as in the usage
   * example.
   */
  static private String outputPageRange;
  
  /**
   * From -password; renderPdf combines it with permissions in the branches that call
   * setPermissions.
   */
  static private String ownerPassword;
  
  /** optional page background color RRGGBB */
  static private String pageBackgroundColor;

  /** optional page background image */
  static private String pageBackgroundImage;

  /**
   * Comma list url,x,y,width,height,opacity from -watermark; it is split and parsed only in
   * renderPdf.
   */
  static private String watermarkDefinition;

  /**
   * CSS strings from every -addstyle, kept in command-line order; null until the first one is
   * seen.
   */
  static private ArrayList extraStyles;

  /**
   * Maps each cookie name to its value from the -cookie pairs; a repeated name keeps the last
   * value. Null when no cookie was given.
   */
  static private HashMap cookies;
  
  /**
   * Maps each name to its value from the -param pairs and is handed whole to setDynamicParams; it
   * follows the same null and duplicate rules as cookies.
   */
  static private HashMap dynamicParams;

  /**
   * HTML templates for the header and footer marks; renderPdf trims them and treats blank or
   * whitespace-only text as absent.
   */
  static private String pageHeaderHtml;
  static private String pageFooterHtml;
  
  /**
   * Encoding name from -encoding, given to overrideDocumentEncoding only when set.
   */
  static private String documentEncoding;
  
  /**
   * Text of the form columns,gap with an optional mm or pt suffix; renderPdf parses it.
   */
  static private String multicolumnDefinition;
  
  /**
   * PDF file from -merge. mergeAfter is true only when the word after the path is after, in any
   * letter case, so before or any other word gives false.
   */
  static private String mergeFilePath;
  static private boolean mergeAfter;
   
  // ==============================================================================
  // PD4ML CALLS
  // ==============================================================================
  
  private void renderPdf() throws Exception {
    // A fresh converter is configured step by step from the static fields and used for a single
    // render call at the end.
    PD4ML pd4ml = new PD4ML();
    
    // Insets need five comma-separated tokens: top, left, bottom, right, then a unit. For
    // 5,10,5,5,mm the Insets are (5,10,5,5) and setPageInsetsMM is used; any other unit goes to
    // setPageInsets. A missing token, as in 5,10,5, or a non-number ends in the single Invalid
    // page insets exception.
    if( pageInsets != null )
    {
      StringTokenizer tk = new StringTokenizer( pageInsets, ",");
      try
      {
        int top = Integer.parseInt( tk.nextToken() );
        int left = Integer.parseInt( tk.nextToken() );
        int bottom = Integer.parseInt( tk.nextToken() );
        int right = Integer.parseInt( tk.nextToken() );
        String units = tk.nextToken();
        
        Insets insets = new Insets( top, left, bottom, right );
        if( "mm".equalsIgnoreCase( units ) ) 
          pd4ml.setPageInsetsMM( insets );
        else 
          pd4ml.setPageInsets( insets );
        
      }
      catch( Exception e )
      {
        throw new Exception( "Invalid page insets (top, left, bottom, right, units): " + pageInsets );
      }
    }
    
    // main returns before renderPdf when no width was read, so the -1 default never arrives here.
    pd4ml.setHtmlWidth( htmlWidth );
    
    try {

      // The page format is first tried as the name of a field on PD4Constants, such as A4, read by
      // reflection. Any failure here, whether an unknown name or a value that is not a Dimension,
      // falls into the WxH parsing in the catch block.
      Dimension pageSize = (Dimension)PD4Constants.class
                         .getField( pageFormat ).get( pd4ml );
      
      // LANDSCAPE, in any case, passes the size through changePageOrientation; PORTRAIT or any
      // other value keeps the size as read.
      if ( orientation != null && "LANDSCAPE".equalsIgnoreCase( orientation ) )
      {
        pageSize = pd4ml.changePageOrientation( pageSize );
      }
      pd4ml.setPageSize( pageSize );
      
    } catch ( Exception e ) {
      
      // Fallback for sizes written as WxH: 50x100 gives Dimension(50, 100). A missing height, a
      // non-numeric part, or a width or height below 1 all end in Invalid page format, because the
      // inner throw is caught by the handler below.
      StringTokenizer tk = new StringTokenizer( pageFormat, "x" );
      
      try {
      
        int w = Integer.parseInt( tk.nextToken() );
        int h = Integer.parseInt( tk.nextToken() );
        
        if ( h < 1 || w < 1 ) 
          throw new Exception( "nop" );
        
        Dimension pageSize = new Dimension( w, h );
        // Same orientation rule as for named formats.
        if ( orientation != null && "LANDSCAPE".equalsIgnoreCase( orientation ) )
        {
          pageSize = pd4ml.changePageOrientation( pageSize );
        }
        
        pd4ml.setPageSize( pageSize );
        
      } catch ( Exception ee ) {
        throw new Exception( "Invalid page format: " + pageFormat );
      }
    }

    // Called on every run, so the default of false is also sent when -smarttablesplit is absent.
    pd4ml.enableSmartTableBreaks( smartTableBreaks );
    
    // Three cases. Permissions with a password use both; permissions alone use the fixed string
    // empty as the password; a password alone uses the fixed permission value -4. With neither
    // option, setPermissions is not called.
    if ( permissions != -1 ) {
      if ( ownerPassword != null ) {
        pd4ml.setPermissions( ownerPassword, permissions, true );
      } else {
        pd4ml.setPermissions( "empty", permissions, true );
      }
    } else if ( ownerPassword != null ) {
      pd4ml.setPermissions( ownerPassword, -4, true );
    }

    // ANCHORS maps to generateOutlines(false) and HEADINGS to generateOutlines(true), ignoring
    // case; any other value makes no outline call at all.
    if ( bookmarkType != null ) {
      if ( "ANCHORS".equalsIgnoreCase( bookmarkType ) ) {
        pd4ml.generateOutlines( false );
      } else if ( "HEADINGS".equalsIgnoreCase( bookmarkType ) ) {
        pd4ml.generateOutlines( true );
      }
    }

    // An empty directory string is skipped, the same as null.
    if ( ttfDirectory != null && ttfDirectory.length() > 0 )
      pd4ml.useTTF( ttfDirectory, true );
    
    // Form generation is always given Arial as its font name.
    if ( pdfFormsEnabled )
      pd4ml.generatePdfForms( true, "Arial" );

    if ( protectUnitDimensions )
      pd4ml.protectPhysicalUnitDimensions();
    
    if ( adjustHtmlWidth )
      pd4ml.adjustHtmlWidth();
    
    if ( fitPageVertically )
      pd4ml.fitPageVertically();
    
    if ( ! hyperlinksEnabled )
      pd4ml.disableHyperlinks();
    
    if ( ! imageSplitEnabled )
      pd4ml.enableImgSplit( false );
    
    if ( authorName != null )
      pd4ml.setAuthorName( authorName );
    
    if ( documentTitle != null )
      pd4ml.setDocumentTitle( documentTitle );
    
    if ( outputPageRange != null ) 
      pd4ml.outputRange( outputPageRange );

    if ( dynamicParams != null )
      pd4ml.setDynamicParams( dynamicParams );
    
    if ( documentEncoding != null )
      pd4ml.overrideDocumentEncoding( documentEncoding );
    
    // Styles are added in the order they appeared on the command line, each with the flag true.
    if ( extraStyles != null ) {
      for ( Iterator iter = extraStyles.iterator(); iter.hasNext(); ) {
        pd4ml.addStyle( (String)iter.next(), true );
      }
    }
    
    // Cookies are sent in HashMap iteration order, which need not match the command-line order.
    if ( cookies != null ) {
      for ( Iterator iter = cookies.keySet().iterator(); iter.hasNext(); ) {
        String cname = (String)iter.next();
        pd4ml.setCookie( cname, (String)cookies.get( cname ) );
      }
    }

    // Example 3,10mm: the comma is at position 1, so ncol is 3; the suffix mm sets isMM and leaves
    // 3,10, so the gap is 10 and the call is generateMulticolumn(3, 10, true). With 2,25pt the pt
    // is stripped and isMM stays false. Any failure here is reported with the example text.
    if ( multicolumnDefinition != null ) {
      try {
        String mdef = multicolumnDefinition;
        int pos = mdef.indexOf( ',' );
        if ( pos < 0 )
          throw new Exception();
        int ncol = Integer.parseInt( mdef.substring( 0, pos ) );
        
        boolean isMM = false;
        // The last two characters are treated as the unit; a text shorter than two characters
        // makes substring throw, which is reported as invalid.
        String un = mdef.substring( mdef.length() - 2 );
        if ( "mm".equalsIgnoreCase( un ) ){
          isMM = true;
          mdef = mdef.substring( 0, mdef.length() - 2 );
        }
        if ( "pt".equalsIgnoreCase( un ) )
          mdef = mdef.substring( 0, mdef.length() - 2 );
        
        // The gap is read after the comma from the possibly shortened text; a suffix other than mm
        // or pt stays in place and makes parseInt fail.
        int gap = Integer.parseInt( mdef.substring( pos + 1 ) );
        pd4ml.generateMulticolumn( ncol, gap, isMM ); 
        
      } catch (Exception e) {
        throw new Exception( "Invalid multicolumn definition (columns,gap): " + multicolumnDefinition 
                + "\nExample: '3,10mm' or '2,25pt'" );
      }
    }

    if ( pdfaEnabled )
      pd4ml.generatePdfa( true );
    
    // The merge file is opened here, so a missing file throws FileNotFoundException out of
    // renderPdf before anything is rendered; mergeAfter carries the after or before choice.
    if ( mergeFilePath != null )
      pd4ml.merge( new FileInputStream( mergeFilePath ), 1, -1, mergeAfter );

    // Only rtf and rtfwmf, in any case, change the output format; pdf or any other value leaves
    // the converter's default.
    if ( outputFormat != null && ( "rtf".equalsIgnoreCase( outputFormat ) || "rtfwmf".equalsIgnoreCase( outputFormat ) ) )
      pd4ml.outputFormat( outputFormat );
    
    // One PD4PageMark carries the footer HTML, background image, watermark and background colour
    // together. It is built when any of the four is non-blank, even without footer HTML.
    if ( ( pageFooterHtml != null && pageFooterHtml.trim().length() > 0 )
        || ( pageBackgroundImage != null && pageBackgroundImage.trim().length() > 0 ) 
        || ( pageBackgroundColor != null && pageBackgroundColor.trim().length() > 0 ) 
        || ( watermarkDefinition != null && watermarkDefinition.trim().length() > 0 ) 
           ) {
      PD4PageMark footer = new PD4PageMark();
      footer.setAreaHeight( -1 );
      // Errors in this block, including the Invalid watermark exception and a colour that
      // Color.decode cannot read, are caught at its end and only printed. The footer mark is then
      // not set and rendering goes on without it.
      try {
        if ( pageFooterHtml != null && pageFooterHtml.trim().length() > 0 )
          footer.setHtmlTemplate( pageFooterHtml );
        if ( pageBackgroundImage != null && pageBackgroundImage.trim().length() > 0 )
          footer.setPageBackgroundImageUrl( pageBackgroundImage ); 
        if ( watermarkDefinition != null && watermarkDefinition.trim().length() > 0 ) {
          // Six comma tokens are expected: for img.png,10,10,200,15,50 the image is placed in
          // Rectangle(10,10,200,15) with opacity 50.
          StringTokenizer tk = new StringTokenizer( watermarkDefinition, "," );
          try {
            String imgUrl = tk.nextToken();
            int x = Integer.parseInt( tk.nextToken() );
            int y = Integer.parseInt( tk.nextToken() );
            int width = Integer.parseInt( tk.nextToken() );
            int height = Integer.parseInt( tk.nextToken() );
            int opacity = Integer.parseInt( tk.nextToken() );

            footer.setWatermark( imgUrl, new Rectangle( x, y, width, height ), opacity );
          }
          catch( Exception e ) {
            throw new Exception( "Invalid watermark params (url,x,y,width,height,opacity): " + watermarkDefinition );
          }
        }
        // Color.decode reads forms such as #ffffcc or 0xffffcc, matching the -bgcolor examples.
        if ( pageBackgroundColor != null && pageBackgroundColor.trim().length() > 0 )
          footer.setPageBackgroundColor( Color.decode( pageBackgroundColor ) );
        pd4ml.setPageFooter( footer );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The header is a separate mark, set only from non-blank header HTML; it has no try block, so
    // an exception here leaves renderPdf.
    if ( pageHeaderHtml != null && pageHeaderHtml.trim().length() > 0 ) {
      PD4PageMark header = new PD4PageMark();
      header.setAreaHeight( -1 );
      header.setHtmlTemplate( pageHeaderHtml );
      pd4ml.setPageHeader( header );
    }
    
    // This flag can only be true here when an output file was given, because main clears it
    // otherwise.
    if ( debugEnabled )
      pd4ml.enableDebugInfo();
    
    // The file stream is closed only after render returns. sourceUrl must be a full URL, for
    // example with a file: scheme for a local file; otherwise new URL throws
    // MalformedURLException.
    if ( outputFilePath != null ) {
      FileOutputStream fos = new FileOutputStream( outputFilePath );
      pd4ml.render( new URL( sourceUrl ), fos );
      fos.close();
    } else {
      // Without -out, the document bytes go to standard output.
      pd4ml.render( new URL( sourceUrl ), System.out );
    }
  }

  // ==============================================================================
  // MAIN METHOD
  // ==============================================================================
  
  public static void main(String[] args) throws Exception {

    // Tracks the third positional argument separately, because pageFormat already holds the
    // default A4 and so cannot show whether a format was given.
    boolean pageFormatFound = false;
    
    // Quote character for the usage text and examples: a double quote when the path separator char
    // is a backslash, a single quote otherwise.
    char qc = ( '\\' == File.pathSeparatorChar ) ? '\"' : '\'' ;
    
    String usage = "Usage: java -Xmx512m [-Djava.awt.headless=true] Pd4Cmd " + qc + "<url>" + qc + " <htmlWidth> [pageFormatName|WxH] "
      + "[-pdfa] [-smarttablesplit] [-permissions <NUMBER>] [-bookmarks <HEADINGS|ANCHORS>] "
      + "[-orientation <PORTRAIT|LANDSCAPE>] [-insets <T,L,B,R,><mm|pt>] [-bgcolor <#RGB>] [-bgimage " + qc + "<url>" + qc
      + "] [-ttf <ttf_fonts_dir>]"
      + "[-addstyle <CSS code>] [-pdfforms] [-multicolumn <nr,gap>] [-protectpud] [-adjustwidth] [-fitapage] [-nohyperlinks] [-noimagesplit] "
      + "[-author <author name>] [-title <title override>] [-cookie <name> <value>] [-param <name> <value>] [-header " 
      + qc + "<header HTML code>" + qc + "] "
      + "[-footer " + qc + "<footer HTML code>" + qc + "] [-pagerange <page>] [-encoding <HTML encoding>] [-outformat <pdf|" 
      + "rtf" + "|" + "rtfwmf" + "] "
      + "[-out <output_file_path>] [-password <password>] [-merge <path> <after|before>] [-debug] [-watermark imageurl,x,y,width,height,opacity]";
    
    // Single pass over args. Switches set booleans, options that take values move idx past their
    // values, and the remaining words fill the positional slots in order. Any error prints a
    // message and the usage, then returns without rendering.
    for ( int idx = 0; idx < args.length; idx++ ) {
      
      // Boolean switches are matched ignoring case, unlike the value options below, which need an
      // exact match.
      if ( "-pdfforms".equalsIgnoreCase( args[ idx ] ) ) {
        
        pdfFormsEnabled = true;
        
      } else if ( "-protectpud".equalsIgnoreCase( args[ idx ] ) ) {
        
        protectUnitDimensions = true;
        
      } else if ( "-adjustwidth".equalsIgnoreCase( args[ idx ] ) ) {
        
        adjustHtmlWidth = true;
        
      } else if ( "-fitapage".equalsIgnoreCase( args[ idx ] ) ) {
        
        fitPageVertically = true;
        
      } else if ( "-nohyperlinks".equalsIgnoreCase( args[ idx ] ) ) {
        
        hyperlinksEnabled = false;
        
      } else if ( "-pdfa".equalsIgnoreCase( args[ idx ] ) ) {
        
        pdfaEnabled = true;
        
      } else if ( "-noimagesplit".equalsIgnoreCase( args[ idx ] ) ) {
        
        imageSplitEnabled = false;
        
      } else if ( "-debug".equalsIgnoreCase( args[ idx ] ) ) {
        
        debugEnabled = true;
        
      } else if ( "-smarttablesplit".equalsIgnoreCase( args[ idx ] ) ) {
        
        smartTableBreaks = true;
  
      } else if ( "-bgcolor".equals( args[ idx ] ) ) {
        
        // Each single-value option first moves idx onto its value; idx equal to args.length means
        // the option was the last word and its value is missing. A repeated option overwrites the
        // earlier value.
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: color is missing (Example: -bgcolor " + qc + "#ffffcc" + qc + " or  -bgcolor 0xffffcc)" );
          System.out.println( usage );
          return;
        }
        
        pageBackgroundColor = args[ idx ];
        
      } else if ( "-bgimage".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: background image URL is missing (Example: -bgimage " 
                              + qc + "http://images.example/i/blank.jpg" + qc + " or -bgimage " 
                              + qc + "file:/resources/images/blank.jpg" + qc + ")" );
          System.out.println( usage );
          return;
        }
        
        pageBackgroundImage = args[ idx ];
        
      } else if ( "-watermark".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: watermark definition is missing (Example: -watermark " 
                              + qc + "http://images.example/i/watermark.png,10,10,200,15,50" + qc + " or -bgimage " 
                              + qc + "file:/resources/images/watermark.png,10,10,200,15,50" + qc + ")" );
          System.out.println( usage );
          return;
        }
        
        watermarkDefinition = args[ idx ];
        
      } else if ( "-author".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: author name is missing" );
          System.out.println( usage );
          return;
        }
        
        authorName = args[ idx ];
        
      } else if ( "-title".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: title override string is missing" );
          System.out.println( usage );
          return;
        }
        
        documentTitle = args[ idx ];

      } else if ( "-password".equals( args[ idx ] ) ) {
      
        idx++;
      
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: password string is missing" );
          System.out.println( usage );
          return;
        }
      
        ownerPassword = args[ idx ];
      
      } else if ( "-multicolumn".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: multicolumn definition is missing" );
          System.out.println( usage );
          return;
        }
        
        multicolumnDefinition = args[ idx ];
        
      } else if ( "-pagerange".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: no output page range definition string (Example: -pagerange " 
                              + qc + "2-3,7+" + qc + ")" );
          System.out.println( usage );
          return;
        }
        
        outputPageRange = args[ idx ];

      } else if ( "-header".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: PDF header definition HTML code is missing (Example: -header " 
                              + qc + "<div width=100% align=right>$[page] of $[total]</div>" + qc + ")" );
          System.out.println( usage );
          return;
        }
        
        pageHeaderHtml = args[ idx ];

      } else if ( "-footer".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: PDF footer definition HTML code is missing (Example: -footer " 
                              + qc + "<div width=100% align=right>$[page] of $[total]</div>" + qc + ")" );
          System.out.println( usage );
          return;
        }
        
        pageFooterHtml = args[ idx ];

      } else if ( "-addstyle".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: style definition is missing " 
                              + " (Example: -addstyle " 
                              + qc + "IMG, TR {page-break-inside: avoid}" + qc + ")" );
          System.out.println( usage );
          return;
        }
        
        // Styles accumulate, so every -addstyle is kept rather than overwritten.
        if ( extraStyles == null )
          extraStyles = new ArrayList();
        String styleStr = args[ idx ];
        extraStyles.add( styleStr );
        
      } else if ( "-cookie".equals( args[ idx ] ) ) {
        
        idx++;
        
        // Two values are needed, so idx + 1 must still be inside args. For args ending in -cookie
        // NAME, idx points at NAME and idx + 1 equals args.length, which is rejected.
        if ( ( idx + 1 ) >= args.length ) {
          System.out.println( "invalid parameter: incomplete cookie data " 
                              + " (Example: -cookie JSESSIONID " 
                              + qc + "9034657927465;path=/" + qc + ")" );
          System.out.println( usage );
          return;
        }
        
        if ( cookies == null )
          cookies = new HashMap();
        String cname = args[ idx ];
        idx++;
        String cdata = args[ idx ];
        cookies.put( cname, cdata );

      } else if ( "-merge".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( ( idx + 1 ) >= args.length ) {
          System.out.println( "invalid parameter: incomplete merge specification " 
                              + " (Example: -merge /path/to/frontpage.pdf before)" );
          System.out.println( usage );
          return;
        }
        
        mergeFilePath = args[ idx ];
        
        idx++;
        // Any word other than after, such as before, gives false.
        mergeAfter = "after".equalsIgnoreCase( args[ idx ] );

      } else if ( "-param".equals( args[ idx ] ) ) {
        
        idx++;
        
        // Same two-value bounds check as for -cookie.
        if ( ( idx + 1 ) >= args.length ) {
          System.out.println( "invalid parameter: incomplete cookie data " 
                              + " (Example: -param pd4ml.basic.authentication " 
                              + qc + "user:password" + qc + ")" );
          System.out.println( usage );
          return;
        }
        
        if ( dynamicParams == null )
          dynamicParams = new HashMap();
        String pname = args[ idx ];
        idx++;
        String pvalue = args[ idx ];
        dynamicParams.put( pname, pvalue );
  
      } else if ( "-permissions".equals( args[ idx ] ) ) {

        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: missing permissions number (a sum of single permission codes)" );
          System.out.println( usage );
          return;
        }
        
        // A non-numeric value throws NumberFormatException out of main instead of printing the
        // usage.
        permissions = Integer.parseInt( args[ idx ] );

      } else if ( "-bookmarks".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: missing bookmark type (HEADINGS or ANCHORS)" );
          System.out.println( usage );
          return;
        }
        
        bookmarkType = args[ idx ];

      } else if ( "-orientation".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: missing orientation type (PORTRAIT or LANDSCAPE)" );
          System.out.println( usage );
          return;
        }
        
        orientation = args[ idx ];

      } else if ( "-outformat".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: missing format type (pdf OR rtf OR rtfwmf)" );
          System.out.println( usage );
          return;
        }
        
        outputFormat = args[ idx ];

      } else if ( "-insets".equals( args[ idx ] ) ) {
        
        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: missing insets (for exampe: -insets 5,10,5,5mm)" );
          System.out.println( usage );
          return;
        }
        
        pageInsets = args[ idx ];
        
      } else if ( "-ttf".equals( args[ idx ] ) ) {

        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: missing TTF fonts directory" );
          System.out.println( usage );
          return;
        }
        
        ttfDirectory = args[ idx ];

      } else if ( "-encoding".equals( args[ idx ] ) ) {

        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: missing encoding name" );
          System.out.println( usage );
          return;
        }
        
        documentEncoding = args[ idx ];

      } else if ( "-out".equals( args[ idx ] ) ) {

        idx++;
        
        if ( idx == args.length ) {
          System.out.println( "invalid parameter: missing output file name" );
          System.out.println( usage );
          return;
        }
        
        outputFilePath = args[ idx ];
  
      } else if ( args[ idx ].startsWith( "-" ) ) {

        // Reached for any other word starting with -, so a negative number is never read as a
        // positional value.
        System.out.println( "unknown parameter: " + args[ idx ] );
        System.out.println( usage );
        return;
        
      } else if ( sourceUrl == null ) {
        
        // Positional words fill the source URL, then the HTML width, then the page format; a
        // fourth one is rejected below.
        sourceUrl = args[ idx ];
  
      } else if ( htmlWidth == -1 ) {
        
        // Parsed at once; a non-number throws NumberFormatException from main.
        htmlWidth = Integer.parseInt( args[ idx ] );
        
      } else if ( ! pageFormatFound ) {

        pageFormatFound = true;
        pageFormat = args[ idx ];
        
      } else {
        
        System.out.println( "unexpected parameter: " + args[ idx ] );
        System.out.println( usage );
        return;
        
      }
    }
    
    // Source URL and width are required; the page format falls back to A4.
    if ( sourceUrl == null ) {
      System.out.println( "source URL is missing" );
      System.out.println( usage );
      return;
    }
    if ( htmlWidth == -1 ) {
      System.out.println( "HTML width parameter is missing" );
      System.out.println( usage );
      return;
    }
    
    // Debug output is kept only when writing to a file; with standard output, -debug has no
    // effect.
    if ( outputFilePath == null ) debugEnabled = false;
      
    // All options now sit in the static fields that renderPdf reads.
    new Pd4Cmd().renderPdf();
  }

}
