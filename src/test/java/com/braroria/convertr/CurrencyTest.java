/*
 * Checks the currency-rate download end to end. Each test runs a local HTTP server over a
 * temporary folder, routes the app's HTTP through it as a proxy, and writes a property-list rate
 * file there. Tests then read the last-updated row in Settings, flip its toggle, age the saved
 * file's timestamp, and convert euros to dollars to see which rates Main uses.
 */
package com.braroria.convertr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braroria.convertr.activity.Settings;
import com.braroria.convertr.controller.DownloadController;
import com.sun.net.httpserver.HttpServer;

import currencyserver.CurrencyServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rate download, against the stand-in server. */
public class CurrencyTest extends AppTestCase {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 takes a free port; proxyTo then replaces the closed port set by the base class,
        // whose @Before runs before this one.
        server = CurrencyServer.start(0, served.getRoot().toPath());
        proxyTo(server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Serves rates in which one euro buys the given number of US dollars. */
    private void serveRates(String dollarsPerEuro) throws Exception {
        // The file's path under the served root matches the request path; its folder is created
        // first because a fresh TemporaryFolder is empty.
        Path file = served.getRoot().toPath().resolve("currency/Currency.plist");
        Files.createDirectories(file.getParent());
        // The euro's rate is 1 and the dollar's is the reciprocal of dollarsPerEuro; with "2" the
        // dollar entry holds 0.5, so 100 euros convert to 200 dollars.
        Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n"
                + "  <array><string>Euros</string><string>Euro</string><real>0</real><real>1</real><real>0</real><string>EUR</string></array>\n"
                + "  <array><string>US Dollars</string><string>US Dollar</string><real>0</real><real>" + 1 / Double.parseDouble(dollarsPerEuro)
                + "</real><real>0</real><string>USD</string></array>\n</array>\n</plist>\n");
    }

    private String dollarsForHundredEuros() {
        return convert("Currency", "Euro", "US Dollar", "100");
    }

    private File saved() {
        return DownloadController.getInstance(main).getCurrencyXml();
    }

    private String lastUpdated() throws Exception {
        Settings settings = openSettings();
        // Row 6 of Settings is the currency row; its subtext reports the last update.
        String text = subText(settings, 6);
        back(settings, main);
        return text;
    }

    /** Switches currency updates off or on in Settings, which downloads at once when switched on. */
    private void toggleUpdates() throws Exception {
        Settings settings = openSettings();
        toggle(settings, 6);
        back(settings, main);
    }

    private void resumeMain() {
        // Pausing and resuming runs Main's rate check without building a new activity.
        mainController.pause().resume();
        idle();
    }

    @Test
    public void resumingMainDownloadsTheRatesThatCurrencyThenUses() throws Exception {
        startMain();
        assertEquals("Updated: Never", lastUpdated());
        serveRates("2");
        resumeMain();
        assertTrue(lastUpdated().startsWith("Updated: Today at "));
        assertEquals("200", dollarsForHundredEuros());
    }

    @Test
    public void noDownloadWhenUpdatesAreOffOrTheSavedRatesAreFresh() throws Exception {
        serveRates("2");
        startMain();
        // The rate changes on the server, but the file saved at start is still fresh, so resuming
        // keeps the old rate.
        serveRates("4");
        resumeMain();
        assertEquals("200", dollarsForHundredEuros());

        toggleUpdates();
        // Ages the saved file by four hours so that it counts as stale; with updates off, nothing
        // is downloaded anyway.
        saved().setLastModified(System.currentTimeMillis() - 4 * 3600 * 1000);
        resumeMain();
        assertEquals("200", dollarsForHundredEuros());

        toggleUpdates();
        // Switching updates back on downloads at once and picks up four dollars per euro.
        assertEquals("400", dollarsForHundredEuros());
    }

    @Test
    public void aMissingFileOrServerKeepsTheRatesTheAppHad() throws Exception {
        startMain();
        assertNull(saved());
        // With no saved file, the rates the app already holds apply.
        assertEquals("110.5", dollarsForHundredEuros());

        serveRates("2");
        resumeMain();
        saved().setLastModified(System.currentTimeMillis() - 4 * 3600 * 1000);
        // With the server gone, the stale file and its rate are kept.
        server.stop(0);
        resumeMain();
        assertEquals("200", dollarsForHundredEuros());
    }
}
