package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the file picker library's screen (the library is not served by any registry). It
 * lists the folder it is given (arg_current_path, else arg_start_path) through the arg_filter
 * FileFilter, folders first, with ".." to go up while above arg_start_path; tapping a folder opens
 * it, tapping a file returns RESULT_OK with its path in "result_file_path".
 */
public class FilePickerActivity extends Activity {
    public static final String RESULT_FILE_PATH = "result_file_path";
    public File startPath;
    public File currentPath;
    public FileFilter filter;
    public final ArrayList<File> files = new ArrayList<>();
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        startPath = intent.hasExtra("arg_start_path") ? (File) intent.getSerializableExtra("arg_start_path") : new File("/");
        currentPath = intent.hasExtra("arg_current_path") ? (File) intent.getSerializableExtra("arg_current_path") : startPath;
        filter = (FileFilter) intent.getSerializableExtra("arg_filter");
        listView = new ListView(this);
        listView.setOnItemClickListener((parent, view, position, id) -> open(files.get(position)));
        setContentView(listView);
        showFolder(currentPath);
    }

    /** Lists folder's entries that pass the filter. */
    public void showFolder(File folder) {
        currentPath = folder;
        files.clear();
        ArrayList<String> names = new ArrayList<>();
        if (!folder.equals(startPath) && folder.getParentFile() != null) {
            files.add(folder.getParentFile());
            names.add("..");
        }
        File[] children = filter == null ? folder.listFiles() : folder.listFiles(filter);
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                files.add(child);
                names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }
        setTitle(folder.getPath());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /** Opens a folder, or returns a file as the result. */
    public void open(File file) {
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getPath()));
            finish();
        }
    }
}
