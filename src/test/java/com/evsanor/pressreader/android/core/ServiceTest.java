/*
 * Checks that a Service comes back from a Parcel as a distinct but equal object with its fields
 * intact. It also checks that its setters and saveInternalRefNumber write to the "services" shared
 * preferences under keys made of the service name and a suffix.
 */
package com.evsanor.pressreader.android.core;

import android.content.SharedPreferences;
import android.os.Parcel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ServiceTest extends AppTest {
    /**
     * Builds a registered-user service with the fields the parcel test reads back; its name
     * "herald" prefixes every preference key checked below.
     */
    private static Service service() {
        Service s = new Service();
        s.id = 7;
        s.setName("herald");
        s.setAccountType(Service.AccountType.RegisteredUser);
        s.setActivationId("act-7");
        s.setUserName("reader@herald.example");
        s.displayTitle = "The Herald";
        return s;
    }

    @Test
    public void parcelReadsBackEqualWithItsFields() {
        Service s = service();
        s.setUrl("https://herald.example/");
        Parcel parcel = Parcel.obtain();
        s.writeToParcel(parcel, 0);
        // The read position must go back to 0 after writing, or CREATOR would start reading at the
        // end of the data.
        parcel.setDataPosition(0);
        Service back = Service.CREATOR.createFromParcel(parcel);
        // A distinct but equal object shows that CREATOR builds a new instance and that equals
        // compares the fields.
        assertNotSame(s, back);
        assertEquals(s, back);
        assertEquals("herald", back.getName());
        assertEquals("reader@herald.example", back.getUserName());
        assertEquals("The Herald", back.getResolvedTitle());
        assertEquals("https://herald.example/", back.getUrl());
        assertTrue(back.isRegisteredUser());
    }

    @Test
    public void settersSaveUnderNamedKeys() {
        Service s = service();
        s.setUrl("https://herald.example/");
        s.setOptedOut(true);
        s.setOffline(true);
        Service.saveInternalRefNumber(s, "ref-1");
        // The setters write through at once, with keys of the form name_suffix, for example
        // herald_url.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("services", 0);
        assertEquals("https://herald.example/", prefs.getString("herald_url", null));
        assertTrue(prefs.getBoolean("herald_optout", false));
        assertTrue(prefs.getBoolean("herald_offline", false));
        assertEquals("ref-1", prefs.getString("herald_internalRefNumber", null));
        assertEquals("ref-1", s.getInternalRefNumber());
        // Turning offline off writes false; the default of true would fail the check if the key
        // were removed instead.
        s.setOffline(false);
        assertFalse(prefs.getBoolean("herald_offline", true));
    }
}
