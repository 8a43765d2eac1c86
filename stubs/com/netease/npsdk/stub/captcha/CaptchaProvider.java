/*
 * A stand-in for the captcha provider (a sign-in service that is not part of this project). It
 * shows a dialog with a random four-digit challenge; the user types it and verifies, or closes the
 * dialog. A right answer gives a fresh one-time validate token for the captcha id, which the
 * sign-in server stand-in accepts once; a wrong one reports an error and shows a new challenge.
 * Views carry tags ("challenge", "answer", "verify", "close") so a test can drive the dialog.
 */
package com.netease.npsdk.stub.captcha;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.UUID;

public class CaptchaProvider {

    public interface Listener {
        void onValidate(String captchaId, String validate);

        void onError(String msg);

        void onClose();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String mCaptchaId;
    private String mChallenge;

    public CaptchaProvider(String captchaId) {
        mCaptchaId = captchaId;
    }

    public void show(Context context, final Listener listener) {
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        final TextView challenge = new TextView(context);
        challenge.setTag("challenge");
        final EditText answer = new EditText(context);
        answer.setTag("answer");
        answer.setInputType(InputType.TYPE_CLASS_NUMBER);
        answer.setHint("Type the number above");
        Button verify = new Button(context);
        verify.setTag("verify");
        verify.setText("Verify");
        Button close = new Button(context);
        close.setTag("close");
        close.setText("Close");
        root.addView(challenge);
        root.addView(answer);
        root.addView(verify);
        root.addView(close);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        newChallenge(challenge);

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChallenge.equals(answer.getText().toString().trim())) {
                    dialog.setOnCancelListener(null);
                    dialog.dismiss();
                    listener.onValidate(mCaptchaId, UUID.randomUUID().toString());
                } else {
                    answer.setText("");
                    newChallenge(challenge);
                    listener.onError("wrong answer");
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onClose();
            }
        });
        dialog.show();
    }

    private void newChallenge(TextView view) {
        mChallenge = String.valueOf(1000 + RANDOM.nextInt(9000));
        view.setText("Security check: type " + mChallenge);
    }
}
