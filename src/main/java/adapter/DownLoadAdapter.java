package adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrevik.awpj.R;

import entity.FileStatus;

import java.util.List;

import service.DownloadService;

import utils.Downloader;

public class DownLoadAdapter extends BaseAdapter {
	private List<FileStatus> list;
	private LayoutInflater layoutInflater;
	private Context context;
	private DownloadService service;
	private Handler handler;

	String type = "";
	String savePath = "";

	public DownLoadAdapter(Context context, List<FileStatus> list,
			DownloadService service, Handler handler) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.service = service;
		this.handler = handler;
	}

	public void clear() {
		list.clear();
	}

	public void addList(List<FileStatus> list) {
		this.list.addAll(list);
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
		final FileStatus fileStatus = list.get(position);

		convertView = layoutInflater.inflate(R.layout.download_item, null);

		TextView name = convertView.findViewById(R.id.name);
		final Button button = convertView.findViewById(R.id.button);
		final Button delete = convertView.findViewById(R.id.delete);

		final SeekBar seek = convertView.findViewById(R.id.seek);
		final TextView scale = convertView.findViewById(R.id.scale);

		name.setText(fileStatus.getName());

		if (fileStatus.getStatus() == 1
				|| fileStatus.getCompleteSize() == fileStatus.getFileSize()) {

			button.setText("安装");

			seek.setVisibility(View.GONE);
			scale.setVisibility(View.GONE);
		} else {
			Downloader downloader = DownloadService.downloaders.get(fileStatus
					.getUrl());
			if (downloader != null && downloader.isDownloading()) {
				button.setText("暂停");
			} else {
				button.setText("开始下载");
			}
			seek.setVisibility(View.VISIBLE);
			scale.setVisibility(View.VISIBLE);
		}

		seek.setMax(fileStatus.getFileSize());
		seek.setProgress(fileStatus.getCompleteSize());
		float percent = (float) fileStatus.getCompleteSize()
				/ fileStatus.getFileSize();
		percent = Math.round(percent * 100 * 10) / 10.0F;

		scale.setText(percent + "%");

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (fileStatus.getStatus() == 1
						|| fileStatus.getCompleteSize() == fileStatus
								.getFileSize()) {
					service.install(fileStatus.getUrl());
				} else {
					button.setClickable(false);
					Downloader downloader = DownloadService.downloaders
							.get(fileStatus.getUrl());
					if (downloader != null && downloader.isDownloading()) {
						((Button) v).setText("开始下载");
						service.Pause(downloader);
						button.setClickable(true);
					} else {
						service.reDownload((Button) v, fileStatus.getUrl(),
								fileStatus.getName(), handler);
					}
				}

			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage("确定要删除文件吗")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										service.delete(fileStatus.getUrl());
									}

								}).setNegativeButton("取消", null).create().show();
			}
		});

		convertView.setTag(fileStatus);

		return convertView;

	}
}
