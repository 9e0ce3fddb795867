// Simulated user-management scale (WSP or VA): stands for the real device, which can't be had
// here. It keeps eight user slots and what it was told, and answers each command as a scale would.
package com.qingniu.sim;

import com.qingniu.scale.decoder.ScaleFrame;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimulatedUserScale extends SimulatedScale {
    /** The key of the user in slot i + 1, 0 when the slot is free. */
    public final int[] slots = new int[8];
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    /** SSID, password, server, firmware server and key of the last Wi-Fi settings. */
    public String[] wifi;
    public int buzzer = -1;
    public int babyCarrying = -1;
    public double identifyWeight;
    /** Sent once the scale is set up, as a VA scale does; 0 sends nothing. */
    public int supportFunctions;

    public SimulatedUserScale(String mac, String name, String modelId) {
        super(mac, name, modelId);
    }

    @Override
    protected void onCommand(byte[] frame) {
        ScaleFrame.Reader r = ScaleFrame.read(frame);
        switch (r.opcode()) {
            case ScaleFrame.SET_UNIT:
                if (supportFunctions != 0) {
                    answer(ScaleFrame.SUPPORT_FUNCTIONS, supportFunctions);
                }
                break;
            case ScaleFrame.REGISTER_USER:
                int free = Arrays.stream(slots).boxed().toList().indexOf(0);
                slots[free] = r.nextInt();
                answer(ScaleFrame.USER_REGISTERED, free + 1);
                break;
            case ScaleFrame.DELETE_USERS:
                List<Object> deleted = new ArrayList<>();
                while (r.hasMore()) {
                    int index = r.nextInt();
                    slots[index - 1] = 0;
                    deleted.add(index);
                }
                answer(ScaleFrame.USERS_DELETED, deleted.toArray());
                break;
            case ScaleFrame.VISIT_USER:
                answer(ScaleFrame.USER_VISITED, 0);
                break;
            case ScaleFrame.SET_USER:
                int index = r.nextInt();
                if (index >= 1 && index <= 8 && slots[index - 1] == r.nextInt()) {
                    answer(ScaleFrame.USER_SYNCED);
                }
                break;
            case ScaleFrame.SET_WIFI:
                wifi = new String[]{r.nextText(), r.nextText(), r.nextText(), r.nextText(), r.nextText()};
                break;
            case ScaleFrame.OTA_DATA:
                r.nextInt();
                int total = r.nextInt();
                firmware.writeBytes(r.nextBytes());
                answer(ScaleFrame.OTA_PROGRESS, firmware.size() * 100 / total);
                if (firmware.size() == total) {
                    answer(ScaleFrame.OTA_DONE, 0);
                }
                break;
            case ScaleFrame.RESET:
                Arrays.fill(slots, 0);
                answer(ScaleFrame.RESET_DONE, 0);
                break;
            case ScaleFrame.IDENTIFY_WEIGHT:
                identifyWeight = r.nextInt() / 100.0;
                answer(ScaleFrame.IDENTIFY_WEIGHT_DONE, 0);
                break;
            case ScaleFrame.BABY_SWITCH:
                babyCarrying = r.nextInt();
                answer(ScaleFrame.CONFIG_DONE, 0);
                break;
            case ScaleFrame.SET_BUZZER:
                buzzer = r.nextInt();
                answer(ScaleFrame.CONFIG_DONE, 0);
                break;
            case ScaleFrame.READ_SN:
                answer(ScaleFrame.SN, "SN-" + modelId);
                break;
            case ScaleFrame.SET_LOCATION:
                answer(ScaleFrame.BOW_LOCATION, r.nextText(), r.nextText());
                break;
            default:
                super.onCommand(frame);
        }
    }

    private void answer(int opcode, Object... fields) {
        send(ScaleFrame.build(opcode, fields));
    }
}
