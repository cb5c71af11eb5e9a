// Stand-in for the gateway vendor's IR code library (not served anywhere): loads the code
// library the app ships (assets/ir/tv_codes.json: brands, their code sets, models) and hands it
// to the caller's callback at once, on the caller's thread, in call order.
package com.eltezo.a.b;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class e {

    private static JSONObject library(Context context) {
        try (InputStream in = context.getAssets().open("ir/tv_codes.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next());
        } catch (IOException | JSONException ex) {
            throw new IllegalStateException("IR code library unreadable", ex);
        }
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static List<List<String>> lists(JSONArray array) throws JSONException {
        List<List<String>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(strings(array.getJSONArray(i)));
        }
        return list;
    }

    /** The brands and each brand's code sets. */
    public static void a(Context context, c_2 callback) {
        try {
            JSONObject library = library(context);
            callback.a(strings(library.getJSONArray("brands")), lists(library.getJSONArray("brandCodes")));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The code sets. */
    public static void a(Context context, b_2 callback) {
        try {
            callback.a(strings(library(context).getJSONArray("cmdData")));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The models and their code sets. */
    public static void a(Context context, d callback) {
        try {
            JSONObject library = library(context);
            callback.a(strings(library.getJSONArray("modelNames")),
                    Collections.singletonMap("allTypeList", lists(library.getJSONArray("modelCodes"))));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
