/*
 * Uses the app's MyServerInterface against the WelleTro server. A user and two reports are stored;
 * then getWelleTro with r = 10 must return the report near the query point, and must answer HTTP
 * 404 far from all reports.
 */
package com.welletro.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @Test
    public void aReportIsFoundWithinItsRadiusOnly() throws Exception {
        StandIns.start();
        MyServerInterface server = App.getMyServerInterface();
        server.createUser("anna", "gid-anna", "token-anna").toBlocking().single();
        server.reportWelleTro(52.52, 13.40, 1, "hail in Berlin", "gid-anna").toBlocking().single();
        server.reportWelleTro(48.14, 11.58, 3, "heavy rain in Munich", "gid-anna").toBlocking().single();

        WelleTro near = server.getWelleTro(10, 52.50, 13.45).toBlocking().single();
        assertEquals(1, near.type);
        assertEquals("hail in Berlin", near.desc);
        try {
            // This point lies about 300 km or more from both reports, so nothing is within r and
            // the 404 surfaces as an HttpException.
            server.getWelleTro(10, 50.11, 8.68).toBlocking().single();
            fail("a report farther than r was found");
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }
}
