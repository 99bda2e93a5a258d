/*
 * Creates the v_2 named "Fido.FIDO2_API" once, at class load, from a k_2 key and an e6.b_2(2).
 * Also declares a client whose constructor passes every argument unchanged to f_2.
 */
package app.fido;

import android.content.Context;

import androidx.credentials.playservices.HiddenActivity;

import app.text2.k_2;

import app.ui.v_2;

import p5.b_2;
import p5.e_2;
import p5.f_2;

public final class Fido2ApiClient extends f_2 {
    public static final v_2 fido2Api;

    static {
        final k_2 key = new k_2();
        final v_2 api = new v_2("Fido.FIDO2_API", new e6.b_2(2), key);
        fido2Api = api;
    }

    public Fido2ApiClient(Context context, HiddenActivity activity, v_2 api, b_2 options, e_2 clientSettings) {
        super(context, activity, api, options, clientSettings);
    }
}
