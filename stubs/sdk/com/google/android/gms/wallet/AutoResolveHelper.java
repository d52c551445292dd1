/*
 * Hands a finished task's outcome to the activity. RESULT_OK carries the payment JSON, a CANCELED
 * status gives RESULT_CANCELED, and any other failure gives RESULT_ERROR with the Status in the
 * intent; unlike Google Pay, no resolution is ever started.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

/**
 * Stand-in for Google Pay's result helper (com.google.android.gms.wallet): when the task ends it
 * hands the activity's onActivityResult the result a payment sheet would give: RESULT_OK with the
 * payment data, RESULT_CANCELED, or RESULT_ERROR with a Status.
 */
public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static <TResult> void resolveTask(Task<TResult> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(activity, new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> done) {
                Intent data = new Intent();
                int resultCode;
                if (done.isSuccessful()) {
                    resultCode = Activity.RESULT_OK;
                    if (done.getResult() instanceof PaymentData) {
                        data.putExtra(PaymentData.EXTRA, ((PaymentData) done.getResult()).toJson());
                    }
                } else {
                    Status status = done.getException() instanceof ApiException
                            ? ((ApiException) done.getException()).getStatus()
                            : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(done.getException()));
                    resultCode = status.getStatusCode() == CommonStatusCodes.CANCELED ? Activity.RESULT_CANCELED : RESULT_ERROR;
                    data.putExtra(EXTRA_STATUS, status);
                }
                deliver(activity, requestCode, resultCode, data);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            // The protected onActivityResult is called directly through reflection, on the
            // listener's thread.
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
