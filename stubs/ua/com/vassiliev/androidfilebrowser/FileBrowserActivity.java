// Replacement for the file browser library, which no registry here serves: a small file picker.
// It lists a folder, starting at external storage, opens a folder on tap, goes up through "..",
// and on a file tap finishes with RESULT_OK and the file's absolute path in filePathRet.
package ua.com.vassiliev.androidfilebrowser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileBrowserActivity extends ListActivity {

    private static final String returnFileParameter = "ua.com.vassiliev.androidfilebrowser.filePathRet";

    private final ArrayList<File> items = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        items.clear();
        ArrayList<String> names = new ArrayList<String>();
        if (folder.getParentFile() != null) {
            items.add(folder.getParentFile());
            names.add("..");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                items.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        setTitle(folder.getAbsolutePath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File chosen = items.get(position);
        if (chosen.isDirectory()) {
            showFolder(chosen);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(returnFileParameter, chosen.getAbsolutePath()));
            finish();
        }
    }
}
