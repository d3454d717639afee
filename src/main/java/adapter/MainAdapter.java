package adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.awpj.R;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import service.DownloadService;

public class MainAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private Intent intent;
	private LayoutInflater layoutInflater;
	private Context context;
	private DownloadService service;
	private Handler handler;
	private Set<String> started = new HashSet<String>();	//已开始下载的地址，重绘不再下载

	public MainAdapter(Context context, List<Map<String, String>> list,
			DownloadService service, Handler mHandler) {
		this.context = context;
		this.list = list;
		this.service = service;
		this.layoutInflater = LayoutInflater.from(context);
		this.handler = mHandler;
	}


	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Map<String, String> map = list.get(position);

		final String name = map.get("name");
		final String url = map.get("url");

		convertView = layoutInflater.inflate(R.layout.activity_main_item, null);

		TextView textView_name = convertView
				.findViewById(R.id.name);

		Button button = convertView.findViewById(R.id.button);

		textView_name.setText(name);

		if (DownloadService.localDownList.get(url) != null) {
			button.setText("已下载");
		} else {
			button.setText("下载中");
			if (started.add(url)) {
				service.download(button, url, name, handler);
			}
		}

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (DownloadService.localDownList.get(url) != null) {

				}
			}
		});
		return convertView;
	}

}
