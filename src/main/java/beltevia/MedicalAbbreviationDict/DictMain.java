/*
 * Installs a dictionary database on external storage and shows a live search over it. On create,
 * the database file is assembled from four numbered asset pieces unless a non-empty copy already
 * exists, and then a DictManager opens it. Each edit of the query box refills the shared list of
 * matching ids and notifies the adapter. The adapter's rows then look up each id's entry and
 * description through the same DictManager, and an ad banner is loaded last.
 */
package beltevia.MedicalAbbreviationDict;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DictMain extends Activity {
	/**
	 * Relative to the external storage root; DictManager builds the same path from its own copies
	 * of these constants, so both must change together.
	 */
	private static final String DB_PATH = "data/MedicalAbbreviationDict/";
	private static final String DB_NAME = "appdata";
	private static final String ROOT_DIR_OLD = "/data/data/beltevia.MedicalAbbreviationDict/";
	private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Joins the pieces appdata.0 through appdata.3 end to end, in index order, into a single file.
	 */
	private static void initialize(Context context) {
		try {
			// Any database left in the internal app location is deleted before the external copy
			// is checked.
			File oldfile = new File(ROOT_DIR_OLD + "databases/" + DB_NAME);
			if(oldfile.exists()) {
				oldfile.delete();
			}

			File folder = new File(ROOT_DIR + File.separator + DB_PATH);
			folder.mkdirs();

			File outfile = new File(ROOT_DIR + File.separator + DB_PATH + DB_NAME);
			// File.length() gives 0 for a missing file too, so the copy runs on first launch and
			// also when an earlier write left an empty file.
			if(outfile.length() <= 0) {
				// 分割された assest を読み込む
				AssetManager assetManager = context.getResources().getAssets();
				// All four asset streams are opened before the output file is created, so a
				// missing piece throws before anything is written.
				InputStream[] arrIs = new InputStream[4];
				BufferedInputStream bis[] = new BufferedInputStream[4];
				for (int i = 0; i < arrIs.length; i++) {
					arrIs[i] = assetManager.open(DB_NAME + "." + i);
					bis[i] = new BufferedInputStream(arrIs[i]);
				}

				// 書き込み準備
				outfile.createNewFile();
				FileOutputStream fos = new FileOutputStream(outfile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				
				// 読み込んだ assets を書きだす
				byte[] buffer = new byte[1024];
				for (int i = 0; i < arrIs.length; i++) {
					int length;
					while ((length = bis[i].read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, length);
					}

					bos.flush();
					bis[i].close();
				}
				bos.close();
			}
		} catch (IOException e) {
			// The exception is not rethrown, so onCreate carries on and DictManager still tries to
			// open the path.
			e.printStackTrace();
			// 途中で失敗した DB は消して次回また書きだす
			new File(ROOT_DIR + File.separator + DB_PATH + DB_NAME).delete();
		}
	}

	/**
	 * Shared by the text watcher and the row adapter; it is created after initialize so the
	 * database file is in place first.
	 */
	DictManager dict;
	private SearchArrayAdapter search_list_adapter;
	/**
	 * This one instance backs the adapter and is changed in place by the watcher, so it must not
	 * be replaced after the adapter is built.
	 */
	private ArrayList<Integer> search_id_list;
	private ListView search_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// DB をインストール
		initialize(this);

		// dict 準備
		dict = new DictManager(this);

		// EditText ロード, text watch など
		EditText queryEdit = (EditText)findViewById(R.id.query_edit);
		queryEdit.addTextChangedListener(new TextWatcher() {
			// text が変更されたら呼ばれる
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 今の id_list をクリア
				search_id_list.clear();

				// search で新しく作り直して，
				// ArrayList にして id_list に addAll
				search_id_list.addAll(dict.search(s.toString()));

				// adapter に notify で list view の表示を更新
				search_list_adapter.notifyDataSetChanged();
			}

			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		// list, list_adapter など作成
		search_id_list = new ArrayList<Integer>();
		// The layout id passed here does not shape the rows, because getView inflates list_row
		// itself.
		search_list_adapter = new SearchArrayAdapter(this, android.R.layout.simple_list_item_1, search_id_list);
		search_list = (ListView)findViewById(R.id.result_list);
		search_list.setAdapter(search_list_adapter);

		// AdView
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd( adRequest );
	}

	/**
	 * Turns each dictionary id in the list into a row that shows its entry and its description.
	 */
	private class SearchArrayAdapter extends ArrayAdapter<Integer> {
		private ArrayList<Integer> items;

		public SearchArrayAdapter(Context context, int textViewResourceId, ArrayList<Integer> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list passes one in, and inflates list_row only when
			// none is given.
			View v = convertView;
			if(v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_row, null);
			}

			// cell の entid にあたり
			int p = items.get(position);

			// list の entry 書き込み (entid 依存)
			TextView entry = (TextView)v.findViewById(R.id.entryRow);
			// Each row that is drawn costs two database queries, one for each field.
			entry.setText(dict.getEntry(p));

			// list の desc 書き込み (entid 依存)
			TextView desc = (TextView)v.findViewById(R.id.descRow);
			desc.setText(dict.getDesc(p));

			return v;
		}
	}
}
