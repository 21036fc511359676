/*
 * Shows one picture filling the window, taken from the "bigImageUrl" intent extra, with a
 * placeholder drawable until it loads. A background thread adds size parameters to the URL, then
 * reads the image through Files when Files.compare accepts the URL, or else downloads it with Net
 * and saves it. It decodes the bytes through BitmapUtilities and posts message 1 on success or 2
 * on failure to mHandler. mHandler, created on the main thread, swaps in the bitmap or a failure
 * drawable and closes the progress dialog.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.drametro.parent.R;
import com.drametro.parent.utils.BitmapUtilities;
import com.drametro.parent.utils.DensityUtil;
import com.drametro.parent.utils.Files;
import com.drametro.parent.utils.MyApplication;
import com.drametro.parent.utils.Net;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class BigImage extends Activity
{
    ImageView imageView;
    String bigImageUrl;
    /**
     * The dialog can be cancelled; mHandler closes it on success, and the worker thread closes it
     * itself before posting a failure.
     */
    private ProgressDialog m_ProgressDialog = null;
    /**
     * Decoded image, written by the worker before message 1 is sent and read by mHandler.
     */
    Bitmap bitmap;
    Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.getInstance().addActivity(this);// 通过这行来添加到队列里面
        // The application context is used for the size conversion on the worker thread, while the
        // dialog is shown on the activity.
        mContext = getApplicationContext();
        imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        bigImageUrl = getIntent().getStringExtra("bigImageUrl");
        m_ProgressDialog = ProgressDialog.show(this, "请稍后", "图片加载中...", true, true);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.dafult));
        // 获取网络上的图片
        new Thread()
        {
            @Override
            public void run()
            {
                Looper.prepare();
                try
                {
                    // The requested size is twice the pixel values of 324 by 216 dip; if dip2px
                    // gives 648 and 432, the URL gains &w=1296&h=864.
                    int WIDTH = DensityUtil.dip2px(mContext, 324f);
                    int HEIGHT = DensityUtil.dip2px(mContext, 216f);
                    bigImageUrl = bigImageUrl + "&w=" + (WIDTH * 2) + "&h=" + (HEIGHT * 2);
                    Log.i("bigimageUrl", bigImageUrl);
                    byte[] data = null;
                    // The full URL, size parameters included, is what Files is given for both the
                    // lookup and the save.
                    if (Files.compare(bigImageUrl))
                    {
                        data = Files.readImage(bigImageUrl);
                    }
                    else
                    {
                        Net net = new Net();
                        data = net.downloadResource(BigImage.this, bigImageUrl);
                        // Net answers a failed request with an empty array: not kept, shown as failed
                        if (data.length > 0) Files.saveImage(bigImageUrl, data); else data = null;
                    }
                    if (data != null)
                    {
                        // bitmap may still be null after decoding; message 1 then only closes the
                        // dialog.
                        bitmap = BitmapUtilities.CompressionLoadImageForByte(data);
                        mHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        // The dialog is closed here on failure, so message 2 only changes the
                        // image.
                        m_ProgressDialog.dismiss();
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                    m_ProgressDialog.dismiss();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }.start();
        // The content view is set after the thread starts, but handler messages run on the main
        // thread only after onCreate returns, so imageView is already shown when they arrive.
        setContentView(imageView);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The Handler is made while the activity is constructed on the main thread, so its messages
     * run there and may touch views.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    if (bitmap != null)
                    {
                        imageView.setImageBitmap(bitmap);
                        m_ProgressDialog.dismiss();
                    }
                    else
                    {
                        m_ProgressDialog.dismiss();
                    }
                    break;
                case 2: // 显示加载失败的图片
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.photo_fail));
                    break;
            }

        }
    };

    private Bitmap zoomBitmapByWidth(Bitmap bitmapOrg, int newWidth)
    {
        // 默认使用屏幕宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels; // 获取屏幕的宽度
        int h = w; // 设置高度
        // 获取这个图片的宽和高
        if (bitmapOrg != null)
        {
            w = bitmapOrg.getWidth();
            h = bitmapOrg.getHeight();
        }

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / w;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmapOrg, 0, 0, w, h, matrix, true);

        return newbm;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        System.gc();
    }

    protected void distoryBitmap()
    {
        System.out.println("BigImg回收BatMap");
        // The bitmap is recycled at most once; after recycling it can no longer be drawn.
        if (bitmap != null)
        {
            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }
    }
}
