/*
 * Keeps at most one reference to each kind of overlay: plain alert, checkbox alert, success alert,
 * circular loader, basic loader and web view. Every show method first calls the matching dismiss
 * method, then stores the new object in its static field, so a second show of the same kind
 * replaces the first. Each dismiss method closes the stored object only if it is still showing,
 * then sets the field to null, so repeated dismiss calls are no-ops. Each show method dismisses
 * only its own kind, so different kinds can be tracked at once.
 */
package com.daldetia.theride.global;

import android.content.Context;
import android.view.View;

import com.daldetia.theride.custom.AlertView;
import com.daldetia.theride.custom.BasicLoader;
import com.daldetia.theride.custom.CheckerLoader;
import com.daldetia.theride.custom.CircularLoader;
import com.daldetia.theride.custom.CustomAlertWithCheckbox;
import com.daldetia.theride.custom.CustomWebView;

public class ViewStackManager {
    /**
     * All real state lives in the static fields below, so the static methods work without this
     * instance.
     */
    private static ViewStackManager ourInstance = new ViewStackManager();

    /**
     * Each field is null when nothing of that kind is tracked.
     */
    private static AlertView alertView;
    private static AlertView successView;
    private static CustomWebView webView;
    private static CircularLoader circularLoader;
    private static BasicLoader basicLoader;
    private static CustomAlertWithCheckbox customAlertWithCheckbox;


    private static CheckerLoader checkerLoader;

    /**
     * Returns null when no circular loader has been shown or after dismissCircularLoader ran.
     */
    public static CircularLoader getCircularLoader() {
        return circularLoader;
    }

    public static ViewStackManager getInstance() {
        return ourInstance;
    }

    private ViewStackManager() {
    }

    public static void showCustomAlertWithCheckBox(Context context, View.OnClickListener anActionListener, View.OnClickListener aCancelListener, String anErrorTitle, String anErrorMessage, String actionButtonName, String cancelButtonName) {
        ViewStackManager.dismissAlertWithCheckBox();
        customAlertWithCheckbox = CustomAlertWithCheckbox.show(context, anErrorTitle, anErrorMessage, anActionListener, aCancelListener, actionButtonName, cancelButtonName);
    }
    public static void showAlert(Context context, View.OnClickListener anActionListener, View.OnClickListener aCancelListener, String anErrorTitle, String anErrorMessage, String actionButtonName, String cancelButtonName) {
        ViewStackManager.dismissAlert();
        alertView = AlertView.show(context, anErrorTitle, anErrorMessage, anActionListener, aCancelListener, actionButtonName, cancelButtonName);
    }

    /**
     * Uses successView rather than alertView, so a success view and a plain alert are tracked
     * separately; imageResource is forwarded to AlertView.showSuccess.
     */
    public static void showSuccess(Context context, View.OnClickListener anActionListener, View.OnClickListener aCancelListener, String anErrorTitle, String anErrorMessage, String actionButtonName, String cancelButtonName, int imageResource) {
        ViewStackManager.dismissSuccess();
        successView = AlertView.showSuccess(context, anErrorTitle, anErrorMessage, anActionListener, aCancelListener, actionButtonName, cancelButtonName, imageResource);
    }

    public static void dismissAlert() {
        if (alertView != null) {
            // The isShowing check skips closing an object that is already closed, while the field
            // is cleared either way so the next show starts fresh.
            if (alertView.isShowing()) {
                alertView.dismiss();
            }
            alertView = null;
        }
    }

    public static void dismissAlertWithCheckBox() {
        if (customAlertWithCheckbox != null) {
            if (customAlertWithCheckbox.isShowing()) {
                customAlertWithCheckbox.dismiss();
            }
            customAlertWithCheckbox = null;
        }
    }

    public static void dismissSuccess() {
        if (successView != null) {
            if (successView.isShowing()) {
                successView.dismiss();
            }
            successView = null;
        }
    }

    /**
     * cancelListener and reassigning go unchanged to CircularLoader.show after any earlier loader
     * is closed.
     */
    public static void showCircularLoader(Context context, View.OnClickListener cancelListener, boolean reassigning) {
        ViewStackManager.dismissCircularLoader();
        circularLoader = CircularLoader.show(context, cancelListener, reassigning);
    }

    public static void dismissCircularLoader() {
        if (circularLoader != null) {
            if (circularLoader.isShowing()) {
                circularLoader.dismiss();
            }
            circularLoader = null;
        }
    }

    public static void showBasicLoader(Context context) {
        ViewStackManager.dismissBasicLoader();
        basicLoader = BasicLoader.show(context);
    }

    public static void dismissBasicLoader() {
        if (basicLoader != null) {
            if (basicLoader.isShowing()) {
                basicLoader.dismiss();
            }
            basicLoader = null;
        }
    }

    public static void showWebView(Context context) {
        ViewStackManager.dismissWebview();
        webView = CustomWebView.show(context);
    }

    public static void dismissWebview() {
        if (webView != null) {
            if (webView.isShowing()) {
                webView.dismiss();
            }
            webView = null;
        }
    }


}
