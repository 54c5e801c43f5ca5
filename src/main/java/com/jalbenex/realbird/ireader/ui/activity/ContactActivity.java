/*
 * Displays a view and lets the user save it as a PNG image from a menu item. saveBitmap() runs the
 * capture and the MediaStore write on an io thread and reports back on the main thread with a
 * toast. On success it also reveals the hidden path label. saveBitmap(View) draws the view into a
 * bitmap, inserts an image row under Pictures/realbird, and writes the PNG to that row's output
 * stream.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalbenex.common.exception.CommonException;
import com.jalbenex.common.utility.ToastUtils;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.abs.AbsContainerActivity;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.OutputStream;

public class ContactActivity extends AbsContainerActivity {

    /**
     * The view drawn into the saved image.
     */
    private View backgroundView;
    /**
     * Hidden until a save succeeds, then shows the save path.
     */
    private TextView saveView;

    @Override
    public void onActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.setting_item_contact);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        // Returning true lets the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_contact) {
            saveBitmap();
            // Handles the save item here; every other item, including home, goes to the base
            // class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateView(View container, Bundle savedInstanceState) {
        backgroundView = container.findViewById(R.id.background);
        saveView = container.findViewById(R.id.save_path);

        saveView.setVisibility(View.GONE);
    }

    private void saveBitmap() {
        // The source never emits items, only completion or an error, so onNext is empty.
        Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object>  e) throws Exception {
                // Any exception thrown here, including the CommonException for a failed insert,
                // ends in onError and its failure toast.
                saveBitmap(backgroundView);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Object>() {

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(context, R.string.alert_save_failed);
                    }

                    @Override
                    public void onComplete() {
                        String success = context.getString(R.string.alert_save_success);
                        // The toast and the label use a fixed path string, not a value read back
                        // from the inserted row's uri.
                        ToastUtils.show(context, success + ": /sdcard/Pictures/realbird/gongzhonghao.png");

                        saveView.setText("保存路径: /sdcard/Pictures/realbird/gongzhonghao.png");
                        saveView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    private void saveBitmap(View view) throws Exception {
        Bitmap bitmap = ContextUtil.convertViewToBitmap(view);

        // Rows go into the external media volume.
        Uri insertUri = MediaStore.Images.Media.getContentUri("external");
        // One timestamp is used for DATE_TAKEN, DATE_ADDED and DATE_MODIFIED.
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "真鸟小说公众号");
        values.put(MediaStore.Images.ImageColumns.IS_PRIVATE, 1);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "gongzhonghao");
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.TITLE, "gongzhonghao");
        // RELATIVE_PATH puts the file in the realbird folder under Pictures in shared storage.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/realbird");
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, time);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, time);
        // A null uri means the resolver did not create the row, so the save stops before any
        // stream is opened.
        Uri uri = getContentResolver().insert(insertUri, values);
        if (uri == null) {
            throw new CommonException("insert db error!");
        }
        OutputStream outputStream = getContentResolver().openOutputStream(uri);
        // PNG is lossless, so Bitmap.compress ignores the quality value of 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        if (outputStream != null) {
            // Closing the stream completes the write of the PNG bytes to the stored image.
            outputStream.close();
        }
    }

    @Override
    public int filler() {
        return R.layout.include_contact;
    }
}
