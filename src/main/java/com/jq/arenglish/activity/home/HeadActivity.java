/*
 * Lets the user set a profile picture and upload it. The camera path writes a photo to a
 * timestamped file, sends it to a 1:1 crop, and saves the returned 300x300 bitmap as a JPEG. The
 * gallery path takes the picked image's file path as is, without cropping. Both paths set cutPath
 * and show a circular preview, and upLoad sends cutPath through UpLoadControl, whose messages
 * reach handler; on success handler stores the returned value as the user's image, saves the user
 * and closes the screen.
 */
package com.jq.arenglish.activity.home;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.PathConfig;
import com.jq.arenglish.control.UpLoadControl;
import com.jq.arenglish.widget.GlideCircleTransform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadActivity extends TitleActivity {

    private PopupWindow popupWindow;
    private View view;
    private RelativeLayout rl_add_head;
    private ImageView imv_add, imv_add_head;
    private TextView tv_add_head;
    private Button btn_finish_up;
    /**
     * Request codes that onActivityResult switches on; each startActivityForResult call uses one
     * of them.
     */
    private final int TAKE_PICTURE = 0;//拍照
    private final int CUT_PICTURE = 1;
    private final int REQUEST_GET_PHOTO = 2;
    /**
     * Path of the full-size camera photo; it is set in takePhoto and read when the camera returns.
     */
    private String yuanPath;
    private UpLoadControl control;
    /**
     * Both folders are computed when the object is constructed, before onCreate, under
     * getGlideCache(). Camera photos go to "image/" and cropped results to "cut/".
     */
    private String parentPath = new PathConfig(this).getGlideCache() + "/image/";
    private String cut_parentPath = new PathConfig(this).getGlideCache() + "/cut/";
    /**
     * The file that upLoad sends. It is set by saveBitmap after a crop or by the gallery branch of
     * onActivityResult, and set to null when saving fails; null means nothing is ready to upload.
     */
    private String cutPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head);
        setTitle("设置头像");
        // initData builds the UpLoadControl with handler, which already exists because field
        // initializers run before onCreate.
        initData();
        initView();
        initPop();
        fitScreen();
    }

    @Override
    public void initData() {
        control = new UpLoadControl(handler, mUser.getId());
    }

    @Override
    public void initView() {
        rl_add_head = (RelativeLayout) findViewById(R.id.rl_add_head);
        imv_add = (ImageView) findViewById(R.id.imv_add);
        imv_add_head = (ImageView) findViewById(R.id.imv_add_head);
        tv_add_head = (TextView) findViewById(R.id.tv_add_head);
        btn_finish_up = (Button) findViewById(R.id.btn_finish_up);
        String head = mUser.getImage();
        // Shows the user's current image, loaded from the URL that Config.GetRelPhotoUrl returns
        // and cut to a circle, until a new one is picked.
        Glide.with(activity).load(Config.GetRelPhotoUrl(head)).transform(new GlideCircleTransform(activity)).into(imv_add_head);


    }

    private void fitScreen() {
        smg.LinearLayoutParams(rl_add_head, 0, 0, 200, 0, 0, 0);
        smg.RelativeLayoutParams(imv_add, 280, 280, 0, 0, 0, 0);
        smg.RelativeLayoutParams(imv_add_head, 263, 263, 0, 0, 0, 0);
        smg.LinearLayoutParams(tv_add_head, 0, 0, 80, 0, 0, 0);
        smg.LinearLayoutParams(btn_finish_up, 608, 77, 240, 0, 0, 0);
    }

    private void initPop() {
        view = LayoutInflater.from(this).inflate(R.layout.head_popupwindow, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Each button closes the popup after starting its action.
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images content URI; the result comes back under
                // REQUEST_GET_PHOTO.
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(openAlbumIntent, REQUEST_GET_PHOTO);
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    protected void takePhoto() {
        File file = new File(parentPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The timestamp gives each capture its own file. onActivityResult reads yuanPath back for
        // TAKE_PICTURE.
        yuanPath = parentPath + "head_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File yuanFile = new File(yuanPath);
        // The output URI comes with write permission so the camera app writes straight into
        // yuanFile. With EXTRA_OUTPUT set, the result Intent need not carry the image, so
        // TAKE_PICTURE uses yuanPath instead.
        Uri cameraUri = fileUri(yuanFile);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave cutPath as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The photo file from takePhoto goes on to cropping, and the crop's result returns
                // under CUT_PICTURE.
                case TAKE_PICTURE:
                    if (yuanPath != null) {
                        File file = new File(yuanPath);
                        if (file != null) {
                            Uri uri = fileUri(file);
                            cutPhoto(uri);
                        }
                    }
                    break;
                case CUT_PICTURE:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // Because cutPhoto sets return-data, the cropped image comes back as a
                            // Bitmap under "data".
                            Bitmap photo = extras.getParcelable("data");
                            if (photo != null) {
                                saveBitmap(photo);
                            }
                        }
                    }

                    break;

                case REQUEST_GET_PHOTO:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            Log.e("uri", uri.toString());
                            // Resolves the content URI to a file path through the DATA column and
                            // uses that image, uncropped, as cutPath.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            cutPath = cursor.getString(columnIndex);
                            cursor.close();
                            Glide.with(activity).load("file:///"+ cutPath).transform(new GlideCircleTransform(activity)).into(imv_add_head);
                        }
                    }
                    break;
            }
        }
    }

    private Uri fileUri(File file) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            //android 7 之后FileProvider
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Starts the system crop action on the given URI; read permission is granted so the crop app
     * can open a FileProvider URI.
     */
    public void cutPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX.outputY是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        // The crop result comes back as a small bitmap in the "data" extra, read under CUT_PICTURE;
        // the 300x300 size keeps it small.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CUT_PICTURE);

    }

    /**
     * Writes the cropped bitmap to a new timestamped file in the cut folder and makes it cutPath,
     * then previews it and shows the path in a toast.
     */
    private void saveBitmap(Bitmap bitmap) {
        File file = new File(cut_parentPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        cutPath = cut_parentPath + "head_cut_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File cutFile = new File(cutPath);
        try {
            cutFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(cutFile);
            // Compressed at JPEG quality 60. On IOException the stream is closed all the same,
            // and cutPath names no file, so the broken one is not uploaded.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            Glide.with(activity).load("file:///" + cutPath).transform(new GlideCircleTransform(activity)).into(imv_add_head);
            Toast.makeText(activity, cutPath, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            cutPath = null;
            e.printStackTrace();
        }

    }


    public void addHead(View view) {
        // Shows the choice popup at the bottom, anchored to the clicked view, unless it is already
        // showing.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void upLoad(View view) {
        // Needs a picked image and a network connection; if either is missing it only shows a
        // hint. Each case in handler dismisses the dialog opened here.
        if (cutPath != null) {
            if (Config.checkNet(activity)) {
                showDialog("请稍候");
                control.upload(activity, mUser, cutPath);
            } else {
                Config.tipNet(activity);
            }
        } else {
            Toast.makeText(activity, "请选择图片或拍照", Toast.LENGTH_SHORT).show();
        }
    }

    private void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj carries the new image value, which is stored in mUser and saved through
                // sp before the activity finishes.
                case Config.JSON_EXACT:
                    dismissDialog();
                    String head = msg.obj.toString();
                    if (head != null) {
                        mUser.setImage(head);
                        sp.save(mUser);
                    }
                    finish();
                    break;
                // A connection error only closes the dialog and leaves the screen open.
                case Config.CONNECT_ERROR:
                    dismissDialog();
                    break;
                case Config.JSON_ERROR:
                    dismissDialog();
                    // The error text is shown only when present and non-empty.
                    if (msg.obj != null) {
                        String tip = msg.obj.toString();
                        if (!tip.isEmpty()) {
                            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };
}
