/*
 * Scans QR codes with the camera, resolves each scanned text as a Firebase dynamic link, and opens
 * FragmentFactoryActivity for partner or speciality links before finishing itself. onResume checks
 * the camera permission. It either starts the scanner with this activity as the result handler or
 * asks for the permission, and onRequestPermissionsResult then starts the camera or warns and
 * closes. handleResult shows the waiting dialog and parses the link's query parameters into
 * fields, which the launch intent then carries. Each failure branch shows an error toast and
 * closes the dialog. startActivityIntent lets one launch through until onResume clears its flag.
 */
package com.dradevia.acidlabs.dradevia.UI.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.zxing.Result;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;
import com.dradevia.acidlabs.dradevia.Utils.Const;
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils;

import dmax.dialog.SpotsDialog;

import es.dmoral.toasty.Toasty;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static com.dradevia.acidlabs.dradevia.Utils.Const.*;

public class ScanActivity extends Activity
        implements ZXingScannerView.ResultHandler {

    /**
     * Matched in onRequestPermissionsResult; a result with any other request code falls into the
     * refusal branch and closes the activity.
     */
    private final int REQUEST_ID_CAMERA=7;
    /**
     * Created in onCreate; the camera is started on the resume and permission paths and stopped in
     * onPause.
     */
    private ZXingScannerView mScannerView;
    /**
     * Built in onCreate and stays null if building throws; every show and dismiss call on it sits
     * in a try block, so such a failure is ignored there.
     */
    public AlertDialog waitingDialog;
    private String elementId="";
    /**
     * Branch label set while parsing a link, either "partner" or "speciality", and cleared by
     * resetLinkValue.
     */
    private String type="";
    /**
     * A missing or non-numeric query value makes Integer.parseInt throw, and the catch leaves the
     * previous value, 0 on a first scan.
     */
    private int orderType=0;
    private int tableNumber=0;
    /**
     * Boolean.parseBoolean returns false for null or any text other than "true" in any case, so a
     * missing parameter sets these to false rather than keeping an older value.
     */
    private boolean isCross=false;
    private boolean isHasDelivery=false;
    private boolean isHasPickUp=false;
    /**
     * Blocks a second launch from startActivityIntent; set after a launch and cleared on the next
     * resume.
     */
    private boolean isActivityStarted=false;
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);

        // The dialog is not cancelable, so it closes only through the dismiss calls in
        // handleResult and its callbacks.
        try {
            waitingDialog = new SpotsDialog.Builder()
                    .setContext(this)
                    .setTheme(R.style.Custom)
                    .setCancelable(false)
                    .build();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so a permission revoked while the screen was away is asked for
            // again, and the camera start pairs with stopCamera in onPause.
            checkPermissionAndOpenCamera();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Clearing the flag lets a new scan launch a screen once the activity is visible again.
        if(isActivityStarted){
            isActivityStarted =false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    /**
     * Called by the scanner with the decoded text. The text is parsed as a Uri and resolved by
     * FirebaseDynamicLinks, and the success listener branches on whether the resolved link,
     * lowercased, contains "partner" or "speciality". Partner is tested first, so a link
     * containing both words takes the partner branch.
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            waitingDialog.show();
        }catch (Exception e){}
        Uri deepLink= Uri.parse(rawResult.getText());
        FirebaseDynamicLinks.getInstance().getDynamicLink(deepLink).addOnSuccessListener(pendingDynamicLinkData -> {
            try {
                // A null result or one without a link means the scanned text resolved to no
                // dynamic link; that case ends in the error toast of the outer else.
                if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                    Uri linkData = pendingDynamicLinkData.getLink();
                   // The match runs over the whole lowercased link string, so "Partner" anywhere
                   // in the path or the query selects this branch.
                   if (linkData.toString().toLowerCase().contains("partner")) {
                            // Without an elementId the scan ends with an error.
                            if(linkData.getQueryParameter(ElementId)!=null) {
                                elementId = linkData.getQueryParameter(ElementId);
                                type="partner";
                                try {
                                    // Each value is parsed in its own try block, so one bad
                                    // parameter leaves the others to be read normally.
                                    orderType =Integer.parseInt(linkData.getQueryParameter(OrderType));
                                }catch (Exception e){
                                    e.getMessage();
                                }
                                try {
                                    tableNumber =Integer.parseInt(linkData.getQueryParameter(TableNumber));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    isCross =Boolean.parseBoolean(linkData.getQueryParameter(IsCross));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    isHasDelivery =Boolean.parseBoolean(linkData.getQueryParameter(IsHasDelivery));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    isHasPickUp =Boolean.parseBoolean(linkData.getQueryParameter(IsHasPickUp));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if(type.equals("partner")){
                                    // The business is fetched by id, and navigation happens only
                                    // when a non-null business comes back, else an error shows;
                                    // the waiting dialog closes either way.
                                    new WebServicesUtils().getBusiness(this, elementId, business -> {
                                        try {
                                            waitingDialog.dismiss();
                                        }catch (Exception e){}
                                        if(business!=null){
                                            Intent intent = new Intent(ScanActivity.this, FragmentFactoryActivity.class);
                                            // Action code read by FragmentFactoryActivity. The
                                            // speciality branch sends DELIVERY_RESULT_ALL instead.
                                            intent.putExtra(Const.ACTION, Fragments.COMMANDER_BUSINESS_FRAGMENT);
                                            try {
                                                intent.putExtra(BUSINESS,business);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            try {
                                                intent.putExtra(OrderType,orderType);
                                            }catch (Exception e){}
                                            try {
                                                intent.putExtra(TableNumber,tableNumber);
                                            }catch (Exception e){}
                                            try {
                                                intent.putExtra(IsHasDelivery,isHasDelivery);
                                            }catch (Exception e){}
                                            try {
                                                intent.putExtra(IsHasPickUp,isHasPickUp);
                                            }catch (Exception e){}
                                            try {
                                                intent.putExtra(IsCross,isCross);
                                            }catch (Exception e){}
                                            try {
                                                // startActivityIntent launches once and then
                                                // finishes this scanner through resetLinkValue.
                                                startActivityIntent(intent);
                                            }catch (Exception e){}
                                        }else {
                                            try {
                                                Toasty.error(ScanActivity.this, "une erreur est survenue.", Toasty.LENGTH_SHORT, true).show();
                                            }catch (Exception e){}
                                        }
                                    });
                                }
                            }else {
                                try {
                                    Toasty.error(this, "une erreur est survenue.", Toasty.LENGTH_SHORT, true).show();
                                    waitingDialog.dismiss();
                                }catch (Exception e){}
                            }
                    }
                    else if(linkData.toString().toLowerCase().contains("speciality")) {
                            // Same requirement as the partner branch: without an elementId
                            // parameter the scan ends with the error toast.
                            if(linkData.getQueryParameter(ElementId)!=null) {
                                elementId = linkData.getQueryParameter(ElementId);
                                type="speciality";
                                try {
                                    orderType =Integer.parseInt(linkData.getQueryParameter(OrderType));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    isCross =Boolean.parseBoolean(linkData.getQueryParameter(IsCross));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    isHasDelivery =Boolean.parseBoolean(linkData.getQueryParameter(IsHasDelivery));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    isHasPickUp =Boolean.parseBoolean(linkData.getQueryParameter(IsHasPickUp));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    tableNumber =Integer.parseInt(linkData.getQueryParameter(TableNumber));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // No server lookup on this branch: the waiting dialog closes and
                                // the screen opens straight away with the parsed values.
                                try {
                                    waitingDialog.dismiss();
                                }catch (Exception e){}
                                Intent intent = new Intent(ScanActivity.this, FragmentFactoryActivity.class);
                                intent.putExtra(ACTION, Fragments.DELIVERY_RESULT_ALL);
                                try {
                                    // Nothing is fetched on this branch, so the target gets the
                                    // raw element id under ElementId and a fixed title instead of
                                    // a business object.
                                    intent.putExtra(TITLE, "Restauration");
                                }catch (Exception e){}
                                try {
                                    intent.putExtra(ElementId,elementId);
                                }catch (Exception e){}
                                try {
                                    intent.putExtra(OrderType,orderType);
                                }catch (Exception e){}
                                try {
                                    intent.putExtra(TableNumber,tableNumber);
                                }catch (Exception e){}
                                try {
                                    intent.putExtra(IsHasDelivery,isHasDelivery);
                                }catch (Exception e){}
                                try {
                                    intent.putExtra(IsHasPickUp,isHasPickUp);
                                }catch (Exception e){}
                                try {
                                    intent.putExtra(IsCross,isCross);
                                }catch (Exception e){}
                                try {
                                    startActivityIntent(intent);
                                }catch (Exception e){}
                            }else {
                                try {
                                    Toasty.error(this, "une erreur est survenue.", Toasty.LENGTH_SHORT, true).show();
                                    waitingDialog.dismiss();
                                }catch (Exception e){}
                            }
                    }else {
                       // The link resolved but names neither a partner nor a speciality.
                       try {
                           Toasty.error(this, "une erreur est survenue.", Toasty.LENGTH_SHORT, true).show();
                           waitingDialog.dismiss();
                       }catch (Exception e){}
                   }
                }else {
                   try {
                       Toasty.error(this, "une erreur est survenue.", Toasty.LENGTH_SHORT, true).show();
                       waitingDialog.dismiss();
                   }catch (Exception e){}
               }

            } catch (Exception e) {
                // Catches any runtime failure in the branches above, such as getQueryParameter
                // throwing UnsupportedOperationException on a non-hierarchical Uri, and reports it
                // with the same toast.
                try {
                    Toasty.error(this, "une erreur est survenue.", Toasty.LENGTH_SHORT, true).show();
                    waitingDialog.dismiss();
                }catch (Exception ex){}
           }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Reached when the dynamic link lookup itself fails, for example on a
                        // network error; the scanner stays open for another try.
                        try {
                            Toasty.error(ScanActivity.this, "une erreur est survenue.", Toasty.LENGTH_SHORT, true).show();
                            waitingDialog.dismiss();
                        }catch (Exception ex){}
                    }
                });



        // Runs as soon as the lookup is sent, not when it finishes, so the scanner can deliver
        // another result while the first is pending; a later result overwrites the parsed fields,
        // and the isActivityStarted flag keeps a second launch from happening.
        mScannerView.resumeCameraPreview(this);

    }

    /**
     * Called only from startActivityIntent, right after the launch, so the parsed values return to
     * their defaults before the flag is set.
     */
    private void resetLinkValue(){
        elementId="";
        orderType=0;
        tableNumber=0;
        type="";
        isHasDelivery=false;
        isHasPickUp=false;
        isCross=false;
        // Closing here means the scanner does not stay behind the opened screen in the back stack.
        finish();
    }

    /**
     * Request Camera permission
     */
    private void requestPermission() {
        // The answer arrives in onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_ID_CAMERA);
    }

    /**
     * Check if user has permission for the camera
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the camera only if permission is already granted; otherwise the permission callback
     * starts it once the user allows it.
     */
    private void checkPermissionAndOpenCamera(){
        if (checkPermission()) {
            try {
                mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
                mScannerView.startCamera();          // Start camera on resume
            }catch (Exception e){
            }
        } else {
            try {
                requestPermission();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void startActivityIntent(Intent intent){
        // The flag is set after resetLinkValue has already called finish(), which still blocks a
        // second call that arrives before the activity is gone.
        if(!isActivityStarted) {
            startActivity(intent);
            resetLinkValue();
            isActivityStarted=true;
        }
    }

    /**
     * Response for request permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the request is interrupted, and the length check sends
        // that case to the refusal branch.
        if (requestCode == REQUEST_ID_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
                mScannerView.startCamera();          // Start camera
            }catch (Exception e){

            }
        } else {
            try {
                // A refusal shows a warning and closes the scanner, since there is nothing to scan
                // without the camera.
                Toasty.warning(ScanActivity.this, "pour scanner le QR CODE vous devez autorisé l'application à accèder à votre caméra", Toasty.LENGTH_SHORT, true).show();
                finish();
            }catch (Exception e){
            }
        }
    }
}
