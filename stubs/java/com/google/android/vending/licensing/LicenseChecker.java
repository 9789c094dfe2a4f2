// Stand-in for the Play licensing library: the licence server's check, which always refuses.
package com.google.android.vending.licensing;

public class LicenseChecker {
    /** Asks whether this app is licensed. The answer is always no. */
    public boolean checkAccess() {
        // The library's check takes a callback and answers later. This stub refuses at once.
        return false;
    }
}
