/*
 * Lets the user reorder the image paths chosen in GalleryActivity by dragging them in a grid,
 * while showing a banner ad and preloading an interstitial. Tapping the option button shows the
 * interstitial if one is loaded and the screen is in front; otherwise, or once the ad is
 * dismissed, replaceScreen runs. replaceScreen recreates the blur and temp folders and starts
 * BlurImageCreator, which turns each path in the static alpath into a frame-sized JPEG and
 * collects the written paths in the static alBlurPath. AudioListActivity opens only when at least
 * one file was written.
 */
package com.lorsatro.lorsatro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorsatro.lorsatro.dynGrid.CheeseDynamicAdapter;
import com.lorsatro.lorsatro.dynGrid.DynamicGridView;
import com.lorsatro.lorsatro.util.Constant;
import com.lorsatro.lorsatro.util.Helper;
import com.lorsatro.lorsatro.util.Utils;
import com.lorsatro.lorsatro.utilImage.SCOTT_ScalingUtilities;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChangeActivity extends AppCompatActivity {

    /**
     * Null until replaceScreen sets it to the absolute path of the recreated blur folder.
     */
    public static String folderpath;
    public static final String mypreference="myprefadmob";

    /**
     * Cleared at the start of each BlurImageCreator run and filled only with paths that were
     * actually written, in write order.
     */
    public static ArrayList<String> alBlurPath = new ArrayList<>();
    /**
     * init points this at the same list object as GalleryActivity.alselected, so drag reordering
     * changes that list too.
     */
    public static ArrayList<String> alpath = new ArrayList<>();



    TextView header;
    ImageView ivmore;
    DynamicGridView dgv;
    Context context;
    RelativeLayout relpbar;
    LinearLayout lheader;
    int width,height;
    private CheeseDynamicAdapter adapter;

    SharedPreferences sharedpreferences;
    /**
     * Both of these default to 2 when the preference is absent; in this class each value leads to
     * the same calls.
     */
    int displayad=2;
    int whichAdFirst=2;
    boolean isActivityLeft;
    private LinearLayout bannerContainer;

    private AdView bannerAdView; //fb
    AppCompatActivity activity;
    private InterstitialAd interstitialAdFB;
    /**
     * Stays 0 until option sets it to 1; replaceScreen does nothing while it is 0.
     */
    int whichActivitytoStart=0;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_swap);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        isActivityLeft=false;
        activity=this;


        displayad = sharedpreferences.getInt("displayad", 2);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst", 2);

        bannerContainer=findViewById(R.id.banner_container);
        ImageOverlayadview=findViewById(R.id.Image_overlayadview);
        // The empty listener makes the overlay clickable, so taps on it are consumed and trigger
        // nothing.
        ImageOverlayadview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Either branch sets up the banner and then preloads the interstitial when an interstitial
        // id is configured.
        if (displayad == 2) {
            showHideF();
            if(new Utils(activity).fbadId()!=null)
                loadInterstitialFB();

        } else {
            showHideF();
            if(new Utils(activity).fbadId()!=null)
                loadInterstitialFB();
        }


        // forUI and init read these views and sizes, so they must be looked up before those two
        // calls.
        context = this;
        header =  findViewById(R.id.my_header_text);
        ivmore =  findViewById(R.id.ivoption);
        dgv= findViewById(R.id.swapgv);
        relpbar =findViewById(R.id.relpbar);
        lheader=findViewById(R.id.lheader);
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        forUI();
        init();


    }


    private void forUI(){
        // Sizes are scaled from a 1920-pixel design height: on a 1280-pixel-high screen the header
        // is 210*1280/1920 = 140 px, and the bottom padding is 25*1280/1920 = 16 px after integer
        // division.
        lheader.getLayoutParams().height = (210 * height) / 1920;
        lheader.setPadding(0,0,0,(height * 25) / 1920);

        LinearLayout.LayoutParams params=
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins and spacing use 59/1080 of the screen width: on a 720-pixel-wide screen that is
        // 59*720/1080 = 39 px after truncation.
        params.setMargins((width*59)/1080,(width*59)/1080,(width*59)/1080,(width*59)/1080);

        dgv.setLayoutParams(params);
        dgv.setHorizontalSpacing((width*59)/1080);
        dgv.setVerticalSpacing((width*59)/1080);
    }

    private void init() {

        header.setText(R.string.arrange);


        alpath = GalleryActivity.alselected;  //load new Path


        // The adapter is built from the same list reference that the drag listener below reorders.
        adapter = new CheeseDynamicAdapter(context, alpath, 2);
        dgv.setAdapter(adapter);
        setListeners();
    }

    private void setListeners() {
        // Dropping an item ends the edit mode that a long press started.
        dgv.setOnDropListener(new DynamicGridView.OnDropListener() { //on Drop
            public void onActionDrop() {
                dgv.stopEditMode();
            }
        });

        dgv.setOnDragListener(new DynamicGridView.OnDragListener() { //On Drag

            @Override
            public void onDragStarted(int position) {
                Helper.showLog(position + "");
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {     //when change position
                Helper.showLog(oldPosition + " : " + newPosition);

                // Removing and reinserting moves one entry and keeps alpath in on-screen order:
                // with [a,b,c] and a move from 0 to 2, tmp is a, the list becomes [b,c], and
                // adding at 2 gives [b,c,a].
                String tmp = alpath.get(oldPosition);
                alpath.remove(oldPosition);
                alpath.add(newPosition, tmp);
            }
        });

        dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        dgv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A long press puts the grid into edit mode at that item so it can be dragged;
                // returning true consumes the press.
                dgv.startEditMode(position);
                return true;
            }
        });
    }



    /**
     * The flag is set before the ad is shown, so replaceScreen goes ahead whether it is called
     * here directly or later from the dismissal callback.
     */
    public void option(View view){

        whichActivitytoStart=1;
        showInterstitial();
    }


    public void showInterstitial() {

        if (whichAdFirst == 2) {
            // The ad is shown only when it has loaded and the activity has not been paused or
            // stopped; otherwise the user moves on at once. When the ad is shown, moving on waits
            // for onInterstitialDismissed.
            if (interstitialAdFB != null && interstitialAdFB.isAdLoaded() && !isActivityLeft) {
                interstitialAdFB.show();
            } else {
                replaceScreen();
            }
        } else {
            if (interstitialAdFB != null && interstitialAdFB.isAdLoaded() && !isActivityLeft) {
                interstitialAdFB.show();
            } else {
                replaceScreen();
            }
        }
    }


    /**
     * Goes through onBackPressed, so a tap first leaves drag edit mode if it is active.
     */
    public void back(View view)
    {
        onBackPressed();
    }


    private ImageView ImageOverlayadview;

    /**
     * The banner click handler shows the overlay and calls setLastTimeBf; this method hides the
     * overlay again only when checkTimeBf returns true.
     */
    void checkDisplayOverlayBannerFB() {
        if (new Utils(activity).checkTimeBf()) {
            ImageOverlayadview.setVisibility(View.GONE);
        } else {
            ImageOverlayadview.setVisibility(View.VISIBLE);
        }
    }

    void showHideF(){
        // The banner area is shown only when a banner id is configured.
        if (new Utils(activity).fbbanneradId() != null) {

            checkDisplayOverlayBannerFB();
            addBannerLodingFB();
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void addBannerLodingFB() {
        // Destroying the old banner and emptying the container means repeated calls leave exactly
        // one banner in place.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }

        bannerAdView = new AdView(activity, new Utils(activity).fbbanneradId(), AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        bannerContainer.addView(bannerAdView);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (bannerAdView != null) {
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (bannerAdView != null) {
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                ImageOverlayadview.setVisibility(View.VISIBLE);
                new Utils(activity).setLastTimeBf();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Loading starts only after the listener is attached, so its callbacks are received.
        bannerAdView.loadAd();
    }

    void  loadInterstitialFB() {
        // Any earlier interstitial is destroyed before a new one takes its place in the field.
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        interstitialAdFB = new InterstitialAd(activity, new Utils(activity).fbadId());
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After a dismissal the screen moves on, and a new interstitial is preloaded for
                // later taps.
                replaceScreen();
                if (new Utils(activity).fbadId() != null) {
                    loadInterstitialFB();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load starts a new load straight away.
                loadInterstitialFB();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                new Utils(activity).setLastTimef();

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAdFB.loadAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isActivityLeft is true after onPause, onStop or onDestroy and false after onResume;
        // showInterstitial reads it so no ad is shown while the screen is not in front.
        isActivityLeft = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityLeft = false;
        // Restores the option button that replaceScreen hides, for example when returning from
        // AudioListActivity.
        ivmore.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityLeft = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityLeft = true;
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (interstitialAdFB != null) interstitialAdFB.destroy();
    }



    private void replaceScreen() {
        // Runs only after option has set the flag to 1.
        if(whichActivitytoStart==1) {
            // Hidden while processing; it reappears if no image was written or when the activity
            // resumes.
            ivmore.setVisibility(View.INVISIBLE);

            // Constant.alswap receives the same list reference, in its current drag order.
            Constant.alswap = alpath;


            String basePath = Helper.getPath(context);

            // Deleting and recreating the folder removes images left over from an earlier run.
            File blurtargetFile = new File(basePath, "blur");
            Helper.deleteFolder(blurtargetFile);
            blurtargetFile.mkdirs();

            File tempFile = new File(basePath, "temp");
            Helper.deleteFolder(tempFile);
            tempFile.mkdirs();

            folderpath = blurtargetFile.getAbsolutePath();
            new BlurImageCreator(context, relpbar, blurtargetFile, new BlurImageCreator.BlurResponse() {
                @Override
                public void onFinished() {
                    relpbar.setVisibility(View.GONE);
                    // Moves on only if at least one image was written.
                    if (alBlurPath.size() != 0) {

                        startActivity(new Intent(context, AudioListActivity.class));
                    } else {
                        Helper.showLog("Blur-image path-list : empty");
                        ivmore.setVisibility(View.VISIBLE);
                    }
                }
            }).execute();
        }

    }

    /**
     * Static nested task that works on the static alpath and alBlurPath and reports back to the
     * caller through BlurResponse.
     */
    public static class BlurImageCreator extends AsyncTask<Void,Void,Void> {

        Context context;
        RelativeLayout pb;
        File file;
        BlurResponse response;
        /**
         * Counts written files rather than input positions, so names stay contiguous: if the
         * second of three images fails, the outputs are image0.jpg and image1.jpg.
         */
        int index = 0;

        public BlurImageCreator(Context context, RelativeLayout pb, File targetFile, BlurResponse response) {
            this.context = context;
            this.file = targetFile;
            this.pb = pb;
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
            // Cleared on the main thread before the background loop starts, so the list holds only
            // this run's results.
            alBlurPath.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The size is read once, before the loop starts.
            int size = alpath.size();

            for(int i=0;i<size;i++){
                Bitmap bitmap = null;

                // Both branches run the same pipeline. The first image logs failures through
                // Helper.showLog and then calls System.gc; the others print the stack trace.
                if(i==0){
                    try {
                        Bitmap bmp = new Compressor(context).compressToBitmap(new File(alpath.get(i)));

                        // The file is compressed into a bitmap and resized to the video frame
                        // size. A center-cropped copy is made, and both bitmaps are passed to
                        // ConvetrSameSizeNew, whose result is the frame that gets saved.
                        Bitmap resizedBitmap = Helper.resize(bmp,Constant.VIDEO_WIDTH,Constant.VIDEO_HEIGHT); //for Frame

                        Bitmap scale = SCOTT_ScalingUtilities.scaleCenterCrop(resizedBitmap, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT); //for Frame
                        bitmap = SCOTT_ScalingUtilities.ConvetrSameSizeNew(context, resizedBitmap, scale, Constant.VIDEO_WIDTH,Constant.VIDEO_HEIGHT); //for Frame

                        // The intermediates are recycled only after the final bitmap has been
                        // produced from them.
                        scale.recycle();
                        resizedBitmap.recycle();



                        System.gc();
                    }catch (Exception e){
                        Helper.showLog("PPP",e.toString());
                    }




                }
                else
                {
                    try {
                        Bitmap bmp = new Compressor(context).compressToBitmap(new File(alpath.get(i)));

                        Bitmap resizedBitmap = Helper.resize(bmp, Constant.VIDEO_WIDTH,Constant.VIDEO_HEIGHT); //for Frame

                        Bitmap scale = SCOTT_ScalingUtilities.scaleCenterCrop(resizedBitmap, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT); //for Frame
                        bitmap = SCOTT_ScalingUtilities.ConvetrSameSizeNew(context, resizedBitmap, scale, Constant.VIDEO_WIDTH,Constant.VIDEO_HEIGHT); //for Frame


                        scale.recycle();
                        resizedBitmap.recycle();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // nothing to write if this image could not be decoded
                if (bitmap == null) {
                    continue;
                }

                File image = new File(file + "/" + "image" + index + ".jpg");

                // Deletes any file that already has this name before the new one is written.
                if(image.exists()){
                    image.delete();
                }
                try {
                    FileOutputStream fOut = new FileOutputStream(image);
                    // Saved as JPEG at quality 50.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);

                    fOut.close();

                    // The path is recorded and index advanced only after a successful close, so a
                    // failed write adds no entry and the next image reuses the same name.
                    alBlurPath.add(image.getAbsolutePath());
                    index++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the callback can update views and start
            // activities.
            response.onFinished();
        }

        public interface BlurResponse {
            public void onFinished();
        }
    }

    @Override
    public void onBackPressed() {
        // With the grid in edit mode, the first back press only leaves edit mode; the next one
        // leaves the activity.
        if (dgv.isEditMode()) dgv.stopEditMode();
        else super.onBackPressed();
    }

    /**
     * Empty click handler: a view wired to it does nothing when tapped.
     */
    public void nothing(View view){}
}
