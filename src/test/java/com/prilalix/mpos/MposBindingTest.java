/*
 * Tests MposBindingActivity, which lists the readers already bound and binds newly found ones with
 * the backend. The screen registers a Bluetooth LE scan callback, and each MposReader is
 * advertised only after that. Tapping a found reader asks the reader first and then the backend,
 * whose state is kept in MposApis.BOUND as serial to agent. Results appear as toasts and as items
 * moving between the two lists. waitFor idles the main looper between checks because the screen's
 * work finishes on the looper.
 */
package com.prilalix.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.Backend;
import backend.MposApis;

import cn.net.caldaria.Page;

import com.prilalix.bluetooth.MposReader;
import com.prilalix.framework.ViewIds;
import com.prilalix.util.AppUtils;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MposBindingTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 tries 50 ms apart, about 30 seconds, idling the main looper each time. The
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsTheReaderThatConfirmsAndNothingOnARefusal() throws Exception {
        Backend.start();
        AppUtils.setBooleanPref(RuntimeEnvironment.getApplication(), "onUserGiude", true);
        // 20160002 is bound to another agent beforehand, so the backend refuses it later.
        MposApis.BOUND.put("20160002", "A002");
        Page page = Page.launch();
        MposReader reader = new MposReader("00:11:22:33:44:55", "QDPOS_20160001", new byte[] {0x20, 0x16, 0x00, 0x01});
        MposReader other = new MposReader("00:11:22:33:44:77", "QDPOS_20160002", new byte[] {0x20, 0x16, 0x00, 0x02});
        MposReader boundReader = new MposReader("00:11:22:33:44:66", "QDPOS_20150009", new byte[] {0x20, 0x15, 0x00, 0x09});
        // listSn is a JSON string inside JSON, so its quotes are escaped twice. It names 20150009,
        // which therefore shows in the bound list.
        String id = page.exec("MposBindingPlugin", "binding", "[{\"agentno\":\"A001\",\"userticket\":\"T-A001\","
                + "\"listSn\":\"[{\\\"设备类型\\\":\\\"mpos\\\",\\\"小精灵编号\\\":\\\"20150009\\\"}]\"}]");
        Intent started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        MposBindingActivity screen = Robolectric.buildActivity(MposBindingActivity.class, started).setup().get();
        LinearLayout bound = screen.findViewById(ViewIds.ll_binding);
        assertEquals("QDPOS_20150009", text(bound.getChildAt(0), ViewIds.tv_name));
        assertEquals("已绑定", text(bound.getChildAt(0), ViewIds.tv_status));

        // Advertising before the scan callback exists would not be seen.
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        reader.advertise();
        other.advertise();
        boundReader.advertise();
        LinearLayout found = screen.findViewById(ViewIds.ll_unbinding);
        waitFor(() -> found.getChildCount() > 0);
        // Three readers advertise but only two are listed: 20150009, already named in listSn, is
        // left out of the unbound list.
        assertEquals(2, found.getChildCount());
        assertEquals("QDPOS_20160001", text(found.getChildAt(0), ViewIds.tv_name));
        assertEquals("未绑定", text(found.getChildAt(0), ViewIds.tv_status));

        // refused on the reader: the dialog closes, nothing is asked of the backend
        reader.key = 2;
        found.getChildAt(0).performClick();
        assertTrue(screen.dialog.isShowing());
        // The dialog field becomes null once the dialog closes. Waiting for MposReader.idle on the
        // screen's static bluetoothDevice keeps one exchange from overlapping the next tap.
        waitFor(() -> screen.dialog == null && MposReader.idle(MposBindingActivity.bluetoothDevice));
        // reader.count(0x06) must be exactly 1, and BOUND must still lack 20160001.
        assertEquals(1, reader.count(0x06));
        assertFalse(MposApis.BOUND.containsKey("20160001"));

        // confirmed on the reader, refused by the backend: its text is shown
        found.getChildAt(1).performClick();
        // The backend's refusal text is shown as a toast, and BOUND keeps the earlier agent.
        waitFor(() -> "设备20160002已被商户A002绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A002", MposApis.BOUND.get("20160002"));
        waitFor(() -> MposReader.idle(MposBindingActivity.bluetoothDevice));

        reader.key = 1;
        found.getChildAt(0).performClick();
        waitFor(() -> "绑定成功【mPOS】20160001".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A001", MposApis.BOUND.get("20160001"));
        // On success the reader moves from the found list to the bound list, which now holds two
        // items while the found list holds one.
        assertEquals(2, bound.getChildCount());
        assertEquals("QDPOS_20160001", text(bound.getChildAt(1), ViewIds.tv_name));
        assertEquals(1, found.getChildCount());
        waitFor(() -> MposReader.idle(MposBindingActivity.bluetoothDevice));

        screen.findViewById(ViewIds.nav_btn_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(page.activity).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Leaving with back finishes with RESULT_OK, and the page's callback gets onBinding true.
        assertEquals("cordova.callbackFromNative(\"" + id + "\",true,{\"onBinding\":true});", page.lastScript());
    }

    @Test
    public void bindsWithoutTheBoundSerialList() throws Exception {
        // The screen is started directly with no listSn extra, so the bound list starts empty and
        // the new reader is its first child.
        Backend.start();
        MposReader reader = new MposReader("00:11:22:33:44:88", "QDPOS_20160003", new byte[] {0x20, 0x16, 0x00, 0x03});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MposBindingActivity.class)
                .putExtra("agentno", "A003").putExtra("userticket", "T-A003");
        MposBindingActivity screen = Robolectric.buildActivity(MposBindingActivity.class, intent).setup().get();

        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        reader.advertise();
        LinearLayout found = screen.findViewById(ViewIds.ll_unbinding);
        waitFor(() -> found.getChildCount() > 0);
        found.getChildAt(0).performClick();
        waitFor(() -> "绑定成功【mPOS】20160003".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A003", MposApis.BOUND.get("20160003"));
        LinearLayout bound = screen.findViewById(ViewIds.ll_binding);
        assertEquals("QDPOS_20160003", text(bound.getChildAt(0), ViewIds.tv_name));
        waitFor(() -> MposReader.idle(MposBindingActivity.bluetoothDevice));

        screen.findViewById(ViewIds.nav_btn_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aPhoneWithoutBluetoothIsToldSoAndTheScreenCloses() throws Exception {
        // With Bluetooth unsupported, the status text must report the failure, and back must still
        // close the screen.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MposBindingActivity.class)
                .putExtra("agentno", "A004").putExtra("userticket", "T-A004");
        MposBindingActivity screen = Robolectric.buildActivity(MposBindingActivity.class, intent).setup().get();

        waitFor(() -> "蓝牙打开失败".equals(screen.unbindingStatus.getText().toString()));
        screen.findViewById(ViewIds.nav_btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
