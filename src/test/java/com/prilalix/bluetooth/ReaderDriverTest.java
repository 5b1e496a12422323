package com.prilalix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reader driver's rules: frame search and parsing, CRC rejection, resend on reply timeout,
 * track data forwarding, the update's key file steps.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderDriverTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
    private final BluetoothDeviceManager manager = new BluetoothDeviceManager() {
        @Override
        public void onMessage(Message msg) {
            if (msg.what != 4) {
                messages.add(Message.obtain(msg));
            }
        }
    };
    private Thread link;

    private Message next(int what) throws InterruptedException {
        Message m;
        do {
            m = messages.poll(15, TimeUnit.SECONDS);
        } while (m != null && m.what != what);
        return m;
    }

    private void connect() throws InterruptedException {
        assertTrue(manager.init(RuntimeEnvironment.getApplication()));
        link = new Thread(() -> manager.connect(MAC));
        link.start();
        assertEquals(1, next(43527).arg1);
    }

    /** Waits until the reader has received n frames with this command code. */
    private static void await(MposReader reader, int code, int n) throws InterruptedException {
        for (int i = 0; i < 300 && reader.count(code) < n; i++) {
            Thread.sleep(20);
        }
        assertEquals(n, reader.count(code));
    }

    /** The n-th (0-based) frame the reader received with this command code. */
    private static byte[] frame(MposReader reader, int code, int n) {
        for (byte[] f : reader.received) {
            if (f[5] == code && n-- == 0) {
                return f;
            }
        }
        return null;
    }

    /** An update (0x0b) frame's TLVs after TAG_03: [text, data with the mask taken off]. */
    private static String[] update(byte[] f) throws Exception {
        String text = null;
        byte[] data = null;
        int mask = 0;
        for (int i = 6; i < f.length - 2; i += 2 + f[i + 1]) {
            if (f[i] == 1) {
                text = new String(f, i + 2, f[i + 1], "GBK");
            } else if (f[i] == BluetoothBase.updateKeyTag[0]) {
                mask = f[i + 2];
            } else if (f[i] == 2) {
                data = Arrays.copyOfRange(f, i + 2, i + 2 + f[i + 1]);
            }
        }
        for (int i = 0; i < data.length; i++) {
            data[i] ^= mask;
        }
        return new String[] {text, BluetoothBase.bytesToHex(data)};
    }

    /** Starts a key file update (cardMode 3) on connecting: two header lines, then script lines. */
    private MposReader startUpdate(byte[] sn, String keyFile) throws Exception {
        File keys = File.createTempFile("keys", ".txt");
        keys.deleteOnExit();
        Files.write(keys.toPath(), keyFile.getBytes());
        MposReader reader = new MposReader(MAC, "QDPOS_2016001", sn);
        manager.busy = true;
        manager.cardMode = 3;
        manager.keyFilePath = keys.getPath();
        connect();
        return reader;
    }

    @Test
    public void updateFramesShowTheProgressOverTheKeyFileLines() throws Exception {
        // a 0xff byte in the SN: no G2 file, the update starts with the third key file line
        MposReader reader = startUpdate(new byte[] {0x20, 0x16, 0x00, (byte) 0xff}, "head\nhead\n0102\n0304\n");
        await(reader, 0x0b, 1);
        assertArrayEquals(new String[] {"   系统更新中   [--------------]", "0102"}, update(frame(reader, 0x0b, 0)));

        // the line is accepted: EF 01 xx 00, checksum low byte first
        reader.send(MposReader.frame(MposReader.tlv(3, (byte) 0x0b),
                MposReader.tlv(2, (byte) 0xef, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0xf0, (byte) 0x00),
                MposReader.tlv(8, (byte) 8)));
        await(reader, 0x0b, 2);
        assertArrayEquals(new String[] {"   系统更新中   [*******-------]", "0304"}, update(frame(reader, 0x0b, 1)));
    }

    @Test
    public void g2UpdateSendsTheKeyFileOnceAuthenticated() throws Exception {
        MposReader reader = startUpdate(new byte[] {0x20, 0x16, 0x00, 0x01}, "head\nhead\n0102\n0304\n");
        await(reader, 0x0b, 1);
        assertEquals("00840000" + "08", update(frame(reader, 0x0b, 0))[1]);

        // the G2 key step (native, not on this host) is taken as passed: its answer is 90 00
        manager.state.statusFlag = 9;
        reader.send(MposReader.frame(MposReader.tlv(3, (byte) 0x0b),
                MposReader.tlv(2, (byte) 0x90, (byte) 0x00), MposReader.tlv(8, (byte) 8)));
        await(reader, 0x0b, 2);
        assertEquals("0102", update(frame(reader, 0x0b, 1))[1]);
    }

    @Test
    public void aKeyFileWithoutScriptLinesStartsNoUpdateAndTheLinkStaysUsable() throws Exception {
        MposReader reader = startUpdate(new byte[] {0x20, 0x16, 0x00, (byte) 0xff}, "head\nhead\n");
        next(43520);
        assertTrue(manager.sendCommand(1, 4, null, null, null));
        assertEquals(1, next(43529).arg1);
        assertEquals(0, reader.count(0x0b));
    }

    @Test
    public void forwardedTrackDataCarriesItsBodyLengthBigEndian() throws Exception {
        MposReader reader = new MposReader(MAC, "QDPOS_20160001", new byte[] {0x20, 0x16, 0x00, 0x01});
        connect();
        next(43520);
        assertTrue(manager.sendCommand(1, 1, null, null, null));
        await(reader, 0x04, 1);

        // FF FF, 220 bytes of data, no extra bytes; 51 bytes of fixed fields are added for trackType 1
        byte[] data = new byte[220 + 5];
        data[0] = (byte) 0xff;
        data[1] = (byte) 0xff;
        data[3] = (byte) 220;
        reader.send(MposReader.frame(MposReader.tlv(3, (byte) 0x04), MposReader.tlv(2, data), MposReader.tlv(8, (byte) 8)));
        String track = (String) next(43521).obj;
        assertEquals("ffff010f", track.substring(0, 8));
        assertEquals((4 + 271 + 1 + 2) * 2, track.length());
    }

    @After
    public void close() throws InterruptedException {
        manager.setActive(false);
        link.join(10000);
        manager.release();
    }

    @Test
    public void versionFrameIsFoundAmongNoiseAndChunksAndABadCrcFrameIsSkipped() throws Exception {
        MposReader reader = new MposReader(MAC, "QDPOS_2016001", new byte[] {0x20, 0x16, 0x00, 0x1F});
        byte[] bad = MposReader.version(new byte[] {0x11, 0x11, 0x11, 0x11});
        bad[bad.length - 1] ^= 1;
        byte[] good = reader.versionReply;
        byte[] stream = new byte[2 + bad.length + good.length];
        stream[0] = 0x5A;
        stream[1] = 0x01;
        System.arraycopy(bad, 0, stream, 2, bad.length);
        System.arraycopy(good, 0, stream, 2 + bad.length, good.length);
        reader.versionReply = stream;
        connect();

        Map version = (Map) next(43520).obj;
        assertEquals("2016001", version.get("SN"));
        assertEquals("H1", version.get("HV"));
        assertEquals("SV1.5", version.get("SV"));
        assertEquals("B1", version.get("BT"));
    }

    @Test
    public void unansweredBindPromptIsSentAgainAfterTheReplyTimeout() throws Exception {
        MposReader reader = new MposReader(MAC, "QDPOS_20160001", new byte[] {0x20, 0x16, 0x00, 0x01});
        reader.key = 0;
        connect();
        next(43520);
        long start = System.currentTimeMillis();
        assertTrue(manager.sendCommand(1, 4, null, null, null));

        Message answer = next(43529);
        assertEquals(1, answer.arg1);
        assertTrue(System.currentTimeMillis() - start > 5000);
        assertEquals(2, reader.count(0x06));
        byte[] prompt = MposReader.frame(MposReader.tlv(3, (byte) 0x06),
                MposReader.tlv(1, " 该设备将被绑定     确认/取消".getBytes("GBK")),
                MposReader.tlv(BluetoothBase.displayTimeTag[0], (byte) 59));
        assertArrayEquals(prompt, reader.received.get(1));
        assertArrayEquals(prompt, reader.received.get(2));
    }
}
