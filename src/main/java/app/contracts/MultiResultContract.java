/*
 * Builds launch intents and reads results for four activity-result flows, picked by kind. k
 * creates the outgoing Intent from the typed input, q returns null for every kind once its null
 * checks pass, and z turns the result code and returned Intent into the value the caller receives.
 * Because input is cast per kind, the object passed in must match the type its branch expects.
 */
package app.contracts;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.activity.result.k_2;
import androidx.fragment.app.m0_2;

import com.canhub.cropper.CropImageActivity;

import f3.w_2;

import k7.o_2;
import k7.p_2;

public final class MultiResultContract extends o_2 {
    // 0: pick content, 1: capture image, 2: intent sender request, otherwise: crop image
    public final int kind;

    public MultiResultContract(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Intent k(androidx.activity.o_2 context, Object input) {
        switch (kind) {
            case 0:
                String str = (String) input;
                p_2.s(context, "context");
                p_2.s(str, "input");
                // Input is a MIME type; the OPENABLE category limits choices to content that can
                // be opened as a stream.
                Intent type = new Intent("android.intent.action.GET_CONTENT")
                        .addCategory("android.intent.category.OPENABLE").setType(str);
                p_2.r(type, "Intent(Intent.ACTION_GET\u2026          .setType(input)");
                return type;
            case 1:
                Uri uri = (Uri) input;
                p_2.s(context, "context");
                p_2.s(uri, "input");
                // The camera writes the image to the given Uri, so z only reports success instead
                // of returning data.
                Intent result = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", uri);
                p_2.r(result, "Intent(MediaStore.ACTION\u2026tore.EXTRA_OUTPUT, input)");
                return result;
            case 2:
                k_2 request = (k_2) input;
                Intent result2 = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                Intent intent2 = request.t;
                // The options bundle is moved from the fill-in intent onto the outgoing intent, so
                // it is not also carried inside the request.
                if (intent2 != null) {
                    Bundle extra = intent2.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                    if (extra != null) {
                        result2.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", extra);
                        intent2.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                        // With the fragment flag set, the request is rebuilt with a null fill-in
                        // intent, keeping the sender and copying request.u and request.v
                        // unchanged.
                        if (intent2.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
                            IntentSender intentSender = request.s;
                            p_2.s(intentSender, "intentSender");
                            request = new k_2(intentSender, null, request.u, request.v);
                        }
                    }
                }
                result2.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", request);
                if (m0_2.I(2))
                    Log.v("FragmentManager", "CreateIntent created the following intent: " + result2);
                return result2;
            default:
                w_2 input2 = (w_2) input;
                p_2.s(context, "context");
                p_2.s(input2, "input");
                Intent result3 = new Intent(context, CropImageActivity.class);
                // Capacity 2 covers the source and options entries, which travel nested under one
                // extra.
                Bundle options = new Bundle(2);
                options.putParcelable("CROP_IMAGE_EXTRA_SOURCE", input2.a);
                options.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", input2.b);
                result3.putExtra("CROP_IMAGE_EXTRA_BUNDLE", options);
                return result3;
        }
    }

    @Override
    public final EmptyResultRegistry q(androidx.activity.o_2 context, Object input) {
        switch (kind) {
            case 0:
                String str = (String) input;
                p_2.s(context, "context");
                p_2.s(str, "input");
                return null;
            case 1:
                Uri uri = (Uri) input;
                p_2.s(context, "context");
                p_2.s(uri, "input");
                return null;
            // Kinds 2 and above land here, and only the context is checked.
            default:
                p_2.s(context, "context");
                return null;
        }
    }

    @Override
    public final Object z(Intent intent, int i) {
        int kind = this.kind;
        Object result = null;
        boolean result2 = true;
        switch (kind) {
            case 0:
                // result2 is always true, so this reduces to i != -1: any code other than
                // RESULT_OK (-1) drops the intent and yields null.
                if (i != -1 ? true : !result2) {
                    intent = null;
                }
                return intent != null ? intent.getData() : result;
            case 1:
                // True only for RESULT_OK; a cancel (0) gives false.
                return i != -1 ? false : result2;
            case 2:
                return new androidx.activity.result.b_2(intent, i);
            default:
                if (intent != null) {
                    Parcelable parcelableExtra = intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                    if (parcelableExtra instanceof f3.o_2)
                        result = parcelableExtra;
                }
                // A result code of 0 (RESULT_CANCELED) or a missing or wrongly typed extra yields
                // f3.p_2.A; any other code with a valid extra returns the extra.
                return result == null || i == 0 ? f3.p_2.A : result;
        }
    }
}
