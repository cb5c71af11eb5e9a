// Stand-in for the gateway vendor's IR code library (not served anywhere): the key encoder. A
// frame is the code set's number, the code set's bytes (its hex text) and the key code, high
// byte first.
package com.eltezo.a.a;

public class b_2 {

    public static byte[] a(int codeIndex, String cmdData, int keyCode) throws Exception {
        if (cmdData == null || cmdData.isEmpty() || cmdData.length() % 2 != 0) {
            throw new Exception("no code set");
        }
        int size = cmdData.length() / 2;
        byte[] frame = new byte[size + 3];
        frame[0] = (byte) codeIndex;
        for (int i = 0; i < size; i++) {
            frame[i + 1] = (byte) Integer.parseInt(cmdData.substring(2 * i, 2 * i + 2), 16);
        }
        frame[size + 1] = (byte) (keyCode >> 8);
        frame[size + 2] = (byte) keyCode;
        return frame;
    }
}
