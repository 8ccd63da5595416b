/*
 * Shows the connected pen's device information as a list of name/value cards in a RecyclerView,
 * read once in onCreate from the application's Bluetooth LE service. If that service holds no
 * device info, the list stays empty. Tapping the manual card opens the online manual in whatever
 * app handles the link, and the Up button closes the screen. The static active flag is true only
 * between onResume and onPause, so other code can tell whether this screen is in the foreground.
 */
package cz.zaldevex.spectrapen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.zaldevex.spectrapen.other.CardValues;
import cz.zaldevex.spectrapen.other.SimpleDividerItemDecoration;
import cz.zaldevex.spectrapen.rv.MyAboutAdapter;
import cz.zaldevex.spectrapen.rv.RecyclerViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends AppCompatActivity {

    private static final String LOG_TAG = AboutActivity.class.getName();
    private static final String manual_text = "Online manual";
    /**
     * Tapping the manual card opens this link, while the card itself shows product_html_link as
     * its value.
     */
    private static final String manual_html_link = "https://docs.vendor.example/products/pen-mini/#download";
    private static final String product_html_link = "https://docs.vendor.example/products/pen-mini/";
    /**
     * Static, so other classes can read it without a reference to the activity; set in onResume
     * and cleared in onPause.
     */
    public static boolean active = false;

    private RecyclerView mRecycler;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAboutAdapter mAdapter;
    /**
     * Static but rebuilt as a fresh list in every onCreate, so entries never pile up across
     * recreations.
     */
    private static List<CardValues> aboutItems;

    private MyApplication myApplication;

    @Override
    public void onCreate(Bundle savedInstanseState) {
        super.onCreate(savedInstanseState);
        setContentView(R.layout.activity_about);


        mRecycler = (RecyclerView)findViewById(R.id.ABOUT_list);
        mRecycler.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mLayoutManager);

        myApplication = (MyApplication) getApplication();
        aboutItems = new ArrayList<>();
        // When no device info has been read, none of the six cards is added and the adapter gets
        // an empty list.
        if (myApplication.bluetoothLeService.mySpectraPen.devinfo != null) {
            aboutItems.add(new CardValues("Model", myApplication.bluetoothLeService.mySpectraPen.devinfo.ModelNumber));
            // Pixels is an object rather than a string, hence toString for the card value.
            aboutItems.add(new CardValues("Number of pixels", myApplication.bluetoothLeService.mySpectraPen.devinfo.Pixels.toString()));
            aboutItems.add(new CardValues("FW version", myApplication.bluetoothLeService.mySpectraPen.devinfo.FirmwareRevision));
            aboutItems.add(new CardValues("HW version", myApplication.bluetoothLeService.mySpectraPen.devinfo.HardwareRevision));
            aboutItems.add(new CardValues("Serial number", myApplication.bluetoothLeService.mySpectraPen.devinfo.SerialNumber));
            aboutItems.add(new CardValues(manual_text, product_html_link));
        }
        // Item is the CardValues at the tapped position, handed over by MyAboutAdapter.
        RecyclerViewClickListener listener = (view, position, item) -> {
            CardValues cardValues = (CardValues)item;
            Log.d(LOG_TAG, "Clicked on: " + cardValues.getName());
            // The reference comparison matches because the manual card was built with this same
            // manual_text constant instance.
            if (cardValues.getName() == manual_text) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(manual_html_link));
                startActivity(intent);
            }
        };

        mAdapter = new MyAboutAdapter(aboutItems, listener);
        mRecycler.setAdapter(mAdapter);
        mRecycler.addItemDecoration(new SimpleDividerItemDecoration(this));

        actionBar();
    }

    private void actionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Device info");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(LOG_TAG, "onBackPressed");
    }

    @Override
    protected  void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause");
        active = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume");
        active = true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.v(LOG_TAG, "onUserLeaveHint");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item){
        // Only the Up arrow is handled; returning false leaves every other menu item to the
        // default handling.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

}
