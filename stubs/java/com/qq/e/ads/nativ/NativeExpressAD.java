/* Stand-in for the GDT ad network SDK: present only so the native adapter's class probe finds it. */
package com.qq.e.ads.nativ;

public class NativeExpressAD {

    private NativeExpressAD() {
    }
}
