package com.daldetia.theride.requests;

import android.app.Activity;
import android.content.Context;

import com.daldetia.theride.R;
import com.daldetia.theride.global.ViewStackManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base handler of every APIManager call. Success shows nothing: the callers act on it. A failure
 * dismisses the basic loader and, when showErrors is set, shows an alert with the server's error
 * codes, each as the string resource of that name when one exists, or as the code itself.
 * Callbacks arrive on the looper of the thread that created the handler.
 */
public class TheRideJsonResponseHandler extends JsonHttpResponseHandler {
   private Context context;
   private boolean showErrors;

   public TheRideJsonResponseHandler(Context context) {
      this(context, true);
   }

   public TheRideJsonResponseHandler(Context context, boolean showErrors) {
      this.context = context;
      this.showErrors = showErrors;
   }

   @Override
   public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
      String message = null;
      JSONArray errors = errorResponse == null ? null : errorResponse.optJSONArray("errors");
      if (errors != null && errors.length() > 0) {
         message = "";
         for (int i = 0; i < errors.length(); i++) {
            String code = errors.optString(i);
            int identifier = context.getResources().getIdentifier(code, "string", context.getPackageName());
            message += (i > 0 ? "\n" : "") + (identifier != 0 ? context.getResources().getString(identifier) : code);
         }
      }
      showFailure(message, throwable);
   }

   @Override
   public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
      showFailure(null, throwable);
   }

   @Override
   public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      showFailure(null, throwable);
   }

   /**
    * Without error codes (no body, a network error, a body that is not an error object) the alert
    * shows the generic Error title with the throwable's message, if it has one.
    */
   private void showFailure(String message, Throwable throwable) {
      ViewStackManager.dismissBasicLoader();
      if (!showErrors || (context instanceof Activity && ((Activity) context).isFinishing())) {
         return;
      }
      if (message == null) {
         message = (throwable == null || throwable.getMessage() == null) ? "" : throwable.getMessage();
      }
      ViewStackManager.showAlert(context, null, null, context.getResources().getString(R.string.Error), message, null, context.getResources().getString(R.string.Okay));
   }
}
