/*
 * Robolectric tests of ConnectionSettings and LinkHandler: how a serverPort preference becomes a
 * port, how the REST URL is built from the serverName and serverPort preferences, and which links
 * count as CRM links. Each test writes the preferences through setServer before it asserts,
 * because the URL and link results depend on the stored server.
 */
package de.velnerex.crm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlTest {

    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void serverUrlAddsEightToThePortAndAppends443() {
        // The resolved port is the stored number plus eight, so "10" gives 18 and "0" gives 8; an
        // empty port stays empty.
        assertEquals("18", ConnectionSettings.resolvePort("10"));
        assertEquals("8", ConnectionSettings.resolvePort("0"));
        assertEquals("", ConnectionSettings.resolvePort(""));

        setServer("crm.example");
        assertEquals("https://crm.example:18443/rest/api/private/", ConnectionSettings.getMobileServerUrl(mContext));
        // With no server name, the REST path is appended to DEMO_SERVER.
        setServer("");
        assertEquals(ConnectionSettings.DEMO_SERVER + "rest/api/private/", ConnectionSettings.getMobileServerUrl(mContext));
    }

    @Test
    public void crmLinksAreTheAppSchemesAndLinksToTheConfiguredServer() {
        setServer("crm.example");
        assertTrue(LinkHandler.isCrmLink("Carmen://ENTITY?Customer&pk=1", mContext));
        assertTrue(LinkHandler.isCrmLink("cursor-crm://search&Customer&pk=2", mContext));
        // The host matches case-insensitively, and both http and https are accepted.
        assertTrue(LinkHandler.isCrmLink("https://CRM.example:18443/web/link/Customer/1", mContext));
        assertTrue(LinkHandler.isCrmLink("http://crm.example:18443/web/link/Customer/1", mContext));
        // The port must be the resolved 18443, so 8443 is rejected.
        assertFalse(LinkHandler.isCrmLink("https://crm.example:8443/web/link/Customer/1", mContext));
        assertFalse(LinkHandler.isCrmLink("mailto:someone@crm.example", mContext));
    }

    private void setServer(String serverName) {
        // Port "10" resolves to 18443, the port these assertions expect; commit writes
        // synchronously, so the following reads see it.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("serverName", serverName).putString("serverPort", "10").commit();
    }
}
