// Stand-in for the ZigBee gateway SDK (not served): the gateway's own info (a plain data holder,
// passed in Intent extras).
package com.eltezo.zllctl;

import java.io.Serializable;

public class GatewayInfo implements Serializable {
    public String ver;
    public String snid;
    public String uname;
    public String passwd;
    public byte DevSum;
    public byte GroupSum;
    public byte TimerSum;
    public byte SceneSum;
    public byte TaskSum;
}
