/*
 * Runs two Blowfish operations through the standard JCE Cipher API with the shared oemKey. encrypt
 * turns a fixed 32-byte buffer into ciphertext and prints it as hex. decryptTest turns a fixed
 * 16-byte block back into bytes and prints them as text. Both use ECB without padding, so every
 * input must be a whole number of 8-byte Blowfish blocks.
 */
package com.velvera.ipmi.eva;

import com.velvera.ipmi.ByteUtility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BlowFishTest {

    public static byte[] oemKey = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static void main(String args[]) throws Exception{
        encrypt();

        decryptTest();
    }

    private static void encrypt() throws Exception {
        // The 32-byte length makes four whole 8-byte blocks, as NoPadding requires; doFinal throws
        // if the length is not a multiple of 8. Bytes after the five letters stay zero.
        byte[] input = new byte[32];
        input[0] = 'A';
        input[1] = 'D';
        input[2] = 'M';
        input[3] = 'I';
        input[4] = 'N';

        SecretKeySpec skeySpec = new SecretKeySpec(oemKey, "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // With NoPadding the ciphertext is as long as the input, so the printed size is 32.
        byte[] hasil = cipher.doFinal(input);
        
        System.out.println("size = " + hasil.length + ", " + ByteUtility.bytesToHex(hasil));
    }

    private static void decryptTest() throws Exception {
        byte[] input = new byte[] {-59, 44, -59, -20, -102, 10, -5, 61, -58, 78, -34, 72, -80, -33, -125, 57};

        SecretKeySpec skeySpec = new SecretKeySpec(oemKey, "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        byte[] hasil = cipher.doFinal(input);
        // The decrypted bytes become text in the platform default charset, including any trailing
        // zero bytes.
        System.out.println(new String(hasil));
    }
}
