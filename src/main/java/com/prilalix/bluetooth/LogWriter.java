/*
 * Encrypts a log in 128-byte blocks. Each message becomes a timestamped line appended to a private
 * staging file. Once that file holds at least 128 bytes, its first 128 bytes are RSA-encrypted
 * with a fixed public key and appended to a file named after the current day, and the leftover
 * bytes are written back as the new staging content. Messages are handled one at a time on the
 * handler's looper thread, so this handler never interleaves the read, encrypt and rewrite steps.
 */
package com.prilalix.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

final class LogWriter extends Handler {
    @Override
    public void handleMessage(Message message) {
        FileInputStream tmpInput = null;
        FileOutputStream tmpOutput = null;
        FileOutputStream encryptedOutput = null;
        // Messages without a payload, or arriving before AppHolder.context is set, are dropped
        // without writing anything.
        if ((message.obj == null) || (AppHolder.context == null)) {
            return;
        }
        // The payload must be a String; otherwise the cast throws and the catch block logs the
        // error. Each line ends with CRLF.
        String logLine = "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "]: " + (String) message.obj + "\r\n";
        try {
            byte[] logBytes = logLine.getBytes("UTF-8");
            // Lines gather in the staging file across messages.
            tmpOutput = AppHolder.context.openFileOutput("tmp.BTLog", Context.MODE_APPEND);
            if (tmpOutput == null) {
                return;
            }
            tmpOutput.write(logBytes);
            tmpOutput.close();
            // Nulling each stream after closing it keeps the catch block from closing it a second
            // time.
            tmpOutput = null;

            tmpInput = AppHolder.context.openFileInput("tmp.BTLog");
            if (tmpInput == null) {
                return;
            }
            int available = tmpInput.available();
            // Below one full block nothing is encrypted, and the bytes wait in the staging file
            // for later messages.
            if (available < 128) {
                if (tmpInput != null) {
                    tmpInput.close();
                }
                return;
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date());
            byte[] content = new byte[available];
            byte[] block = new byte[128];
            if (tmpInput.read(content) != -1) {
                // Only one block is encrypted per message. For example, with 300 staged bytes,
                // bytes 0 to 127 are encrypted and the other 172 stay staged.
                System.arraycopy(content, 0, block, 0, 128);
                encryptedOutput = AppHolder.context.openFileOutput(date + ".BTLog", Context.MODE_APPEND);
                if (encryptedOutput == null) {
                    tmpInput.close();
                    return;
                }
                // RSA加密
                RSAPublicKey publicKey = AppHolder.getPublicKey("131288527382532484275978904009786998247129355285387396506591109658308730724527668853586346813125107009863731582929238425097645224529359630601917035742419529770100878291785007641574271792806389404258701866950774946812035927211308272540840451580163745195423612602534391706294710423250663567406109384139096340021",
                        "65537");
                Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] encrypted = cipher.doFinal(block);
                encryptedOutput.write(encrypted);
                encryptedOutput.close();
                encryptedOutput = null;
            }
            tmpInput.close();
            // This counts the bytes past the encrypted block, using the size measured before
            // reading.
            int remaining = available - 128;
            tmpInput = null;

            // MODE_PRIVATE truncates, so the staging file holds only what is not yet
            // encrypted.
            tmpOutput = AppHolder.context.openFileOutput("tmp.BTLog", Context.MODE_PRIVATE);
            if (tmpOutput == null) {
                return;
            }
            if (remaining > 0) {
                byte[] rest = new byte[remaining];
                for (int index = 0; index < remaining; index++) {
                    rest[index] = content[(index + 128)];
                }
                tmpOutput.write(rest);
            } else {
                tmpOutput.write(new byte[0]);
            }
            tmpOutput.close();
        } catch (Exception e) {
            // Any stream still open when the failure happened is closed before the error is
            // logged.
            if (encryptedOutput != null) {
                try {
                    encryptedOutput.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            if (tmpOutput != null) {
                try {
                    tmpOutput.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            if (tmpInput != null) {
                try {
                    tmpInput.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            e.printStackTrace();
            Log.e("BLETooth", "Log write Error: " + e.getMessage());
        }
    }
}
