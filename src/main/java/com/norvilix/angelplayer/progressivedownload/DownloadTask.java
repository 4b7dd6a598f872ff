/*
 * Downloads one item over HTTP into a local file on a background thread, resuming from the bytes
 * already on disk and, in preview mode, requesting only up to a byte count derived from the full
 * length and a duration. doInBackground broadcasts a local "running" intent with code 1, then
 * downloadContent returns a numeric result code. onPostExecute maps that code to one callback and,
 * for non-preview downloads, also broadcasts it. While copying, the callback gets a start notice,
 * a single initial-buffered notice and percent updates that are forwarded only when they rise. The
 * connection, stream and file live in fields so that closeConnection can release them after
 * completion or cancellation.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class DownloadTask extends AsyncTask<DownloadableItem, Integer, Integer> {

	/**
	 * Number of stored bytes after which onDownloadIntialBuffered fires. downloadContent raises it
	 * to 4% of the full length when that is larger, so a 200 MB file gets an 8 MB threshold.
	 */
	private long BUFFER_SIZE = 1024 * 4096L;    // 4 Mbyte

	/**
	 * A full length below this (11264 KiB) sets bLocalPlay, which goes to the start, complete and
	 * already-exists callbacks; an unknown length of -1 also counts as below.
	 */
	private long LOCALPLAY_SIZE = 1024 * 11264L;  // 11Mbyte

	/**
	 * Ten seconds, used as both the connect and the read timeout; a stall past it surfaces as
	 * SocketTimeoutException, code 3005.
	 */
	private final int TIME_OUT = 1000 * 10;
	DownloadableItem mDownloadableItem;
	/**
	 * Held weakly so the task does not keep the context alive; the broadcasts and the network
	 * check are skipped once it has been collected.
	 */
	WeakReference<Context> m_Context;
	DownloadCallback m_DownloadCallback;
	boolean mbIsPreview;
	long SizeOfFullLength = 0;
	/**
	 * Set only on the code-4 path, where it carries the preview byte count to
	 * onDownloadPreviewFileExist.
	 */
	long SizeOFPreview = 0;

	int mDuration = 0;

	/**
	 * Once true, no further onDownloadIntialBuffered is sent from the copy loop and the
	 * existing-file paths skip onDownloadStart; passing true to the constructor suppresses both
	 * from the start.
	 */
	boolean mSendInitBuffer = false;

	boolean bLocalPlay = false;

	/**
	 * Kept as fields rather than locals so closeConnection can close them after downloadContent
	 * returns or is cancelled.
	 */
	HttpURLConnection urlConnection = null;
	RandomAccessFile output = null;
	InputStream inputStream = null;

	public DownloadTask(Context p_Context, DownloadCallback callback, boolean bIsPreview, int duration) {
		this.m_Context = new WeakReference<Context>(p_Context);
		this.m_DownloadCallback = callback;
		this.mbIsPreview = bIsPreview;
		this.mDuration = duration;
	}
	public DownloadTask(Context p_Context, DownloadCallback callback, boolean bIsPreview, int duration, boolean bSendInitbuffer) {
		this.m_Context = new WeakReference<Context>(p_Context);
		this.m_DownloadCallback = callback;
		this.mbIsPreview = bIsPreview;
		this.mDuration = duration;
		this.mSendInitBuffer = bSendInitbuffer;
	}

	// 다운로드 시작전에 실행.
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 0 stays the result when the copy loop ends without an exception, including when it
		// breaks on cancellation.
		mErrorCode = 0;

		// 다운 로드 퍼센트 초기화
		nOldPercent = -1;

		MyLog.e(m_Context.get(), "onPreExecute  ");
	}

	// 백그라운드 실행 (메인 스레드 X)
	@Override
	protected Integer doInBackground(DownloadableItem... items) {
		// Only the first item is downloaded; any further items are ignored.
		mDownloadableItem = items[0];

		Context context = m_Context.get();
		if (context != null) {
			Intent intent = new Intent("com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER");
			intent.putExtra("com.norvilix.angelplayer.INTENT_KEY_DOWNLOADURL", mDownloadableItem.m_strDownloadUrl);
			intent.putExtra("com.norvilix.angelplayer.INTENT_KEY_RESULTCODE", 1);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			MyLog.e(context, "doInBackground  ");
		}

		// This code reaches onPostExecute, unless the task was cancelled, in which case
		// onCancelled runs instead.
		return downloadContent(mDownloadableItem);
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean checkNetworkState(Context p_context) {
		ConnectivityManager connectivityManager =  (ConnectivityManager)p_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

		if(activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}

		return false;
	}

	int mErrorCode;


	// 에러 코드
	// 0 : 정상적 완료
	// 1 : 다운로드 실행중
	// 2 : 다운로드 취소.
	// 3 : 다운로드가 되어있음.
	// 4 : 미리보기가 다운로드 되어있음.
	// 5 : 저장 공간 부족.
	// 3000 : 기타 에러.
	// 2999 : 통신 에러 (연결되지 않음.)
	// 3001 : URL 에러
	// 3002 : File 에러 FileNotFoundException
	// 3003 : ProtocolException
	// 3004 : UnsupportedEncodingException
	// 3005 : SocketTimeoutException
	// 3006 : SocketException
	// 3007 : ClientProtocolException
	// 3008 : IOException
	private int downloadContent(DownloadableItem item) {
		MyLog.e(m_Context.get(), "downloadContent");
		URL url;

		// With no active network it fails with 2999 before any file or connection is touched. Once
		// the context is collected the network can't be checked, and the connection tells instead.
		Context context = m_Context.get();
		if(context != null && checkNetworkState(context) == false) {
		mErrorCode = 2999;
			return mErrorCode;
		}

		try {
			try {
				url = new URL(item.m_strDownloadUrl);
				MyLog.e(m_Context.get(), "Download Url / " + item.m_strDownloadUrl);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				mErrorCode = 3001;
				return mErrorCode;
			}

			// The connection is only created here; Range and other request headers must be set
			// before connect() below.
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(TIME_OUT);
			urlConnection.setReadTimeout(TIME_OUT);
			urlConnection.setRequestProperty("Connection", "close");
			// This sets a process-wide system property, so it affects every HttpURLConnection the
			// process opens afterwards, not just this one.
			System.setProperty("http.keepAlive", "false");

			// If the directories cannot be made, opening the file below throws
			// FileNotFoundException, which gives code 3002.
			File fPath = new File(item.m_strSaveDirectory);
			// Check if the same subDir exists if not create that
			if (!fPath.isDirectory())
				fPath.mkdirs();

			String strFileName = "";
			// 파일명이 없을 경우 URL로부터 파일명을 가져옴.
			// 파일명이 있을 경우 해당 파일명으로 저장.
			if (item.m_strFileName == null || item.m_strFileName.equals(""))
				strFileName = FileIOUtil.getFileName(item.m_strDownloadUrl);
			else
				strFileName = item.m_strFileName;

			File fOutputFile = new File(fPath, strFileName);

			if (!fOutputFile.exists()) {
				try {
					// A failure here is only logged; opening the RandomAccessFile in "rw" mode
					// creates the file anyway.
					fOutputFile.createNewFile();
				} catch (Exception exp) {
					MyLog.e(m_Context.get(), " createNewFile Exception / " + exp.getMessage());
				}
			}
			output = new RandomAccessFile(fOutputFile.getAbsolutePath(), "rw");

			// 파일이 이미 있을 경우 이어서 다운로드 받음.
			// The bytes already on disk become the resume offset, the Range start and the starting
			// total.
			long nOffset = output.length();

			if(mbIsPreview == true) {
				// 전체 길이는 별도 연결로 조회함.
				HttpURLConnection lengthConnection = (HttpURLConnection) url.openConnection();
				// Reading the length sends a separate request; getContentLength returns -1 when
				// the length is unknown or exceeds Integer.MAX_VALUE.
				SizeOfFullLength = lengthConnection.getContentLength();
				lengthConnection.disconnect();

				if(SizeOfFullLength < LOCALPLAY_SIZE)
					bLocalPlay = true;

				// nSize becomes the end of the requested range and the limit at which a stored
				// preview counts as complete.
				long nSize = PreviewPolicy.getPreviewDownloadBytes(SizeOfFullLength, mDuration);
				MyLog.e(m_Context.get(), "getPreviewDownloadBytes / " + nSize);

				if (fOutputFile.exists()) {
					// Enough bytes for the preview are already stored, so it returns 4 without
					// connecting.
					if(nOffset >= nSize) {
						mErrorCode = 4;
						SizeOFPreview = nSize;
						return mErrorCode;
					}

					if (nOffset == 0)
						MyLog.e(m_Context.get(), "item.m_strDownloadUrl Start Download");
					else
						MyLog.e(m_Context.get(), "item.m_strDownloadUrl Resume Download");

					if (!mSendInitBuffer)
						m_DownloadCallback.onDownloadStart(mDownloadableItem, SizeOfFullLength, bLocalPlay);
				}

				// Example: 1000 bytes on disk and nSize 5000 give "bytes=1000-5000"; HTTP range
				// ends are inclusive.
				urlConnection.setRequestProperty("Range", String.format("bytes=%s-%s", Long.toString(nOffset), Long.toString(nSize)));
			} else {	// 미리보기가 아닐경우.
				if (fOutputFile.exists()) {
					// 전체 길이는 별도 연결로 조회함.
					HttpURLConnection lengthConnection = (HttpURLConnection) url.openConnection();
					SizeOfFullLength = lengthConnection.getContentLength();
					lengthConnection.disconnect();

					if(SizeOfFullLength < LOCALPLAY_SIZE)
						bLocalPlay = true;

					// The whole resource is already on disk, giving code 3 without connecting. A length
					// of -1 (unknown, as for a chunked answer) never counts as complete.
					if (SizeOfFullLength >= 0 && nOffset >= SizeOfFullLength) {
						mErrorCode = 3;
						return mErrorCode;
					}

					if (nOffset == 0)
						MyLog.e(m_Context.get(), "item.m_strDownloadUrl Start Download");
					else
						MyLog.e(m_Context.get(), "item.m_strDownloadUrl Resume Download");
					if (!mSendInitBuffer)
						m_DownloadCallback.onDownloadStart(mDownloadableItem, SizeOfFullLength, bLocalPlay);

					urlConnection.setRequestProperty("Range", String.format("bytes=%s-%s", Long.toString(nOffset), Long.toString(SizeOfFullLength)));
				} else {
					m_DownloadCallback.onDownloadStart(mDownloadableItem, SizeOfFullLength, bLocalPlay);
				}
			}

			// All request headers, including Range, have been set by this point.
			urlConnection.connect();

			// 저장 공간이 부족하면 중단.
			if(FileIOUtil.isAvailableUseSDcard(urlConnection.getContentLength()) == false) {
				urlConnection.disconnect();
				mErrorCode = 5;
				return mErrorCode;
			}


			// DownLoad

			// A server that ignores Range answers 200 with the whole body, which then replaces the
			// file from its start.
			if (nOffset > 0 && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				nOffset = 0;
				output.setLength(0);
			}
			// Positions writes just past the stored bytes, so resumed data is appended in order.
			output.seek(nOffset);
			inputStream = urlConnection.getInputStream();

			// Counting from the offset makes percentages and the buffer threshold refer to the
			// whole file, not just this session.
			long total = nOffset;

			byte data[] = new byte[1024 * 4];
			int count;
			// Example: a full length of 100,000,000 bytes gives 4,000,000; a length of -1
			// truncates to 0.
			long nIntialBufferSize = (long) (SizeOfFullLength * 0.04);


			MyLog.e(m_Context.get(), "SizeOfFullLength / " + SizeOfFullLength + " / " + nIntialBufferSize);

			if(BUFFER_SIZE < nIntialBufferSize)
				BUFFER_SIZE = nIntialBufferSize;

			while ((count = inputStream.read(data)) > 0) {
				// BUFFER_SIZE 분량만 다 받으면 초기 버퍼링으로 시작하도록 콜백.
				if (!mSendInitBuffer && total >= BUFFER_SIZE) {
					m_DownloadCallback.onDownloadIntialBuffered(mDownloadableItem, SizeOfFullLength);
					mSendInitBuffer = true;
				}

				//Output data to file
				total += count;
				output.write(data, 0, count);

				// publishing the progress....
				setProgressPercent(SizeOfFullLength, total);
				// Cancellation is noticed only between chunks, after the current chunk has been
				// written.
				if (isCancelled()) {
					MyLog.e(m_Context.get(), "isCancelled()");
					break;
				}
			}
			MyLog.e(m_Context.get(), "DownLoad Finish()");

		} catch (FileNotFoundException e1) {
			mErrorCode = 3002;
			e1.printStackTrace();
		} catch (ProtocolException e1) {
			mErrorCode = 3003;
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			mErrorCode = 3004;
			e1.printStackTrace();
		} catch (SocketTimeoutException e1) {
			mErrorCode = 3005;
			e1.printStackTrace();
		} catch (SocketException e1) {
			mErrorCode = 3006;
			e1.printStackTrace();
		} catch (ClientProtocolException e1) {
			mErrorCode = 3007;
			e1.printStackTrace();
		} catch (IOException e1) {
			mErrorCode = 3008;
			e1.printStackTrace();
		}

		return mErrorCode;
	}

	private void closeConnection() {
		// The callers run on the main thread; above API 18 the closing moves to a separate
		// background AsyncTask, while at or below it runs inline on the caller's thread.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The stream and the file share one try block, so an IOException from the
						// stream close skips the file close, but disconnect still runs.
						if (inputStream != null)
							inputStream.close();
						if (output != null)
							output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (urlConnection != null)
						urlConnection.disconnect();
					return null;
				}
			}.execute();
		}
		else {
			try {
				if (inputStream != null)
					inputStream.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}


	// 퍼센트 세팅
	private void setProgressPercent(double max, double progress) {
		// Example: max 1000 and progress 999 give 99, because the cast truncates.
		publishProgress((int) ((progress / max) * 100));
	}

	int nOldPercent;

	// 진행률 갱신 (메인 스레드)
	// doInBackground에서 publishProgress(퍼센트)
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);

		// Many 4 KiB chunks produce the same percentage, and only values above the last one
		// forwarded reach the callback.
		if (nOldPercent < progress[0]) {
			m_DownloadCallback.onDownloadPercent(mDownloadableItem, progress[0]);
			nOldPercent = progress[0];
		}
	}


	@Override
	protected void onCancelled() {
		// Resources are released first; the cancel broadcast with code 2 is sent only when
		// doInBackground had already stored the item.
		closeConnection();
		super.onCancelled();

		Context context = m_Context.get();
		if (context != null) {
			if(mDownloadableItem != null) {
				Intent intent = new Intent("com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER");
				intent.putExtra("com.norvilix.angelplayer.INTENT_KEY_DOWNLOADURL", mDownloadableItem.m_strDownloadUrl);
				intent.putExtra("com.norvilix.angelplayer.INTENT_KEY_RESULTCODE", 2); // Cancel
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
	}

	// 백그라운드 작업 이후에 실행됨.
	// doInBackground에서 사용한 return값(result)을 전달받음.

	@Override
	protected void onPostExecute(Integer result) {
		// Resources are released before any callback runs.
		closeConnection();
		nOldPercent = -1;

		Context context = m_Context.get();
		if (context != null) {
			// Preview downloads send no result broadcast; they report only through the callback.
			if(mbIsPreview == false) {
				Intent intent = new Intent("com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER");
				intent.putExtra("com.norvilix.angelplayer.INTENT_KEY_DOWNLOADURL", mDownloadableItem.m_strDownloadUrl);
				intent.putExtra("com.norvilix.angelplayer.INTENT_KEY_RESULTCODE", result);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			if (result == 0) {
				// A file that finished below BUFFER_SIZE never triggered the loop's notice, so it
				// is sent here before completion.
				if(!mSendInitBuffer)
					m_DownloadCallback.onDownloadIntialBuffered(mDownloadableItem, SizeOfFullLength);

				m_DownloadCallback.onDownloadComplete(mDownloadableItem, mbIsPreview, SizeOfFullLength, bLocalPlay);

			} else if (result == 3) {
				m_DownloadCallback.onDownloadAlreadyExist(mDownloadableItem, SizeOfFullLength, bLocalPlay);
			}else if (result == 4) {
				m_DownloadCallback.onDownloadPreviewFileExist(mDownloadableItem, SizeOfFullLength, SizeOFPreview);
			} else if (result == 3000 || result == 2999) {
				m_DownloadCallback.onDownloadNetworkError(mDownloadableItem, result);
			} else if (result == 5) {
				// notEnoughtMemory
				m_DownloadCallback.onDownloadNotEnoughMemory(mDownloadableItem);
			} else if (result == 3002) {	// Storage R / W error
				m_DownloadCallback.onDownloadNetworkError(mDownloadableItem, result);
			} else if (result == 2) { // User Canceled
				m_DownloadCallback.onDownloadUserCancel(mDownloadableItem);
			} else {
				// Codes such as 1 and 3003–3008 end up here alongside the network errors.
				m_DownloadCallback.onDownloadNetworkError(mDownloadableItem, result);
			}
		}

		super.onPostExecute(result);
	}

}
