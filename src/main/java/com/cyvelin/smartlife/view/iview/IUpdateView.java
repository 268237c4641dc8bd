package com.cyvelin.smartlife.view.iview;

/**
 * View contract for the app update screen (version check and download progress).
 */
public interface IUpdateView {
	void bindData(float version, String size, String publishTime, String log, Boolean isUpdate);
	void changeProgressBar(int progress, String text);
	void setProgressBarVisibility(int visibility);
	void setTextUpdate(int visibility);
}
