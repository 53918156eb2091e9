/*
 * Reads each path from a list on a background thread and passes each file's bytes to the UI
 * thread, where the LineView adds them as points and redraws. It pauses one second between files
 * and checks for cancellation before each read.
 */
package com.drarebex.babygrow.zoomview;

import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CollectTask extends AsyncTask<List<String>, byte[], Void> {

    private LineView lineView;

    /**
     * 将文件读取操作整合到异步任务中
     */
    public CollectTask(LineView lineView) {
        this.lineView = lineView;
    }

    /** UI */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /** background thread */
    @Override
    protected Void doInBackground(List<String>... lists) {
        // Only the first list given to execute is read.
        for (String s : lists[0]) {
            if (isCancelled()) {
                return null;
            }
            publishProgress(lineView.readFromPath(s));

            try {
                // An interrupt during the pause is printed and the loop goes on.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** UI */
    @Override
    protected void onProgressUpdate(byte[]... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread, so the view can be changed here.
        lineView.addPoints(values[0]);
        lineView.invalidate();
    }

    /** UI */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        System.out.println("draw ok!");
    }

    /** 通常通过在doInBackground中查询是否已被取消，判断是否需要取消 */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
