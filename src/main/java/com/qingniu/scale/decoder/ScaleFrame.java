package com.qingniu.scale.decoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * The one frame format of every scale family, the app-run protocol handler and the simulated
 * scales: [opcode:1][length:1][payload:length]. It stands for the scales' own formats, which
 * can't be had here, so it is the plainest that carries what the SDK passes: an int field is 4
 * bytes big-endian signed, a text or bytes field is [len:1][bytes] (text in UTF-8). Weights are in
 * 1/100 kg, resistances in ohm, heights and lengths in 1/10 cm, results are 0 ok / other failed.
 */
public final class ScaleFrame {
    // The one GATT service of all families: the scale notifies on one characteristic and the
    // phone writes to the other.
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Scale -> phone.
    public static final int WEIGHT_SETTLING = 0x01;      // weight, still changing
    public static final int MEASURE = 0x02;              // weight, res50, res500, heartRate, height or 0 [, 8 eight-electrode resistances]
    public static final int STORED = 0x03;               // weight, res50, res500, heartRate, time (epoch s): taken offline
    public static final int BATTERY = 0x04;              // level (%)
    public static final int HEIGHT_FAIL = 0x05;          // the height scale could not measure
    public static final int USER_REGISTERED = 0x07;      // index given to the new user
    public static final int USERS_DELETED = 0x08;        // indexes...
    public static final int USER_VISITED = 0x09;         // index of the user now measuring
    public static final int USER_SYNCED = 0x0A;          // the scale has taken the user's data
    public static final int SN = 0x0B;                   // serial number (text)
    public static final int BOW_LOCATION = 0x0C;         // longitude, latitude (text)
    public static final int BOW_SN = 0x0D;               // serial number of the bow (text)
    public static final int RESET_DONE = 0x0E;           // result
    public static final int IDENTIFY_WEIGHT_DONE = 0x0F; // result
    public static final int CONFIG_DONE = 0x10;          // result of a user-scale config
    public static final int FAT_MODE_DONE = 0x11;        // result of FAT_SWITCH
    public static final int SUPPORT_FUNCTIONS = 0x12;    // bitmask of what the scale can do
    public static final int KITCHEN_WEIGHT = 0x13;       // weight in 1/10 g, stable 0/1
    public static final int RULER_LENGTH = 0x14;         // length, final 0/1
    public static final int OTA_PROGRESS = 0x15;         // percent
    public static final int OTA_DONE = 0x16;             // result

    // Phone -> scale.
    public static final int SET_UNIT = 0x81;             // scale unit, height unit
    public static final int SET_USER = 0x82;             // index, key, height (cm), age, gender (1 male), algorithm, options
    public static final int REGISTER_USER = 0x83;        // key, height, age, gender, algorithm, options
    public static final int VISIT_USER = 0x84;           // height, age, gender, algorithm, options
    public static final int DELETE_USERS = 0x85;         // indexes...
    public static final int SET_WIFI = 0x86;             // ssid, password, serverUrl, fotaUrl, encryptionKey (text)
    public static final int OTA_DATA = 0x87;             // version, total length, chunk (bytes)
    public static final int RESET = 0x88;                // back to factory state
    public static final int IDENTIFY_WEIGHT = 0x89;      // weight the scale tells users apart by
    public static final int FAT_SWITCH = 0x8A;           // open 0/1, delay 0/1
    public static final int BABY_SWITCH = 0x8B;          // open 0/1
    public static final int READ_SN = 0x8C;              // asks for SN
    public static final int KITCHEN_CONFIG = 0x8D;       // unit, then the kitchen scale's settings
    public static final int SET_BUZZER = 0x8E;           // mode
    public static final int SET_LOCATION = 0x8F;         // longitude, latitude (text) of a bow scale

    // Bits of a user frame's options.
    public static final int OPTION_HIDE_WEIGHT = 0x01;
    public static final int OPTION_NO_HEART_RATE = 0x02;
    public static final int OPTION_BLE_TRANSFER = 0x04;
    public static final int OPTION_NO_FAT = 0x08;
    public static final int OPTION_HIDE_INDICATOR = 0x10;
    public static final int OPTION_DELAY_SCREEN_OFF = 0x20;
    public static final int OPTION_KEEP_SETTINGS = 0x40;
    public static final int OPTION_BABY_MEASURE = 0x80;
    public static final int OPTION_ADJUST_BODY_AGE = 0x100;
    public static final int OPTION_SYNC = 0x200;
    public static final int OPTION_FAT_GRADE_SHIFT = 11;     // the bits from here on: a VA scale's fat grade

    // Advertisement: a complete local name (0x09) and manufacturer data (0xFF) with this company
    // id, then 'Q','N', the model id (4 ASCII), flags, weight u16 and resistance u16 big-endian.
    public static final int COMPANY_ID = 0xFFFF;
    public static final int ADV_PAYLOAD_LENGTH = 11;
    public static final int ADV_READING = 0x01;          // the advertisement carries a reading
    public static final int ADV_STEADY = 0x02;           // ... and it is final

    private ScaleFrame() {
    }

    /** Fields are Integer, Boolean (as 0/1), String (null as empty) or byte[]. */
    public static byte[] build(int opcode, Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object f : fields) {
            if (f instanceof Integer || f instanceof Boolean) {
                int v = f instanceof Boolean ? ((Boolean) f ? 1 : 0) : (Integer) f;
                out.write(v >>> 24);
                out.write(v >>> 16);
                out.write(v >>> 8);
                out.write(v);
                continue;
            }
            byte[] b = f == null ? new byte[0] : f instanceof String ? ((String) f).getBytes(StandardCharsets.UTF_8) : (byte[]) f;
            if (b.length > 255) {
                throw new IllegalArgumentException("field longer than 255 bytes");
            }
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        // The length byte bounds the payload: a caller sending more must split it.
        if (out.size() > 255) {
            throw new IllegalArgumentException("payload longer than 255 bytes");
        }
        byte[] frame = new byte[out.size() + 2];
        frame[0] = (byte) opcode;
        frame[1] = (byte) out.size();
        System.arraycopy(out.toByteArray(), 0, frame, 2, out.size());
        return frame;
    }

    /** -1 for anything too short to be a frame. */
    public static int opcode(byte[] frame) {
        return frame == null || frame.length < 2 ? -1 : frame[0] & 0xFF;
    }

    /** Null when the length byte does not match the bytes received. */
    public static Reader read(byte[] frame) {
        if (frame == null || frame.length < 2 || (frame[1] & 0xFF) != frame.length - 2) {
            return null;
        }
        return new Reader(frame);
    }

    public static byte[] advertisement(String name, String modelId, int flags, int weight, int resistance) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(n.length + 6 + ADV_PAYLOAD_LENGTH)
                .put((byte) (n.length + 1)).put((byte) 0x09).put(n)
                .put((byte) (ADV_PAYLOAD_LENGTH + 3)).put((byte) 0xFF)
                .put((byte) COMPANY_ID).put((byte) (COMPANY_ID >> 8)) // little-endian, as AD requires
                .put((byte) 'Q').put((byte) 'N')
                .put(Arrays.copyOf(modelId.getBytes(StandardCharsets.US_ASCII), 4))
                .put((byte) flags).putShort((short) weight).putShort((short) resistance)
                .array();
    }

    /**
     * Reads the payload's fields in order. A field past the end reads as 0, "" or no bytes, so
     * optional trailing fields need a hasMore() check only where 0 would mislead.
     */
    public static final class Reader {
        private final byte[] frame;
        private int pos = 2;

        private Reader(byte[] frame) {
            this.frame = frame;
        }

        public int opcode() {
            return frame[0] & 0xFF;
        }

        public boolean hasMore() {
            return pos < frame.length;
        }

        public int nextInt() {
            if (pos + 4 > frame.length) {
                pos = frame.length;
                return 0;
            }
            int v = ByteBuffer.wrap(frame, pos, 4).getInt();
            pos += 4;
            return v;
        }

        public byte[] nextBytes() {
            if (!hasMore()) {
                return new byte[0];
            }
            int end = Math.min(frame.length, pos + 1 + (frame[pos] & 0xFF));
            byte[] b = Arrays.copyOfRange(frame, pos + 1, end);
            pos = end;
            return b;
        }

        public String nextText() {
            return new String(nextBytes(), StandardCharsets.UTF_8);
        }
    }
}
