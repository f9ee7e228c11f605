/*
 * Stores five different settings, calls newPhone to drop the SharedPreManager singleton, and reads
 * each value back through a new instance. This shows the values are persisted outside the object
 * and that no setting overwrites another.
 */
package com.bit.mjo.testnana;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SharedPreManagerTest extends AppTest {

    @Test
    public void eachSettingIsKeptUnderItsOwnFile() throws Exception {
        prefs().storeToken("token");
        prefs().storesellToken("sell");
        prefs().storemobno("111");
        prefs().storepayinfo("pay");
        prefs().storepname("Al");
        newPhone();
        assertEquals("token", prefs().getToken());
        assertEquals("sell", prefs().getsellToken());
        assertEquals("111", prefs().getmobno());
        assertEquals("pay", prefs().getpayinfo());
        assertEquals("Al", prefs().getpname());
    }
}
