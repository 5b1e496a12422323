package com.prilalix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader driver's rules: frame search and parsing, CRC rejection, resend on reply timeout. */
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
