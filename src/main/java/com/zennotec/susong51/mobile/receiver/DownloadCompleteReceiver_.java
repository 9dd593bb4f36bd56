package com.zennotec.susong51.mobile.receiver;

import android.content.Context;
import android.content.Intent;

import com.zennotec.susong51.mobile.utils.DownloadHelper_;

public final class DownloadCompleteReceiver_
    extends DownloadCompleteReceiver
{


    private void init_(Context context) {
        // A new DownloadHelper_ is bound to each broadcast's context before the receiver runs.
        downloadHelper = DownloadHelper_.getInstance_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

}
