/*
 * Walks the Vachnamrut and Bapashri Ni Vato listings down to a details page. isVachnamrut picks
 * which listing is shown, a section opens its numbered index, and an entry opens a page whose URL
 * carries the entry's id. tapRow gives the intent a row starts, and start opens it so the next
 * level can be checked.
 */
package org.rennono.smvssatsang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.rennono.smvssatsang.activities.ActVachnamrutListing;
import org.robolectric.Robolectric;

public class VachnamrutTest extends AppHost {

    private static Activity listing(int isVachnamrut) {
        return Robolectric.buildActivity(ActVachnamrutListing.class, new Intent().putExtra("isVachnamrut", isVachnamrut))
                .setup().get();
    }

    private static List<String> rows(Activity screen) {
        return titles(screen.findViewById(R.id.list));
    }

    @Test
    public void aSectionOpensItsNumberedIndexAndAnEntryItsPage() throws Exception {
        Activity sections = listing(1);
        assertEquals("Vachnamrut", title(sections));
        // There are 11 sections, and the last one passes its start and total (235 and 39) to its
        // index as extras.
        assertEquals(11, rows(sections).size());
        assertEquals("Gadhada Chellu", rows(sections).get(10));
        assertEquals("ActVachnamrutIndex isParcha=0 isVachnamrut=1 start=235 title=Gadhada Chellu total=39",
                describe(tapRow(sections, 10)));

        Activity index = start(tapRow(sections, 1));
        assertEquals("Sarangpur", title(index));
        List<String> entries = rows(index);
        assertEquals(18, entries.size());
        assertEquals(Arrays.asList("Sarangpur - 1", "Sarangpur - 18"), Arrays.asList(entries.get(0), entries.get(17)));

        Intent details = tapRow(index, 0);
        // The first Sarangpur entry links to id 79.
        String url = Constants.APIName.WS_VachnamrutDetail + "?id=79";
        assertEquals("ActVachnamrutDetails title=Sarangpur - 1 url=" + url, describe(details));
        Activity page = start(details);
        assertEquals("Sarangpur - 1", title(page));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void vartaNumberingContinuesAcrossPartsAndParchaStartsAtOne() throws Exception {
        Activity parts = listing(0);
        assertEquals("Bapashri Ni Vato", title(parts));
        assertEquals(Arrays.asList("PART - I", "PART - II", "PARCHA"), rows(parts));

        Activity partTwo = start(tapRow(parts, 1));
        assertEquals("Varta - 1", rows(partTwo).get(0));
        // Part II's 157 rows are titled from Varta - 1, yet the first links to id 252, so the
        // titles restart while the ids run on.
        assertEquals(157, rows(partTwo).size());
        assertEquals(Constants.APIName.WS_BapaVatoDetail + "?id=252", tapRow(partTwo, 0).getStringExtra("url"));

        Activity parcha = start(tapRow(parts, 2));
        // Parcha ids begin at 1: row 4 is Parcha Number - 5 and links to id 5.
        assertEquals("Parcha Number - 5", rows(parcha).get(4));
        assertEquals(Constants.APIName.WS_BapaParchaDetail + "?id=5", tapRow(parcha, 4).getStringExtra("url"));
    }

    @Test
    public void offlineAnEntryOnlyAlerts() throws Exception {
        // The index is built while online and the connection is dropped only afterwards; tapping
        // an entry then starts nothing and shows the connection alert.
        Activity index = start(tapRow(listing(1), 0));
        offline();
        assertNull(tapRow(index, 0));
        assertEquals("You require an internet connection, please check your connection and try again", alertMessage());
    }
}
