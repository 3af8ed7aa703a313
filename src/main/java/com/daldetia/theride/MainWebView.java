package com.daldetia.theride;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.daldetia.theride.base.BaseActivityWithHeader;
import com.daldetia.theride.custom.CustomWebView;
import com.daldetia.theride.menu.MainDrawerActivity;

/**
 * Shows the server's notifications of the "type" extra ("login" or "enroute") one after another in
 * its WebView; the header's arrows page between them. CustomWebView fetches and loads them and
 * handles their theridemobile:// links. Closing after a login goes on to the main screen.
 */
public class MainWebView extends BaseActivityWithHeader {

    private CustomWebView notifications;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View aView = View.inflate(this, R.layout.main_webview, null);
        setContentView(aView);

        type = getIntent().getStringExtra("type");

        getHeader().setSubPage();
        getHeader().getCloseButton().setText(getResources().getString(R.string.done));
        getHeader().getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The dialog is never shown: it runs its notification flow in this screen's WebView. It
        // dismisses itself when the list comes back empty, which closes this screen.
        notifications = new CustomWebView(this, (WebView) aView.findViewById(R.id.webview), type) {
            @Override
            public void dismiss() {
                super.dismiss();
                close();
            }

            @Override
            public void processNotificationForIndex(int i) {
                super.processNotificationForIndex(i);
                updateArrows();
            }
        };

        getHeader().getWebNavLayout().setVisibility(View.VISIBLE);
        getHeader().getLeftArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifications.processNotificationForIndex(notifications.getNotificationCount() - 1);
            }
        });
        getHeader().getRightArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifications.processNotificationForIndex(notifications.getNotificationCount() + 1);
            }
        });
        updateArrows();

        notifications.processNotificationListRequest();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Each arrow shows only when there is a notification on its side.
     */
    private void updateArrows() {
        int index = notifications.getNotificationCount();
        getHeader().getLeftArrow().setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        getHeader().getRightArrow().setVisibility(index < notifications.getNotificationSize() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void close() {
        // A late empty list after the screen has closed must not open the main screen twice.
        if (isFinishing()) {
            return;
        }
        if ("login".equals(type)) {
            startActivity(new Intent(this, MainDrawerActivity.class));
        }
        finish();
    }
}
