// Stand-in for the ZigBee gateway SDK (not served): a scene's details. No caller reads a member;
// it is only passed in Intent extras and kept.
package com.eltezo.zllctl;

import java.io.Serializable;

public class SenceDetail implements Serializable {
}
