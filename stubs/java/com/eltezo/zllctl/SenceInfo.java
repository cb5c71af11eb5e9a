// Stand-in for the ZigBee gateway SDK (not served): one scene (a plain data holder, passed in
// Intent extras).
package com.eltezo.zllctl;

import java.io.Serializable;

public class SenceInfo implements Serializable {
    private String senceId;
    private String senceName;
    // Meaning unknown; the only caller passes -1.
    private int flag;

    public SenceInfo(String senceId, String senceName, int flag) {
        this.senceId = senceId;
        this.senceName = senceName;
        this.flag = flag;
    }

    /**
     * The id as a number; 0 when it is not one.
     */
    public int getSenceId() {
        try {
            return Integer.parseInt(senceId.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String getSenceName() {
        return senceName;
    }
}
