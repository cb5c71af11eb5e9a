// Stand-in for the gateway vendor's IR code library (not served anywhere): the callback that
// receives the brands.
package com.eltezo.a.b;

import java.util.List;

public interface c_2 {
    /** The brand names and, at the same index, the indexes (decimal text) of each brand's code sets. */
    void a(List<String> brandNames, List<List<String>> brandCodes);
}
