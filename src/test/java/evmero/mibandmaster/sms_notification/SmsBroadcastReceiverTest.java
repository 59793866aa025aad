/*
 * Feeds raw SMS broadcasts through the app's receiver and checks what reaches a fake band. Each
 * test connects the band, grants contact access and installs one contact (id 7, Ann) whose number
 * matches the test sender. Notification rules are written straight into the rule table. Each
 * message is built as a PDU and broadcast, and the main looper is then idled so the receiver's
 * work completes.
 */
package evmero.mibandmaster.sms_notification;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.ContactsProviderStandIn;
import evmero.mibandmaster.MainService;
import fakeband.FakeMiBand2;
import unnamed.NotificationQueue;
import unnamed.SmsNotification;
import unnamed.SmsNotificationDB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsBroadcastReceiverTest {
    FakeMiBand2 band;

    @Before public void setUp() {
        band = BandFixture.connect();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsProviderStandIn.install(new String[]{"7", "Ann", "+1 555 123 4567"});
    }

    @After public void tearDown() { unnamed.HealthTestHost.reset(); }

    /** A GSM SMS-DELIVER PDU from an international number, text in UCS-2. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The phone digits drop the leading plus and are padded with F to an even count, so they
        // pack two per byte. For example, "+15551234567" gives "15551234567F", while "+4915551234"
        // needs no pad.
        String d = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        // The length byte counts the digits only: 11 for "+15551234567".
        o.write(0); o.write(4); o.write(from.length() - 1); o.write(0x91);
        // Each digit pair is written with its two characters swapped, so "15" becomes 0x51 and the
        // padded last pair "7F" becomes 0xF7.
        for (int i = 0; i < d.length(); i += 2) o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        byte[] t = text.getBytes(StandardCharsets.UTF_16BE);
        // The 8 marks the body as UCS-2, matching the UTF-16BE bytes. The length written before
        // the body counts bytes, two per character, so "hello" writes 10.
        o.write(0); o.write(8); o.write(new byte[]{0x71, 0x21, 0x11, 1, 0, 0, 0}, 0, 7); o.write(t.length); o.write(t, 0, t.length);
        return o.toByteArray();
    }

    static void receive(String from, String text) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(from, text)}));
        // Delivery of the broadcast and the receiver's work both run on the main looper, so idling
        // it completes them before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void rule(String contact, int type, String include, String exclude) {
        // Between rules only the contact, the rule type and the include and exclude filters
        // change. The third argument, 25, is the icon number the band later reports as "icon 25".
        SmsNotificationDB.insertRow(new SmsNotification(-1, contact, 25, 0, 0, 300, 300, 2, 0, "", 0, 1, "",
                type, 0, 1, 0, include, exclude, MainService.settings.mibandVersion, 1, 1, 1, 1, 0, 1));
    }

    @Test public void smsGoesToTheBandByContactRuleOrAllContactsBehindFilters() throws Exception {
        rule("7", NotificationQueue.TYPE_TEXT_PIECES_ALT, "meet", ""); // the message's text
        rule("all_contacts", NotificationQueue.TYPE_ICON, "", "spam");
        receive("+15551234567", "meet at 5");
        // shown lists what the band displayed, text rules as "sms <text>" and icon rules as "icon
        // <n>".
        assertEquals("[sms meet at 5]", BandFixture.shown(band).toString());
        receive("+15551234567", "hello");
        receive("+4915551234", "buy spam");
        // Of the two later messages only one reaches the band, as the catch-all rule's icon 25;
        // the other is stopped by a filter.
        assertEquals("[sms meet at 5, icon 25]", BandFixture.shown(band).toString());
        // Three messages arrived but the counter reads 2, so it grows only for messages sent to
        // the band.
        assertEquals(2, MainService.userProfile.smsNotificationCount);
    }
}
