/*
 * Shows the no-connection screen and lets the user retry. A tap disables the retry button and
 * posts a check one second later; if the network is back it starts MainActivity and finishes,
 * otherwise it shows a message and re-enables the button.
 */
package com.lanvovia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NoInternetActivity extends AppCompatActivity {
    private TextView messageText;
    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        this.retryButton = findViewById(R.id.retryButton);
        this.messageText = findViewById(R.id.messageText);
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoInternetActivity.this.checkInternetAndRetry();
            }
        });
    }

    private void checkInternetAndRetry() {
        // Disabling the button stops repeated taps from queuing several delayed checks while one
        // is pending.
        this.retryButton.setEnabled(false);
        this.retryButton.setText("\u099a\u09c7\u0995 \u0995\u09b0\u09be \u09b9\u099a\u09cd\u099b\u09c7...");
        // The one-second delay keeps the checking label on screen before the result; the Handler
        // posts the check back to the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRetryCheck();
            }
        }, 1000L);
    }

    private void onRetryCheck() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing removes this screen, so back from MainActivity does not return to it.
            finish();
            return;
        }
        // On failure the message is replaced and the button label and enabled state are restored,
        // so the user can retry again.
        if (this.messageText != null) {
            this.messageText.setText("\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u098f\u0996\u09a8\u0993 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf\u0964\n\u09a6\u09af\u09bc\u09be \u0995\u09b0\u09c7 Wi-Fi \u09ac\u09be \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09a1\u09c7\u099f\u09be \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c1\u09a8\u0964");
        }
        this.retryButton.setText("\u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
        this.retryButton.setEnabled(true);
    }
}
