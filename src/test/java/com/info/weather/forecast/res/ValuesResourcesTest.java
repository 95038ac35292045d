/*
 * Checks the app's packaged resources and assets under Robolectric. The first test reads
 * public.xml from the source tree, resolves every pinned id through the runtime Resources, and
 * checks a usable value for each string, drawable, color and dimen. The second test parses the
 * city file of every country in CountryConstants.COUNTRIES, opens Famous_Cities.txt, and reads the
 * font header of lightfont.otf.
 */
package com.info.weather.forecast.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.info.weather.forecast.utility.CountryConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValuesResourcesTest {

    /** Every number that public.xml pins resolves by that number to its name and a usable value. */
    @Test
    public void pinnedIdsResolveByNumber() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), StandardCharsets.UTF_8);
        // An entry is matched only when its attributes come in exactly this order (type, name, id)
        // and the id is eight lowercase hex digits. Any other layout is skipped without an error,
        // which the count check at the end catches only if too many entries are skipped.
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x([0-9a-f]{8})\"").matcher(xml);
        int count = 0;
        while (m.find()) {
            // Parsing as a long and then casting accepts any eight-digit hex value, including ones
            // above 0x7fffffff that Integer.parseInt would reject, and keeps the same 32 bits.
            int id = (int) Long.parseLong(m.group(3), 16);
            // Both sides are written as "type/name", so a failure shows the expected pair next to
            // the pair that the number actually resolves to.
            assertEquals(m.group(1) + "/" + m.group(2), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
            switch (m.group(1)) {
                case "string":
                    assertTrue(m.group(2), res.getString(id).length() > 0);
                    break;
                case "drawable":
                    assertNotNull(m.group(2), res.getDrawable(id, null));
                    break;
                case "color":
                    // A color only has to resolve without throwing, since any int is a valid
                    // color.
                    res.getColor(id, null);
                    break;
                case "dimen":
                    assertTrue(m.group(2), res.getDimensionPixelSize(id) > 0);
                    break;
                // Other types are checked only by the type and name comparison above.
                default:
            }
            count++;
        }
        // A floor on the number of matches, so a broken pattern that matches nothing cannot pass.
        assertTrue(count > 300);
    }

    /** Each seeded country has a city file whose records carry five fields with coordinates. */
    @Test
    public void cityFilesParseAndFontIsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String country : CountryConstants.COUNTRIES) {
            StringBuilder sb = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    app.getAssets().open("cities/" + country + ".txt"), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                sb.append(line);
            }
            in.close();
            // Lines are joined with no separator, so records are split only on the literal "[dev]"
            // marker. Trimming first keeps leading or trailing whitespace from forming a malformed
            // first or last record.
            for (String record : sb.toString().trim().split("\\[dev\\]")) {
                String[] f = record.split(";");
                assertEquals(record, 5, f.length);
                // Fields 3 and 4 are the coordinates. Their quotes are stripped, and a value that
                // is not a number throws NumberFormatException and fails the test.
                Double.parseDouble(f[3].replace("\"", ""));
                Double.parseDouble(f[4].replace("\"", ""));
            }
        }
        assertNotNull(app.getAssets().open("cities/Famous_Cities.txt"));
        // IosTextView loads this font by name; it must be a TrueType or OpenType file.
        byte[] head = new byte[4];
        app.getAssets().open("fonts/lightfont.otf").read(head);
        // Builds the first four bytes into a big-endian int. The two accepted values are the sfnt
        // header tags that TrueType and OpenType font files start with.
        int tag = ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
        assertTrue(tag == 0x00010000 || tag == 0x4f54544f);
    }
}
