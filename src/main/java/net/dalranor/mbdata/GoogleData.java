package net.dalranor.mbdata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.dalranor.mcore.Config;
import net.dalranor.utils.DMath;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class GoogleData
{

    public static String[] readDataFromKmz(String filename)
    {
        // Stays empty when the file is missing, is not a regular file, or has a ".kmz" name but an
        // empty archive, and the method then ends with ERROR_LOAD_FILE.
        String xmlData = "";
        try
        {
            // The choice depends only on the name's suffix and is case-sensitive, so "X.KMZ" is
            // read as plain text.
            if (filename.endsWith(".kmz"))
            {
                File file = new File(filename);
                if (file.exists() && file.isFile())
                {
                    byte[] buffer = new byte[2048];
                    InputStream theFile = new FileInputStream(file);
                    ZipInputStream stream = new ZipInputStream(theFile);
                    // Only the first zip entry is read; any later entries in the archive are
                    // ignored.
                    ZipEntry entry = stream.getNextEntry();
                    if (entry != null)
                    {
                        while (stream.read(buffer) > 0)
                        {
                            xmlData += (new String(buffer));
                            buffer = new byte[2048];
                        }
                    }
                    stream.close();
                    theFile.close();
                }
            }
            else
            {
                File file = new File(filename);
                if (file.exists() && file.isFile())
                {
                    BufferedReader input = new BufferedReader(new FileReader(filename));
                    try
                    {
                        String line = null;
                        while ((line = input.readLine()) != null)
                        {
                            // readLine drops line breaks, so the lines are joined directly; this
                            // is harmless for the XML parse that follows.
                            xmlData += line;
                        }
                    } finally
                    {
                        input.close();
                    }
                }
            }
        } catch (IOException e)
        {
            return new String[]{"ERROR_LOAD_FILE", "", ""};
        }
        if (!xmlData.isEmpty())
        {
            Builder builder = new Builder();
            try
            {
                // Removes the zero characters left by the fixed-size buffer conversion in the KMZ
                // branch; XML cannot contain them.
                xmlData = xmlData.replace("\0", "");
                Document doc = builder.build(new StringReader(xmlData));
                Element root = doc.getRootElement();
                // A document without any element found by this lookup is reported as
                // NOT_VALID_FILE, not as a load error.
                Element elm = XMLTools.findChildInNode(root, "coordinates");
                if (elm == null)
                    return new String[]{"NOT_VALID_FILE", "", ""};
                String data = elm.getValue();
                // Only the first two comma-separated numbers are used. For "10.5,20.25,0" the
                // result is "10.5" and "20.25" after DMath.roundf with 6. A value with fewer than
                // two parts, or a part that is not a number, throws out of this method, because
                // only IOException and ParsingException are caught.
                String[] lines = data.split(",");
                double val1 = DMath.roundf(Double.parseDouble(lines[0]), 6);
                double val2 = DMath.roundf(Double.parseDouble(lines[1]), 6);
                return new String[]{"OK", Double.toString(val1), Double.toString(val2)};
            } catch (IOException ioe)
            {
                return new String[]{"ERROR_LOAD_FILE", "", ""};
            } catch (ParsingException ioe)
            {
                return new String[]{"ERROR_LOAD_FILE", "", ""};
            }
        }
        return new String[]{"ERROR_LOAD_FILE", "", ""};
    }

    /**
     * Both arguments are placed into the query string exactly as given, with no encoding. Every
     * failure path returns -1000, so callers must treat that value as "no elevation", not as a
     * height.
     */
    public static double importAltitudeGoogle(String latitude, String longitude)
    {
        // When the preference is missing, the default address applies, and that default points at
        // this machine, so startStandIn will try to start the local server.
        String site = Globals.pref.getStringPreference("ELEVATION_SERVER_URL", "http://127.0.0.1:50055");
        startStandIn(site);
        String siteUrl = String.format("%s/maps/api/elevation/json?locations=%s,%s&key=%s", site, latitude, longitude, Config.GOOGLE_ELEVATION_API_KEY);
        try
        {
            URL url = new URL(siteUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited to 10 seconds; no read timeout is set, so a server
            // that accepts but never answers blocks this call.
            con.setConnectTimeout(10000);
            con.setRequestMethod("GET");
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String contents;
            String jsonRes = "";
            while ((contents = in.readLine()) != null)
                jsonRes += contents;
            in.close();

            // A body that does not parse as a JSON object fails in the checks below or in the
            // cast, and lands in the catch, which reports it and returns -1000.
            JSONObject json = (JSONObject) JSONValue.parse(jsonRes);
            if (!json.containsKey("results"))
                return -1000;
            JSONArray resultsArray = (JSONArray) json.get("results");
            // Only the first result is read, since one location is requested.
            if (resultsArray.isEmpty())
                return -1000;
            JSONObject results = (JSONObject) resultsArray.get(0);
            if (!results.containsKey("elevation"))
                return -1000;
            return (Double) results.get("elevation");
        } catch (Exception e)
        {
            // The error is reported through coreWorker and printed, but it is not rethrown.
            Globals.coreWorker.sendCrashError(e, true);
            e.printStackTrace();
        }
        return -1000;
    }

    /**
     * Starts the elevation service's stand-in shipped with the program (class
     * elevation.ElevationServer, static start(int port)) when the service is on this machine.
     */
    private static void startStandIn(String site)
    {
        try
        {
            URL url = new URL(site);
            if (url.getHost().equals("127.0.0.1"))
                Class.forName("elevation.ElevationServer").getMethod("start", int.class).invoke(null, url.getPort());
        } catch (ClassNotFoundException e)
        {
            // no stand-in in the program
        } catch (Exception e)
        {
            // Other reflection failures are reported but not rethrown, so importAltitudeGoogle
            // still sends its request afterwards.
            Globals.coreWorker.sendCrashError(e, true);
        }
    }

}
