/*
 * Lets a parent write a record with a title, body text and photos, then upload it. Photo paths
 * gather in the static photo_list, either from a picker screen started with request code 1 or from
 * the system camera with request code 0, and the grid is redrawn by building a new adapter over
 * that list. Send starts MyTask, which posts each photo through uploadFile, retries those still
 * pending once, then passes the collected photo ids and urls with the text to
 * DataSource.saveParentsRecord. sendFlag and a progress dialog block a second send, and when the
 * task ends it clears the lists and closes the screen.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.parent.R;
import com.drametro.parent.adapter.GridViewAdapter;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.BitmapUtilities;
import com.drametro.parent.utils.Commons;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MGridView;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class RecordChild extends Activity implements View.OnClickListener {

    Button btn_left;
    Button btn_right;
    ImageButton camera;
    ImageButton album;
    MGridView record_gridview;
    GridViewAdapter adapter;
    EditText title, content;
    Bitmap bitmap;
    FileOutputStream output;
    TextView txt_clear;
    TextView txt_title;
    File file;
    String filename;
    /**
     * Public and static, so every instance shares it; an uploaded entry is replaced by "" rather
     * than removed, so indexes stay aligned during a send.
     */
    public static List<String> photo_list = new ArrayList<String>();
    String Str_title, Str_content;
    /**
     * Paths that are still not uploaded after the first pass; a non-empty list triggers the retry
     * pass.
     */
    public List<String> themp_list = new ArrayList<String>();
    Context mContext = null;
    /**
     * Parameters for saveParentsRecord; most values already hold a whole "name=value&" fragment
     * rather than a bare value.
     */
    Map<String, String> map = new HashMap<String, String>();
    private LocalVariable lv = null;
    private DataSource datasource = null;
    /**
     * Filled by uploadFile on each success, in step with photoUrlList, so index i in both lists
     * belongs to the same photo.
     */
    List<String> photoIdList = new ArrayList<String>();
    List<String> photoUrlList = new ArrayList<String>();
    private AlertDialog dlgProgress = null;
    /**
     * Set to false when a send starts and never set back in this class, so the screen allows one
     * send before it closes.
     */
    private boolean sendFlag = true;
    private Commons coms = null;
    /**
     * Counts successful uploads across both passes for the closing toast.
     */
    private int ImageUpNum = 0;
    /**
     * Path of the media store entry the camera writes into; set just before the camera is launched
     * and read when its result arrives.
     */
    private static String CameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);

        setContentView(R.layout.record_child);
        datasource = new DataSource(this);
        lv = new LocalVariable(this);
        coms = new Commons(this);
        this.mContext = this;
        MyApplication.getInstance().addActivity(this);

        initCtrl();

    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化控件
     */
    private void initCtrl() {
        // The list is static, so this drops paths left over from an earlier instance of the
        // screen.
        photo_list.clear();
        btn_left = (Button) findViewById(R.id.record_back);
        btn_right = (Button) findViewById(R.id.record_send);
        camera = (ImageButton) findViewById(R.id.record_camera);
        album = (ImageButton) findViewById(R.id.record_album);
        title = (EditText) findViewById(R.id.record_title);
        txt_clear = (TextView) findViewById(R.id.record_clear);
        txt_title = (TextView) findViewById(R.id.txt_title);
        // The custom title font is skipped on any release string containing "2.1".
        if (!Build.VERSION.RELEASE.contains("2.1")){
            Typeface mFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/W5.TTF");
            txt_title.setTypeface(mFace);
        }
        content = (EditText) findViewById(R.id.record_content);
        record_gridview = (MGridView) findViewById(R.id.record_gridview);
        // 给gridview 添加长按监听器，长按可删除图片
        record_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent,
                    View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        RecordChild.this.mContext);
                builder.setMessage("确定删除此张照片么？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                photo_list.remove(position);
                                adapter = new GridViewAdapter(mContext, photo_list);
                                record_gridview.setAdapter(adapter);
                                dialog.dismiss();

                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                // Returning false leaves the long press unconsumed, so the view's own long-click
                // handling still runs.
                return false;
            }
        });
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        camera.setOnClickListener(this);
        album.setOnClickListener(this);
        txt_clear.setOnClickListener(this);

        // Identity parameters are filled here; MyTask writes them again with fresh values before
        // saving.
        map.put("uid", "uid=" + lv.getUid() + "&");
        map.put("sid", "sid=" + lv.getSid() + "&");
        map.put("cid", "cid=" + lv.getCid() + "&");
        map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the picker only the grid is refreshed from photo_list; the returned intent is not
        // read.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.i("dd", "" + photo_list.size());
            adapter = new GridViewAdapter(mContext, photo_list);
            record_gridview.setAdapter(adapter);
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK && CameraPath != null) {
            //调用摄像头后开始处理返回图片
            Log.i("onActivityResult geto photo from cam:",CameraPath);
            // The picture is loaded compressed, turned by the angle read from the file, then
            // written back over the same path as JPEG quality 70, so later uploads send the
            // upright, smaller file.
            Bitmap bm = BitmapUtilities.CompressionLoadImage(CameraPath);
            bm = BitmapUtilities.rotaingImageView(BitmapUtilities.readPictureDegree(CameraPath), bm);
            try{
                FileOutputStream out = new FileOutputStream(new File(CameraPath));
                bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
            }catch (IOException e){
                e.printStackTrace();
            }

            if (CameraPath!=null){
                photo_list.add(CameraPath);
            }
            Log.i("onActivityResult photo_list.size()", "" + photo_list.size());
            adapter = new GridViewAdapter(mContext, photo_list);
            record_gridview.setAdapter(adapter);
        }
    }

    /**
     * 按钮的事件的处理函数
     * 
     * @param v
     */
    public void onClick(View v) {

        switch (v.getId()) {
        // 返回
        case R.id.record_back:
            this.finish();
            break;
        // 把文字和选择的图片传给服务器
        case R.id.record_send:
            // locals: a send that is running reads the fields Str_title and Str_content
            String Str_title = title.getText().toString();
            String Str_content = content.getText().toString();
            // Title and content must be non-empty (spaces count as text here, unlike the clear
            // button) and no send may be running.
            if (Str_title.equals("") || Str_content.equals("") || (!sendFlag)) {
                if (!sendFlag) {
                    Toast.makeText(mContext, "请稍后再上传！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(mContext, "请确保信息完整", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // Cleared before the dialog and task start, so a second tap while uploading only
                // shows the wait message.
                sendFlag = false;
                dlgProgress = ProgressDialog.show(mContext, "请等待...", "上传中.....",
                        true);
                dlgProgress.show();
                // 在网络传输过程中，&号是为了区别不同参数而存在的
                // 对title与content进行url编码
                try {
                    Str_title = URLEncoder.encode(Str_title + "&", "utf-8");
                    Str_content = URLEncoder
                            .encode(Str_content + "&", "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // MyTask reads the title and content from the views again rather than taking these
                // values.
                new MyTask().execute((Void) null);
            }
            break;
        // 启动调用相机功能
        case R.id.record_camera:
            if (coms.existSDcard()) {
                // 由系统相机把照片保存到媒体库中新建的条目
                Intent i;
                // The timestamp is used only as the media entry title.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String filename = timeStampFormat.format(new Date());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, filename);
                // Inserting creates a media store row for the new photo; its file path is looked
                // up and kept in CameraPath, and the camera is told to write into that same row
                // through photoUri.
                Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                CameraPath = getRealPathFromURI(photoUri, getContentResolver());
                Log.i("cameraPath===========>",CameraPath);
                i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(i, 0);

            } else
                Toast.makeText(mContext, "请检查sd卡是否可用", Toast.LENGTH_LONG).show();
            break;
        // 跳转到相册了
        case R.id.record_album:
            Intent go_record_child = new Intent();
            go_record_child.setClass(RecordChild.this, PhoneAlbum.class);
            startActivityForResult(go_record_child, 1);
            break;
        // Clearing resets only the two text fields; photos in the grid are kept.
        case R.id.record_clear:
            if ((photo_list.size() == 0)
                    && (title.getText().toString().trim().equals("") && (content
                            .getText().toString().trim().equals("")))) {
                Toast.makeText(mContext, "没有内容可以清除", Toast.LENGTH_SHORT).show();
            } else {
                title.setText("");
                content.setText("");
            }
        // The clear case has no break and falls through here, which only breaks.
        default:
            break;
        }
    }

    private class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and reads the shared lists and the text fields from there.
            String result = null;
            if (photo_list != null) {
                Str_title = title.getText().toString();
                Str_content = content.getText().toString();
                try {
                    // Encoded without a trailing "&"; the content fragment gets one added when the
                    // map is built, the title fragment does not.
                    Str_title = URLEncoder.encode(Str_title, "utf-8");
                    Str_content = URLEncoder.encode(Str_content, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                int i = 0;
                StringBuffer sb = new StringBuffer();
                StringBuffer sb1 = new StringBuffer();
                int len = photo_list.size();
                // First pass: each success blanks its entry and counts it. With three photos where
                // only the second fails, the list becomes ["", path2, ""] and ImageUpNum is 2.
                for (i = 0; i < len; i++) {
                    result = uploadFile(
                            photo_list.get(i),
                            "http://www.parent-app.example/v2/api/app/sendimage/?");
                    if (result != null && result.contains("true")) {
                        photo_list.set(i, "");
                        ImageUpNum++;
                    }
                }

                // 将上传失败的图片再上传一次
                // 如果上传还是失败则不上传了
                int mLen = photo_list.size();
                // Pending paths are gathered; if any remain, every non-blank entry is posted once
                // more and blanked on success.
                for (int j = 0; j < mLen; j++) {
                    if (!photo_list.get(j).equals("")) {
                        themp_list.add(photo_list.get(j));
                    }
                }
                if (themp_list!=null&&themp_list.size() > 0) {
                    for (i = 0; i < len; i++) {
                        if (!photo_list.get(i).equals("")) {
                            result = uploadFile(
                                    photo_list.get(i),
                                    "http://www.parent-app.example/v2/api/app/sendimage/?");
                            if (result != null && result.contains("true")) {
                                photo_list.set(i, "");
                                ImageUpNum++;
                            }
                        }
                    }
                }
                // Each pending entry clears themp_list before being added, so afterwards it holds
                // at most the last path still not uploaded.
                for (int j = 0; j < mLen; j++) {
                    if (!photo_list.get(j).equals("")) {
                        if (themp_list != null) {
                            themp_list.clear();
                        }
                        themp_list.add(photo_list.get(j));
                    }
                }

                // The method name and the current identity values are written just before saving,
                // overwriting those set in initCtrl.
                map.put("method", "saveParentsRecord&");
                map.put("uid", "uid=" + lv.getUid() + "&");
                map.put("sid", "sid=" + lv.getSid() + "&");
                map.put("cid", "cid=" + lv.getCid() + "&");
                map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");

                // The fragments are joined in order; two uploads with ids a and b give
                // "photoIdList[]=a&photoIdList[]=b&", and the url list is built the same way.
                int size = photoIdList.size();
                for (i = 0; i < size; i++) {
                    sb.append(photoIdList.get(i));
                    sb1.append(photoUrlList.get(i));
                }
                String photoId = sb.toString();
                String photoUrl = sb1.toString();
                map.put("photoIdList", photoId);
                map.put("photoUrlList", photoUrl);
                map.put("title", "title=" + Str_title);
                map.put("content", "content=" + Str_content + "&");
                // The return value is not read; the task ends whether or not the save succeeded.
                datasource.saveParentsRecord(map);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread: the shared lists are emptied, the screen closes, the dialog
            // goes and the upload count is shown.
            photo_list.clear();

            themp_list.clear();

            RecordChild.this.finish();

            dlgProgress.dismiss();

            Toast.makeText(mContext, ImageUpNum + "张图片上传成功", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Posts one file as the multipart field "file" and returns the response body when the status
     * is 200, or null on another status or an IOException. A body whose "result" member is a JSON
     * string with success equal to 1 also adds that url and id fragment to photoUrlList and
     * photoIdList; MyTask separately counts any body containing "true" as success.
     */
    public String uploadFile(String photofilename, String RequestURL) {
        String result = null;
        String CHARSET = "utf-8";
        String TAG = "uploadFile";
        File file = new File(photofilename);
        int TIME_OUT = 10000;
        // A random UUID serves as the multipart boundary, so it will not appear inside the file
        // bytes.
        String BOUNDARY = UUID.randomUUID().toString();
        try {
            java.net.URL url;

            // The query is appended directly, so RequestURL must already end with "?" or "&".
            String s = RequestURL + "notdecode=" + "1" + "&" + "uid="
                    + lv.getUid() + "&" + "sid=" + lv.getSid() + "&"
                    + "hvLogin=" + lv.getHvLogin();
            Log.i("uploadFile", RequestURL);
            url = new URL(s);
            HttpURLConnection conn = (java.net.HttpURLConnection) url
                    .openConnection();
            // 10000 ms is applied to both connecting and reading.
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + BOUNDARY);

            if (file != null) {
                // 把一个文件转化为字节
                Log.i("uploadFile file大小", file.length() + "");
                DataOutputStream dos = new DataOutputStream(
                        conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                // The body is "--boundary", CRLF, the part headers, a blank line, the file bytes,
                // CRLF, then "--boundary--" CRLF to close it.
                sb.append("--"); // 必须多两道线
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + "file"
                        + "\"; filename=\"" + file.getName() + "\";content=\""
                        + file.getName() + "\"\r\n");
                sb.append("Content-Type: application/octet-stream; charset="
                        + CHARSET + "\r\n");
                sb.append("\r\n");

                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                // The file is copied in chunks of up to 1024 bytes, writing only the count read
                // each time.
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                dos.write("\r\n".getBytes());
                byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n").getBytes();// 数据结束标志
                dos.write(end_data);
                dos.flush();
                // Asking for the status sends the request and waits for the reply.
                int res = conn.getResponseCode();
                if (res == HttpURLConnection.HTTP_OK) {
                    String imgurl = "photoUrlList[]=";
                    String imgId = "photoIdList[]=";
                    InputStream input = conn.getInputStream();

                    // 以下将服务器返回的JSON封装成JSONObject
                    StringBuffer sb1 = new StringBuffer();
                    int ss;
                    while ((ss = input.read()) != -1) {
                        sb1.append((char) ss);
                    }
                    input.close();
                    result = sb1.toString();
                    Log.i("result===>>>", result);

                    try {
                        JSONObject jo = new JSONObject(result);
                        String str = jo.getString("result");
                        // The "result" member holds JSON as text, so it is parsed a second time;
                        // any parse error is printed, the lists stay unchanged and the raw body is
                        // still returned.
                        JSONObject jo1 = new JSONObject(str);
                        if (jo1.getInt("success") == 1) {
                            photoUrlList.add(imgurl + jo1.getString("url")
                                    + "&");
                            photoIdList.add(imgId + jo1.getString("id") + "&");
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    Log.e(TAG, "result : " + result);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the file path column from the first row the resolver returns for the uri; the uri must
     * point to an existing media row.
     */
    public String getRealPathFromURI(Uri contentUri,ContentResolver resolver) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = resolver.query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String str = cursor.getString(column_index);
        cursor.close();
        return str;
    }


    /**
     * Encodes the bitmap as JPEG at quality 70 and returns the bytes.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        return baos.toByteArray();
    }
}
