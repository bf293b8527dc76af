/*
 * Fetches a single ad description as JSON from a configured endpoint keyed by the app's package
 * name, fills a full-screen dialog with it and shows it on request. loadAd queues a Volley
 * request, and a successful response goes to parseJson, which fills the views, notifies the
 * listener and marks the ad as loaded. Callers check isAdLoaded and then call show, which clears
 * the flag so each load permits one display. Taps on the ad body or its action button go through
 * adClicked, which opens a store page or URL and then closes the dialog. The listener must be set
 * before loadAd to receive onLoaded or onFailed.
 */
package com.syvefen.audio_bible_en_ng;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.syvefen.audio_bible_en_ng.util.Default;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManagerFullScreen {

    private Context context;
    /**
     * Only a parseJson run without an exception sets this; show, closeAd and the dialog's cancel
     * listener clear it.
     */
    private boolean isAdLoaded = false;
    private Dialog dialog;
    private TextView textViewAdTittle, textViewAdDescription;
    private TextView textViewAdDescription2;
    private ImageView imageViewIcon, imageViewPromo;
    private Button buttonAction;
    /**
     * url and pkg hold the values of the last ad parsed; a null pkg makes adClicked open url
     * instead of a store page.
     */
    private String url = "";
    private AdListener adListener;
    Toast toast;
    private String pkg = null;

    public AdManagerFullScreen(Context context) {
        this.context = context;
        initializeView();
    }

    private void initializeView() {
        dialog = new Dialog(context,R.style.FullScreenDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ad_custom_full_screen);
        // Bottom gravity combined with a MATCH_PARENT width and height makes the window cover the
        // whole screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        textViewAdTittle = dialog.findViewById(R.id.adTitle);
        textViewAdDescription = dialog.findViewById(R.id.adDescription);
        textViewAdDescription2 = dialog.findViewById(R.id.adDescription2);
        imageViewIcon = dialog.findViewById(R.id.imageViewAdIcon);
        imageViewPromo = dialog.findViewById(R.id.imageViewPromo);
        buttonAction = dialog.findViewById(R.id.buttonAction);

        // Tapping anywhere on the root view counts as an ad click, the same as the action button.
        dialog.findViewById(R.id.adRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adClicked();
            }
        });

        // This runs for the back key and also for the dialog.cancel() call inside closeAd, so both
        // paths clear the loaded flag.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isAdLoaded = false;
            }
        });

        dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adClicked();
            }
        });
    }

    /**
     * The target opens first, then closeAd fires onCanceled, so the listener receives onCanceled
     * before onAdClick.
     */
    private void adClicked(){

        if(pkg!=null){
            openInstallAppIntent(pkg);
        }else {
            openUrl();
        }

        closeAd();

        if(adListener!=null){
            adListener.onAdClick();
        }
    }

    public void loadAd(){

        try {
            // With package name com.syvefen.audio_bible_en_ng, the request goes to Default.adUrl
            // followed by "?pkg=com.syvefen.audio_bible_en_ng".
            String jUrl = Default.adUrl + "?pkg="+ context.getPackageName();

            // Initialize a new JsonObjectRequest instance
            final JsonObjectRequest jObjRequest = new JsonObjectRequest(
                    jUrl,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The parsed object is turned back into a string and parsed again
                            // inside parseJson.
                            parseJson(response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A Volley network or parse error reports onFailed and leaves the
                            // loaded flag unchanged.
                            if(adListener!=null){
                                adListener.onFailed();
                            }
                        }
                    }
            );

            // Add JsonObjectRequest to the RequestQueue
            AppSingleton.getInstance(context).addToRequestQueue(jObjRequest,"volley_request_tag");
        }catch (Exception ex){
            // This catches failures while building or queueing the request, not failures of the
            // response.
            if(adListener!=null){
                adListener.onFailed();
            }
        }

    }

    /**
     * A missing "ads" key or field reports onFailed, without onLoaded or the loaded flag. A null
     * response or an empty "ads" array still reports the ad as loaded, with whatever the views
     * held before.
     */
    private void parseJson(String jsonResponse){

        try {
            if (jsonResponse != null) {
                JSONObject jsonObj = new JSONObject(jsonResponse);


                //ads
                if (!jsonObj.has("ads")){
                    if(adListener!=null){
                        adListener.onFailed();
                    }
                    return;
                }

                JSONArray adsArray = jsonObj.getJSONArray("ads");
                if (adsArray.length()>0){

                    // each ad overwrites the views, so the last one is shown
                    for (int i = 0; i < adsArray.length(); i++) {

                        // A missing required field throws and lands in the catch below, so
                        // onLoaded never fires, the ad stays unloaded and onFailed is sent.
                        JSONObject jsonObject = adsArray.getJSONObject(i);

                        String title = jsonObject.getString("title");
                        String description = jsonObject.getString("description");
                        String description2 = jsonObject.getString("description2");
                        String imagePath = jsonObject.getString("image_path");
                        String imagePathPromo = jsonObject.getString("image_path_promo");
                        url = jsonObject.getString("url");
                        final String button = jsonObject.getString("button");

                        buttonAction.setText(button);
                        // pkg is reset for each ad, so an ad without a "pkg" key does not inherit
                        // the package of an earlier ad.
                        pkg = null;
                        if(jsonObject.has("pkg")){
                            pkg = jsonObject.getString("pkg");
                        }

                        textViewAdTittle.setText(title);
                        textViewAdDescription.setText(description);
                        textViewAdDescription2.setText(description2);

                        // Picasso loads images asynchronously, so onLoaded can fire before either
                        // image appears; a failed load shows the placeholder drawable.
                        Picasso.with(context)
                                .load(imagePath)
                                .error(R.drawable.placeholder)
                                .placeholder(R.drawable.loading_pic)
                                .into(imageViewIcon);

                        Picasso
                                .with(context)
                                .load(imagePathPromo)
                                .error(R.drawable.placeholder)
                                .into(imageViewPromo);
                    }
                }

            }

            // The listener is notified before the flag is set, so calling isAdLoaded inside
            // onLoaded still returns the previous value.
            if (adListener != null) {
                adListener.onLoaded();
            }

            isAdLoaded = true;

        } catch (final Exception e) {
            if(adListener!=null){
                adListener.onFailed();
            }
        }


    }

    private void openUrl(){
        try {
            // Any failure, such as no activity for the URI or an empty url, is swallowed, so
            // adClicked still closes the ad and reports onAdClick.
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(downloadIntent);
        } catch (Exception ex) {
        }
    }

    // Open Playstore Intent
    private void openInstallAppIntent(String pkg) {
        //next lines are opening playstore
        try{
            // The market scheme is tried first; if no app handles it, the web store page opens
            // instead. The fallback call is not wrapped, so an exception from it leaves adClicked
            // before closeAd runs.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+pkg)));
        }catch(ActivityNotFoundException anfe){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+pkg)));
        }
    }

    public boolean isAdLoaded(){
        return this.isAdLoaded;
    }

    public void show(){
        dialog.show();
        // The flag is cleared on display, so a second show without a new loadAd shows the old
        // content while isAdLoaded returns false.
        isAdLoaded = false;
    }

    public void closeAd(){
        // cancel() also triggers the dialog's cancel listener, whereas a back-key cancel goes only
        // through that listener and never fires onCanceled.
        dialog.cancel();
        isAdLoaded =false;

        if(adListener!=null){
            adListener.onCanceled();
        }
    }

    public void setAdListener(AdListener adListener){
        this.adListener = adListener;
    }

    private void showToastMessage(String message) {

        // Cancelling the previous toast before creating a new one keeps only one message on
        // screen.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * onLoaded and onFailed come from loadAd and parseJson, onCanceled from closeAd, and onAdClick
     * from adClicked after closing.
     */
    public interface AdListener{
        void onLoaded();
        void onAdClick();
        void onCanceled();
        void onFailed();
    }

}
