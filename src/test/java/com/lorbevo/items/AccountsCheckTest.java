package com.lorbevo.items;

import static org.junit.Assert.assertEquals;

import host.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsCheckTest {
    @Test
    public void verifiedUserNeedsNoMoreContacts() {
        Device.server(0);
        assertEquals("0", Accounts.verified().getNeed_valid_contacts());
    }
}
