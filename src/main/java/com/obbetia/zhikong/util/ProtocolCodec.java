/*
 * Builds device command frames as hex text and parses replies. Each builder joins the 5555 header,
 * a fixed per-command byte, six zero bytes, a command code and any payload, then appends a
 * one-byte checksum summed over everything after the header, converts the hex to bytes and
 * Base64-encodes them. parseResponse goes the other way: it turns received ints into hex and picks
 * a message type by which padding-plus-command pattern it finds.
 */
package com.obbetia.zhikong.util;

import com.obbetia.zhikong.push.PushMessage;

import org.apache.commons.codec.binary.Base64;

public class ProtocolCodec {
  private static String HEADER_TAG = "5555",
      PADDING = "000000000000",
      CMD_QUERY = "8100", CMD_CONTROL = "8200", CMD_SCHEDULE = "8300",
      CMD_HEARTBEAT = "8400", CMD_ALARM = "8500",
      TAIL_CODE = "26";
  private static String STATE_CLOSE = "00", STATE_OPEN = "01", STATE_LOCKED = "02";

  public static String buildQueryCommand(String uuid) {
    // Only the query frame has TAIL_CODE appended after its checksum.
    String content = HEADER_TAG + "09" + PADDING + CMD_QUERY + uuid;
    String checksum = buildChecksum("09" + PADDING + CMD_QUERY + uuid);
    byte[] cmd = HexUtil.hexToBytes(
        content + checksum + TAIL_CODE
    );
    return Base64.encodeBase64String(
        cmd
    );
  }

  public static String buildControlCommand(String uuid, int state) {
    // The state is sent as two little-endian bytes, so 1 becomes 0100.
    String content = HEADER_TAG + "0B" + PADDING + CMD_CONTROL + uuid + HexUtil.intToLeHex(state);
    String checksum = buildChecksum(
        "0B" + PADDING + CMD_CONTROL + uuid + HexUtil.intToLeHex(state));
    byte[] cmd = HexUtil.hexToBytes(
        content + checksum
    );
    return Base64.encodeBase64String(
        cmd
    );
  }

  public static String buildHeartbeatCommand() {
    String content = HEADER_TAG + "08" + PADDING + CMD_HEARTBEAT;
    // Worked case: the bytes 08, six zeros, 84 and 00 sum to 0x8C, which gives the frame 5555 08
    // 000000000000 8400 8c.
    String checksum = buildChecksum("08" + PADDING + CMD_HEARTBEAT);
    byte[] cmd = HexUtil.hexToBytes(
        content + checksum
    );
    return Base64.encodeBase64String(
        cmd
    );
  }

  private static String buildChecksum(String content) {
    byte[] b = HexUtil.hexToBytes(
        content
    );
    return HexUtil.bytesToChecksum(
        b
    );
  }

  public static PushMessage parseResponse(PushMessage pushMessage, int[] msg) {
    if (msg != null && msg.length != 0) {
      String proString = HexUtil.intsToHex(msg);
      LogUtil.logError("ZM", "proString = " + proString);
      // Patterns may match anywhere in the string, and the first branch that matches wins; a null
      // or empty msg leaves the message unchanged.
      if (proString.contains(PADDING + CMD_QUERY)) {
        // The state is the byte before the last: 00, 01 and 02 set 5810, 5812 and 5811, and any
        // other value sets no type.
        String state = proString.substring(proString.length() - 4, proString.length() - 2);
        if (STATE_CLOSE.equals(state)) {
          pushMessage.setMsgType(5810);
        } else if (STATE_OPEN.equals(state)) {
          pushMessage.setMsgType(5812);
        } else if (STATE_LOCKED.equals(state)) {
          pushMessage.setMsgType(5811);
        }
      } else if (proString.contains(PADDING + CMD_HEARTBEAT)) {
        // Only when the fourth byte from the end is AA are the two bytes before it stored as extra
        // text.
        String heartbeatFlag = proString.substring(proString.length() - 8, proString.length() - 6);
        if ("AA".equals(heartbeatFlag)) {
          String phone = proString.substring(proString.length() - 12, proString.length() - 8);
          pushMessage.setMsgType(5813);
          pushMessage.setExtraText(phone);
        }
      } else if (proString.contains(PADDING + CMD_CONTROL)) {
        pushMessage.setMsgType(5814);
        String phone = proString.substring(proString.length() - 8, proString.length() - 2);
        pushMessage.setExtraText(phone);
      } else if (proString.contains(PADDING + CMD_SCHEDULE)) {
        String state = proString.substring(proString.length() - 4, proString.length() - 2);
        // The learned key's code (little-endian hex) comes before the state.
        pushMessage.setExtraText(proString.substring(proString.length() - 8, proString.length() - 4));
        if (STATE_CLOSE.equals(state)) {
          pushMessage.setMsgType(5815);
        } else if (STATE_OPEN.equals(state)) {
          pushMessage.setMsgType(5816);
        } else if (STATE_LOCKED.equals(state)) {
          pushMessage.setMsgType(5817);
        }
      } else if (proString.contains(PADDING + CMD_ALARM)) {
        pushMessage.setMsgType(5818);
      }
    }
    return pushMessage;
  }
}
