// Stand-in for the gateway vendor's IR code library (not served anywhere): the callback that
// receives the library's code sets.
package com.eltezo.a.b;

import java.util.List;

public interface b_2 {
    /** The code sets, one hex string each; a brand's codes index into this list. */
    void a(List<String> cmdData);
}
