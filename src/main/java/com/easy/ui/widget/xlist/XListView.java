/*
 * A plain ListView plus one flag, pullRefreshEnabled, which starts true and is set through
 * setPullRefreshEnable.
 */
package com.easy.ui.widget.xlist;

import android.content.Context;
import android.widget.ListView;

/**
 * A list whose pull-to-refresh DownloadReceiver turns off while an app downloads.
 */
public class XListView extends ListView {

	private boolean pullRefreshEnabled = true;

	public XListView(Context context) {
		super(context);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
	}
}
