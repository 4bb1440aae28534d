/*
 * Makes one blocking GET to the server's get_nearest_object endpoint on the calling thread and
 * returns the whole body as a string. The query is signed with the MD5 of the query plus
 * MainActivity.md5_code, sent in a Signature header. A status of 400 or higher becomes
 * HttpFatalError, and any IO failure becomes AlbaTemporaryError.
 */
package com.syrelio.taxicity.requester_get_post;

import com.syrelio.taxicity.MainActivity;
import com.syrelio.taxicity.RequestTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.dorvotix.alba.AlbaTemporaryError;

/**
 * Asks the server, on the calling thread, for the objects nearest to x (lon), y (lat), signed as
 * RequestTask signs its GET requests.
 */
public class HttpService {

    public String getNearestObject(String x, String y) throws AlbaTemporaryError, HttpFatalError {
        // x and y go into the query unencoded. For example, x=30.26 and y=59.90 give
        // x=30.26&y=59.90, which is both the query and the text that is signed.
        String cp = "x=" + x + "&y=" + y;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(MainActivity.PLACES_API_BASE + "get_nearest_object?" + cp).openConnection();
            con.setRequestProperty("Signature", RequestTask.getMd5Hash(cp + MainActivity.md5_code));
            if (con.getResponseCode() >= 400) {
                throw new HttpFatalError("HTTP " + con.getResponseCode());
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuffer result = new StringBuffer();
            String line;
            // readLine drops line breaks, so a multi-line body comes back as one joined line.
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            rd.close();
            return result.toString();
        } catch (IOException e) {
            throw new AlbaTemporaryError(e.toString());
        }
    }
}
