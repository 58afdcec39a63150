// Stand-in for the SDK's copy of commons-codec's Base64 (com.icbc.api.internal.util.codec), handing on to commons-codec.
package com.icbc.api.internal.util.codec;

public class Base64 {

    public static byte[] encodeBase64(byte[] data) {
        return org.apache.commons.codec.binary.Base64.encodeBase64(data);
    }
}
