// Stand-in for the image picker library's ImagePickerActivity: lists the jpg/jpeg/png files of the
// device's public Pictures folder, newest first, with single or multi choice up to the limit; "Done"
// returns RESULT_OK with the chosen files as the Image list extra "selectedImages".
package com.nguyenhoanglam.imagepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends Activity {
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean multi = getIntent().getBooleanExtra(ImagePicker.EXTRA_MULTI, false);
        limit = getIntent().getIntExtra(ImagePicker.EXTRA_LIMIT, 1);
        String title = getIntent().getStringExtra(ImagePicker.EXTRA_TITLE);
        if (title != null) setTitle(title);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView empty = new TextView(this);
        empty.setText("No images found");
        list = new ListView(this);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice);
        list.setAdapter(adapter);
        list.setEmptyView(empty);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.isItemChecked(position) && list.getCheckedItemCount() > limit) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "You can choose up to " + limit + " images", Toast.LENGTH_SHORT).show();
            }
        });
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> finishWithSelection());
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        loadImages();
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) loadImages();
    }

    private void loadImages() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only files directly inside Pictures are listed, not files in its subfolders. The library
        // instead queries the MediaStore for images across the device's storage.
        File[] found = dir == null ? null : dir.listFiles(f -> f.isFile()
                && f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png)"));
        files.clear();
        if (found != null) files.addAll(Arrays.asList(found));
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        list.clearChoices();
        adapter.clear();
        for (File f : files) adapter.add(f.getName());
    }

    private void finishWithSelection() {
        ArrayList<Image> chosen = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < files.size() && chosen.size() < limit; i++) {
            if (checked != null && checked.get(i)) chosen.add(new Image(files.get(i).getName(), files.get(i).getAbsolutePath()));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", chosen));
        finish();
    }
}
