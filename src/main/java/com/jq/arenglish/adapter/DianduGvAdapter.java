/*
 * Shows one page of up to three Diandu books, each with a cover, a download overlay and a progress
 * bar. A tap goes through the view holder, which starts, resumes or pauses a download through
 * DownloadManager; for a finished book it opens PageActivity or starts UnZipDianuService instead.
 * A long press offers deletion. MyDownloadListener, attached to each book's DownloadInfo in
 * getView, refreshes the bound holder and starts unzipping when a download ends, sharing tempList
 * with DeleteTask. DeleteTask removes files and tasks off the UI thread, then either drops the
 * book or downloads it again, while OPListener reports dialogs, new tasks and deletions to the
 * owner.
 */
package com.jq.arenglish.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.bean.Diandu;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.PathConfig;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.dao.DianDuDao;
import com.jq.arenglish.unzip.UnZipDianuService;
import com.jq.arenglish.utils.SPUtils;
import com.jq.arenglish.utils.WLog;
import com.jq.arenglish.widget.MyDiaBuilder;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.listener.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ellevel.diandudemo.PageActivity;

public class DianduGvAdapter extends BaseAdapter {
	private String tag = getClass().getSimpleName();
	private Context context;
	private ScreenManager smg;
	private List<Diandu> list;
	private User user;
	/**
	 * Index of the page this adapter shows; positions are offset by page times three to reach the
	 * shared list.
	 */
	private int page;
	private final int size = 3;
	private DownloadManager downloadManager;
	private OPListener opListener;

	/**
	 * Books whose unzip service onFinish has already started. DeleteTask removes a book from it so
	 * that a later download of the same book can be unzipped again.
	 */
	private List<Diandu> tempList = new ArrayList<Diandu>();
	private DianDuDao dao;

	public DianduGvAdapter(Context context, List<Diandu> list, int page,
			User user) {
		this.context = context;
		smg = new ScreenManager(context);
		this.list = list;
		this.page = page;
		downloadManager = DownloadManager.getInstance(context);
		this.user = user;
		dao = new DianDuDao(context);
	}

	public void setOPListener(OPListener opListener) {
		this.opListener = opListener;
	}

	/**
	 * onAsk receives each dialog before it is shown, and onAddTask follows the creation of a new
	 * download task. onDeleteStart and onDeleteFinish bracket a DeleteTask. Every call is skipped
	 * when no listener is set.
	 */
	public interface OPListener {
		public void onAsk(AlertDialog dialog_a);

		public void onDeleteFinish();

		public void onDeleteStart();

		public void onAddTask();
	}

	@Override
	public int getCount() {
		// Books on this page: at most three, fewer on the last page. Example: 7 books, page 2
		// gives 1. Pages past the end give 0.
		return list.size() - page * size < size ? Math.max(list.size() - page * size, 0)
				: size;
	}

	@Override
	public Diandu getItem(int position) {
		// Maps a page-local position to a list index: page 2, position 1 gives 2*3+1 = 7.
		position = page * size + position;
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return page * size + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Diandu book = this.getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dianu_gv_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setBean(book);

		// The listener is replaced on every bind and carries this holder as its user tag, so
		// progress reaches the holder now showing the book. A book without DownloadInfo gets no
		// listener until downLoad creates its task and the view is bound again.
		DownloadInfo downloadInfo = book.getDownloadInfo();
		if (downloadInfo != null) {
			DownloadListener downloadListener = new MyDownloadListener(book);
			downloadListener.setUserTag(holder);
			downloadInfo.setListener(downloadListener);
		}

		String url = Config.GetRelPhotoUrl(book.getBook_face());
		Glide.with(context).load(url).into(holder.imv_book_face);

		// A tap goes to the holder's onClick. The long press below asks before deleting, and the
		// delete itself runs in a DeleteTask.
		holder.rl_book_mengban.setOnClickListener(holder);
		holder.rl_book_mengban.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog dialog_a = new MyDiaBuilder(context)
						.setMessage("删除该图书？")
						.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DeleteTask deleteTask = new DeleteTask(
												book);
										deleteTask.execute(DeleteTask.DELETE);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create();
				// The owner sees the dialog through onAsk before it is shown.
				if (opListener != null) {
					opListener.onAsk(dialog_a);
				}
				dialog_a.show();
				// Returning true consumes the long press, so it does not also count as a tap.
				return true;
			}
		});

		return convertView;
	}

	public class ViewHolder implements View.OnClickListener {
		private RelativeLayout rl_book_mengban;
		private RelativeLayout rl_ball;
		private ImageView imv_book_face;
		private ImageView imv_update;
		private ProgressBar pb;
		private RelativeLayout rl_mohu;
		private RelativeLayout rl_book_download;
		private ImageView btn_anniu;

		/**
		 * Set by setBean and read by onClick and refreshUI, so setBean must run before either of
		 * them.
		 */
		private Diandu book;
		private DownloadInfo downloadInfo;

		public ViewHolder(View view) {
			rl_book_mengban = (RelativeLayout) view
					.findViewById(R.id.rl_book_mengban);
			rl_ball = (RelativeLayout) view
					.findViewById(R.id.rl_ball);
			imv_book_face = (ImageView) view.findViewById(R.id.imv_book_face);
			imv_update = (ImageView) view.findViewById(R.id.imv_update);
			pb = (ProgressBar) view.findViewById(R.id.progressBar_download);
			rl_mohu = (RelativeLayout) view
					.findViewById(R.id.rl_mohu);
			rl_book_download = (RelativeLayout) view
					.findViewById(R.id.rl_book_downloadinfo);
			btn_anniu = (ImageView) view
					.findViewById(R.id.btn_download_state);

			setSceenManage();
		}

		public void setBean(Diandu book) {
			this.book = book;
			downloadInfo = book.getDownloadInfo();
			refreshUI(book);
		}

		/**
		 * Download states 0, 1, 3 and 5 show the start icon and 2 the pause icon; in state 4 the
		 * download overlay is hidden and only the update mark is decided. The update mark shows
		 * only in state 4.
		 */
		public void refreshUI(Diandu book) {
			imv_update.setVisibility(View.GONE);
			// No DownloadInfo means no task exists yet, so this branch shows the overlay, the
			// start icon and an empty bar out of 100.
			if (downloadInfo == null) {
				rl_book_download.setVisibility(View.VISIBLE);
				rl_mohu.setVisibility(View.VISIBLE);
				btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
				pb.setMax(100);
				pb.setProgress(0);
			} else {
				// A state outside 0 to 5 changes no views here, but the progress bar below is
				// still updated.
				int state = downloadInfo.getState();
				switch (state) {
				case 0:
					rl_book_download.setVisibility(View.VISIBLE);
					rl_mohu.setVisibility(View.VISIBLE);
					btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
					break;

				case 1:
					rl_book_download.setVisibility(View.VISIBLE);
					rl_mohu.setVisibility(View.VISIBLE);
					btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
					break;

				case 2:
					rl_book_download.setVisibility(View.VISIBLE);
					rl_mohu.setVisibility(View.VISIBLE);
					btn_anniu.setBackgroundResource(R.mipmap.zanting_img_2x);
					break;

				case 3:
					rl_book_download.setVisibility(View.VISIBLE);
					rl_mohu.setVisibility(View.VISIBLE);
					btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
					break;

				case 4:
					// download finished: show the update mark if a newer version exists
					rl_book_download.setVisibility(View.GONE);
					rl_mohu.setVisibility(View.GONE);
					int version = 0;
					int net_version = 0;
					// If the installed version fails to parse, both values stay 0 and the mark is
					// hidden. With version 2 installed and 3 online, 3 > 2 shows it.
					try {
						version = Integer.parseInt(book.getVersion());
						net_version = Integer.parseInt(book.getNet_version());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (net_version > version) {
						imv_update.setVisibility(View.VISIBLE);
					} else {
						imv_update.setVisibility(View.GONE);
					}
					break;
				case 5:
					rl_book_download.setVisibility(View.VISIBLE);
					rl_mohu.setVisibility(View.VISIBLE);
					btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
					break;
				}

				// The bar's maximum and progress come from the task's total and downloaded
				// lengths, cast to int.
				pb.setMax((int) downloadInfo.getTotalLength());
				pb.setProgress((int) downloadInfo.getDownloadLength());
			}
		}

		/**
		 * Sizes the cover area, its frame and the state button through ScreenManager; this runs
		 * once per inflated view.
		 */
		private void setSceenManage() {
			smg.RelativeLayoutParams(rl_book_mengban, 180, 250, 0, 0, 0, 0);
			smg.RelativeLayoutParams(rl_ball, 208, 250, 0, 0, 0, 0);
			smg.RelativeLayoutParams(btn_anniu, 31, 41, 0, 0, 0, 0);
		}

		@Override
		public void onClick(View v) {
			// With no task yet, any tap starts a download.
			if (downloadInfo == null) {
				downLoad(book);
			} else {
				switch (downloadInfo.getState()) {
				// States 0, 3 and 5 start or restart the download and state 2 pauses it. State 1
				// does nothing beyond the refresh at the end.
				case 0:
				case 3:
				case 5:
					downLoad(book);
					break;

				case 2:
					downloadManager.pauseTask(downloadInfo.getUrl());
					break;

				// A finished book with a newer online version offers two choices; otherwise it
				// goes straight to opening or unzipping.
				case 4:
					int version = 0;
					int net_version = 0;
					try {
						version = Integer.parseInt(book.getVersion());
						net_version = Integer.parseInt(book.getNet_version());
					} catch (Exception e) {
						e.printStackTrace();
					}
					MyDiaBuilder myBuilder = new MyDiaBuilder(context);
					if (net_version > version) {
						myBuilder.setItems(new CharSequence[] { "使用", "更新" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The first item opens or unzips the book. The second
										// deletes it and downloads the newer version.
										switch (which) {
										case 0:
											if (downloadInfo.getState() == 4) {
												// The book opens only if some database record with
												// its sid is marked ready. If none is, the zip is
												// unzipped again when checkZipSpace allows; with no
												// records, nothing happens.
												List<Diandu> bs = dao
														.getListBySid(book
																.getSid());
												WLog.printe(bs.toString());
												if (bs.size() > 0) {
													boolean isReady = false;
													for (int i = 0; i < bs
															.size(); i++) {
														Diandu bean = bs.get(i);
														if (bean.isReady()) {
															isReady = true;
															break;
														}
													}
													if (isReady) {
														String path = book
																.getUnzip_path();
														String name = book
																.getName();

														SPUtils spUtils = new SPUtils(
																context);
														// The unzip path is saved under DIANDU_KEY before
														// PageActivity starts with the same path, the user
														// and the book name.
														spUtils.put(
																ellevel.diandudemo.unit.Config.DIANDU_KEY,
																path);
														spUtils.apply();
														Intent arintent = new Intent(
																context,
																PageActivity.class);
														arintent.putExtra(
																"upZipPath",
																path);
														arintent.putExtra(
																"user", user);
														arintent.putExtra(
																"name", name);
														context.startActivity(arintent);
													} else {
														if (PathConfig
																.checkZipSpace(
																		context,
																		book.getZip_path())) {
															String zipath = book
																	.getZip_path();
															String unzipath = DownloadManager
																	.getInstance(
																			context)
																	.getTargetFolder();
															String zipname_kuozhan = downloadInfo
																	.getFileName();
															// The extension is cut at the last dot; a file name
															// without a dot is taken whole.
															String zipname = zipname_kuozhan.contains(".") ? zipname_kuozhan
																	.substring(
																			0,
																			zipname_kuozhan
																					.lastIndexOf(".")) : zipname_kuozhan;
															// The service gets the book sid, the zip path, the
															// download manager's target folder and the file name
															// without its extension.
															Intent intent_un = new Intent(
																	context,
																	UnZipDianuService.class);
															intent_un
																	.putExtra(
																			"bookid",
																			book.getSid());
															intent_un
																	.putExtra(
																			"file_path",
																			zipath);
															intent_un
																	.putExtra(
																			"unzip_path",
																			unzipath);
															intent_un
																	.putExtra(
																			"file_name",
																			zipname);
															context.startService(intent_un);
														}
													}
												}
											}
											break;
										case 1:
											// DELETEANDUPDATE removes the files and the task and
											// copies the online version into the record, then
											// downloads again.
											DeleteTask deleteTask = new DeleteTask(
													book);
											deleteTask
													.execute(DeleteTask.DELETEANDUPDATE);
											break;
										default:
											break;
										}
									}
								});
						AlertDialog dialog_a = myBuilder.create();
						if (opListener != null) {
							opListener.onAsk(dialog_a);
						}
						dialog_a.show();
					} else {
						// Without a newer version, the same open-or-unzip steps run without
						// asking.
						if (downloadInfo.getState() == 4) {
							List<Diandu> bs = dao.getListBySid(book.getSid());
							WLog.printe(bs.toString());
							if (bs.size() > 0) {
								boolean isReady = false;
								for (int i = 0; i < bs.size(); i++) {
									Diandu bean = bs.get(i);
									if (bean.isReady()) {
										isReady = true;
										break;
									}
								}
								if (isReady) {
									String path = book.getUnzip_path();
									String name = book.getName();

									SPUtils spUtils = new SPUtils(context);
									spUtils.put(
											ellevel.diandudemo.unit.Config.DIANDU_KEY,
											path);
									spUtils.apply();
									Intent arintent = new Intent(context,
											PageActivity.class);
									arintent.putExtra("upZipPath", path);
									arintent.putExtra("user", user);
									arintent.putExtra("name", name);
									context.startActivity(arintent);
								} else {
									if (PathConfig.checkZipSpace(context,
											book.getZip_path())) {
										String zipath = book.getZip_path();
										String unzipath = downloadManager.getTargetFolder();
										String zipname_kuozhan = downloadInfo
												.getFileName();
										String zipname = zipname_kuozhan.contains(".") ? zipname_kuozhan
												.substring(
														0,
														zipname_kuozhan
																.lastIndexOf(".")) : zipname_kuozhan;
										Intent intent_un = new Intent(context,
												UnZipDianuService.class);
										intent_un.putExtra("bookid",
												book.getSid());
										intent_un.putExtra("file_path", zipath);
										intent_un.putExtra("unzip_path",
												unzipath);
										intent_un.putExtra("file_name",
												zipname);
										context.startService(intent_un);
									}
								}
							}
						}
					}
					break;
				}
				// Refreshes after every tap; later download changes arrive through
				// MyDownloadListener.
				refreshUI(book);
			}
		}
	}

	/**
	 * Needs a network connection, or else only a toast appears. On wifi it starts after the space
	 * check; otherwise it asks first and runs the same steps on confirm. A failed spaceVerify ends
	 * it with nothing more done here.
	 */
	private void downLoad(final Diandu book) {
		Log.i("test2018913", "DDbookurl=" + book.getBook_zip_url());
		if (Config.checkNet(context)) {
			if (Config.isWifi(context)) {
				// 检查SD卡空间
				if (PathConfig.spaceVerify(context, book.getBook_zip_size())) {
					DownloadInfo df = book.getDownloadInfo();
					// For a first download, the task is added without a listener and its
					// DownloadInfo is stored on the book. The listener is attached only when
					// getView binds the book again.
					if (df == null) {
						downloadManager.addTask(book.getBook_zip_url(), null);
						df = downloadManager.getTaskByUrl(book
								.getBook_zip_url());
						book.setDownloadInfo(df);

						if (opListener != null) {
							opListener.onAddTask();
						}
					} else {
						// An existing task is added again with the listener it already has, so
						// progress still reaches the holder.
						downloadManager.addTask(book.getBook_zip_url(),
								df.getListener());
					}
				}
			} else {
				AlertDialog dialog_a = new MyDiaBuilder(context)
						.setMessage("当前不是wifi，确定下载？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 检查SD卡空间
										if (PathConfig.spaceVerify(context,
												book.getBook_zip_size())) {
											DownloadInfo df = book
													.getDownloadInfo();
											if (df == null) {
												downloadManager.addTask(book
														.getBook_zip_url(),
														null);
												df = downloadManager
														.getTaskByUrl(book
																.getBook_zip_url());
												book.setDownloadInfo(df);

												if (opListener != null) {
													opListener.onAddTask();
												}
											} else {
												downloadManager.addTask(
														book.getBook_zip_url(),
														df.getListener());
											}
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create();
				if (opListener != null) {
					opListener.onAsk(dialog_a);
				}
				dialog_a.show();
			}
		} else {
			Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs with DELETE or DELETEANDUPDATE as its single parameter. File and database work happens
	 * in doInBackground, while list changes and the re-download happen on the UI thread in
	 * onProgressUpdate.
	 */
	class DeleteTask extends AsyncTask<Integer, Integer, String> {
		public static final int DELETE = 0;
		public static final int DELETEANDUPDATE = 1;

		private Diandu book;

		public DeleteTask(Diandu book) {
			this.book = book;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (opListener != null) {
				opListener.onDeleteStart();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			// With a null book the work is skipped, but the result text still follows the
			// parameter.
			if (book != null && downloadManager != null) {
				// Dropping the book from tempList lets onFinish unzip it after a re-download.
				tempList.remove(book);
				downloadManager.removeTask(book.getBook_zip_url());
				String unzp = book.getUnzip_path();
				Config.deleteFile(new File(unzp));
				// DELETE drops the database record and publishes 100. Any other value stores the
				// online version as installed, updates the record and publishes 101.
				if (params[0] == DELETE) {
					dao.delete(book);
					publishProgress(100);
				} else {
					book.setVersion(book.getNet_version());
					dao.update(book);
					publishProgress(101);
				}
			}
			return params[0] == DELETE ? "删除完成" : "开始更新";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// A value of 100 removes the book from the shared list. Anything else clears its
			// DownloadInfo so that downLoad creates a fresh task.
			if (values[0] == 100) {
				list.remove(book);
			} else {
				book.setDownloadInfo(null);
				downLoad(book);
			}
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			Log.e(tag, s);
			// onDeleteFinish comes after both branches and also after a skipped delete.
			if (opListener != null) {
				opListener.onDeleteFinish();
			}
		}
	}

	public class MyDownloadListener extends DownloadListener {
		private Diandu book;

		public MyDownloadListener(Diandu book) {
			this.book = book;
		}

		@Override
		public void onProgress(DownloadInfo downloadInfo) {
			Log.e(tag, "onProgress");
			// The user tag is the holder set in getView; without it, progress is only logged.
			if (getUserTag() != null) {
				ViewHolder holder = (ViewHolder) getUserTag();
				holder.refreshUI(book);
			}
		}

		@Override
		public void onFinish(DownloadInfo downloadInfo) {
			Log.e(tag, "onFinish");

			// Unzipping starts only when checkZipSpace allows. The file name loses its extension,
			// so lesson.zip is passed as lesson.
			if (PathConfig.checkZipSpace(context, book.getZip_path())) {
				String zipath = book.getZip_path();
				String unzipath = DownloadManager.getInstance(context)
						.getTargetFolder();
				String zipname_kuozhan = downloadInfo.getFileName();
				String zipname = zipname_kuozhan.contains(".") ? zipname_kuozhan.substring(0,
						zipname_kuozhan.lastIndexOf(".")) : zipname_kuozhan;
				Intent intent = new Intent(context, UnZipDianuService.class);
				intent.putExtra("bookid", book.getSid());
				intent.putExtra("file_path", zipath);
				intent.putExtra("unzip_path", unzipath);
				intent.putExtra("file_name", zipname);

				// start unzipping only once per book
				if (!tempList.contains(book)) {
					tempList.add(book);
					context.startService(intent);
				}
			}
		}

		@Override
		public void onError(DownloadInfo downloadInfo, String errorMsg,
				Exception e) {
			// Errors show as a toast only when a message is given.
			if (errorMsg != null) {
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
