// Stand-in for the gateway vendor's IR code library (not served anywhere): the callback that
// receives the remote models.
package com.eltezo.a.b;

import java.util.List;
import java.util.Map;

public interface d {
    /** The model names, and under "allTypeList" each model's code-set indexes. */
    void a(List<String> modelNames, Map<String, List<List<String>>> map);
}
