/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null if hashing fails.
 */
package com.galrero.uimanager.data.qualerex;

import java.security.MessageDigest;

public class PbMD5Util {

    public static final String md5Hex(String plainText) {
        char md5String[] = { '0', '1' ,'2', '3', '4',
                '5', '6', '7', '8', '9',
                'a' , 'b' , 'c' , 'd' , 'e' , 'f' };
        try {
            byte[] buffer = plainText.getBytes();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(buffer);
            byte[] buffer2 = md5.digest();
            int j = buffer2.length;
            char x[] = new char[j*2];
            int k = 0;
            // Each of the 16 digest bytes becomes two characters, high nibble first. For example,
            // byte -89 (0xA7) is sign-extended to 0xFFFFFFA7; >>>4 and &0xf give 0xA, which is
            // 'a', and &0xf alone gives 7, so the output is "a7".
            for (int i=0; i<j; i++) {
                byte byte0 = buffer2[i];
                x[k++] = md5String[byte0 >>>4 & 0xf];
                x[k++] = md5String[byte0 & 0xf];
            }
            plainText = new String(x);
        }catch(Exception e) {
            e.printStackTrace();
            // A null plainText throws inside the try block, so it also ends up here and the method
            // returns null.
            plainText = null;
        }
        return plainText;
    }
}
