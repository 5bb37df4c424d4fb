/*
 * Lets the user attach three groups of photos to a business record and then either save the record
 * locally or send it to the server. The three groups are one storefront image, a set of detail
 * images and a set of qualification images. Each group has a camera button and an album button;
 * the click handler checks that group's size and starts an external activity with a request code
 * for that group. onActivityResult maps the code back to the matching refresh method, which
 * compresses the picked file and redraws that group's grid. The static entity must be filled
 * before this screen is used, since the submit button reads it and writes to it.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.welsatix.common.SingleResultCallBack;
import com.welsatix.constdata.C;
import com.welsatix.constdata.CacheM;
import com.welsatix.custom.view.MyCamreaGridView;
import com.welsatix.table.NetSignBusinessInfomation;
import com.welsatix.table.NetSignCertificateImageInfo;
import com.welsatix.table.NetSignImageInfo;
import com.welsatix.tools.ConnectManager;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 网签上传图片页面
 */
public class NetSignUploadImagesActivity extends NetSignBaseActivity {
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy, so it is null
     * whenever no instance is alive.
     */
    public static NetSignUploadImagesActivity instance = null;
    /**
     * Business record being built. Submit reads its username and fills in the logo, step and
     * upload flag, so it must be assigned before the submit button is pressed, or entity.username
     * throws.
     */
    public static NetSignBusinessInfomation entity = null;
    /**
     * Request codes come in camera/album pairs, one pair per photo group. All six values differ,
     * so onActivityResult can tell which group and which source a result belongs to.
     */
    public static final int REQUEST_HOME_CAMERA = 0X00AB;
    public static final int REQUEST_HOME_ALBUM = 0X00AC;
    public static final int REQUEST_DETAIL_CAMERA = 0X00AD;
    public static final int REQUEST_DETAIL_ALBUM = 0X00AE;
    public static final int REQUEST_CERTIFICATE_CAMERA = 0X00AF;
    public static final int REQUEST_CERTIFICATE_ALBUM = 0X00B0;
    private TextView collect_business_info_add_cache = null;
    private TextView collect_business_info_image_take_a_picture_home = null;
    private TextView collect_business_info_image_select_from_photo_home = null;
    private TextView collect_business_info_image_take_a_picture = null;
    private TextView collect_business_info_image_select_from_photo = null;
    /**
     * Absolute path of the last camera target file, or of the last album pick once its result
     * arrives. opentCamera and onActivityResult share it, and it is written to the saved state so
     * it survives if the screen is rebuilt while the camera app is in front.
     */
    public String cameraImagePath = "";
    private LinearLayout detail_photo_list_home = null;
    private MyCamreaGridView upload_image_girdview_home = null;
    private LinearLayout detail_photo_list_home_hor;
    private LinearLayout detail_photo_list = null;
    private MyCamreaGridView upload_image_girdview = null;
    /**
     * Three path lists, one per group, holding the compressed image paths. Each list is paired
     * with one grid and one container whose visibility follows whether the list is empty.
     */
    private ArrayList<String> uploadImages_home = new ArrayList<>();
    private ArrayList<String> uploadImages_album = new ArrayList<>();
    private ArrayList<String> uploadImages_certificate = new ArrayList<>();
    private TextView collect_business_info_image_take_a_picture_certificate = null;
    private TextView collect_business_info_image_select_from_photo_certificate = null;
    private LinearLayout detail_photo_list_certificate = null;
    private MyCamreaGridView upload_image_girdview_certificate = null;
    private LinearLayout detail_photo_list_certificate_hor;
    private LinearLayout detail_photo_list_hor;
    private Button net_sign_upload_images_btn = null;
    /**
     * Set by the cache checkbox. On submit, true stores the record in the local database and false
     * sends it to the server.
     */
    private boolean isAddCache = false;

    /**
     * DAOs for the two image tables. When the record is cached locally, each image row is linked
     * to its business record by putting the record's id in cid.
     */
    private Dao<NetSignImageInfo, Integer> imageInfoDao = null;
    private Dao<NetSignCertificateImageInfo, Integer> NetSignCertificateImageInfoDao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.net_sign_upload_images_view);
        super.onCreate(savedInstanceState);
        imageInfoDao = ormOpearationDao.getDao(NetSignImageInfo.class);
        NetSignCertificateImageInfoDao = ormOpearationDao.getDao(NetSignCertificateImageInfo.class);
        instance = this;
        // Restores the pending camera path if the activity was recreated, so a later camera result
        // still finds its file.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath", "");
        }
        initWidget();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    /**
     * 初始化
     */
    private void initWidget() {
        initBack();
        backLayout.setVisibility(View.INVISIBLE);
        titleView.setText("上传图片");
        collect_business_info_add_cache = (TextView) findViewById(R.id.collect_business_info_add_cache);
        collect_business_info_image_take_a_picture_home = (TextView) findViewById(R.id.collect_business_info_image_take_a_picture_home);
        collect_business_info_image_select_from_photo_home = (TextView) findViewById(R.id.collect_business_info_image_select_from_photo_home);
        collect_business_info_image_take_a_picture = (TextView) findViewById(R.id.collect_business_info_image_take_a_picture);
        collect_business_info_image_select_from_photo = (TextView) findViewById(R.id.collect_business_info_image_select_from_photo);
        collect_business_info_image_take_a_picture_certificate = (TextView) findViewById(R.id.collect_business_info_image_take_a_picture_certificate);
        collect_business_info_image_select_from_photo_certificate = (TextView) findViewById(R.id.collect_business_info_image_select_from_photo_certificate);
        detail_photo_list_home = (LinearLayout) findViewById(R.id.detail_photo_list_home);
        detail_photo_list_home_hor = (LinearLayout) findViewById(R.id.detail_photo_list_home_hor);
        // The three grids are created in code rather than taken from the layout, then inserted
        // into their horizontal holders further down.
        upload_image_girdview_home = new MyCamreaGridView(mActivity);
        detail_photo_list_certificate = (LinearLayout) findViewById(R.id.detail_photo_list_certificate);
        detail_photo_list_certificate_hor = (LinearLayout) findViewById(R.id.detail_photo_list_certificate_hor);
        upload_image_girdview_certificate = new MyCamreaGridView(mActivity);
        detail_photo_list = (LinearLayout) findViewById(R.id.detail_photo_list);
        detail_photo_list_hor = (LinearLayout) findViewById(R.id.detail_photo_list_hor);
        upload_image_girdview = new MyCamreaGridView(mActivity);
        net_sign_upload_images_btn = (Button) findViewById(R.id.net_sign_upload_images_btn);
        net_sign_upload_images_btn.setOnClickListener(onClickListener);
        collect_business_info_add_cache.setOnClickListener(onClickListener);
        collect_business_info_image_take_a_picture_home.setOnClickListener(onClickListener);
        collect_business_info_image_select_from_photo_home.setOnClickListener(onClickListener);
        collect_business_info_image_take_a_picture_certificate.setOnClickListener(onClickListener);
        collect_business_info_image_select_from_photo_certificate.setOnClickListener(onClickListener);
        collect_business_info_image_take_a_picture.setOnClickListener(onClickListener);
        collect_business_info_image_select_from_photo.setOnClickListener(onClickListener);
        upload_image_girdview.setDeleteImagePathListener(deleteImagePathListener);
        upload_image_girdview_home.setDeleteImagePathListener(deleteImagePathListenerHome);
        upload_image_girdview_certificate.setDeleteImagePathListener(deleteImagePathListenerCertificate);
        // The album buttons show a limit hint: one image for the storefront group and six for the
        // other two. The click handler enforces the actual limits.
        String images_six = resources.getString(R.string.collect_business_info_image_select_from_photo) + BaseUtils.getColorHtmlText("(限6张)", "#666666");
        String images_one = resources.getString(R.string.collect_business_info_image_select_from_photo) + BaseUtils.getColorHtmlText("(限1张)", "#666666");
        collect_business_info_image_select_from_photo_home.setText(Html.fromHtml(images_one));
        collect_business_info_image_select_from_photo.setText(Html.fromHtml(images_six));
        collect_business_info_image_select_from_photo_certificate.setText(Html.fromHtml(images_six));
        // Adds each grid only when its holder has no children, so the same grid is not attached
        // twice to one holder.
        if (detail_photo_list_home_hor.getChildCount() <= 0) {
            detail_photo_list_home_hor.addView(upload_image_girdview_home);
        }
        if (detail_photo_list_certificate_hor.getChildCount() <= 0) {
            detail_photo_list_certificate_hor.addView(upload_image_girdview_certificate);
        }
        if (detail_photo_list_hor.getChildCount() <= 0) {
            detail_photo_list_hor.addView(upload_image_girdview);
        }
        // Starts the detail list empty; the clear runs only if the list already holds paths.
        if (null != uploadImages_album && uploadImages_album.size() > 0) {
            uploadImages_album.clear();
        }
    }

    /**
     * 拍照
     *
     * @param requestCode
     */
    public void opentCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//跳转到拍照界面
        // The file name is made unique by the current time in milliseconds. The path is stored
        // before launching, so the camera result handler knows which file the camera wrote to.
        File file = new File(IMAGE_PATH, "mxsj_" + System.currentTimeMillis() + ".jpg");
        Uri mOutPutFileUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
        cameraImagePath = file.getAbsolutePath();
        startActivityForResult(intent, requestCode);
    }

    /**
     * 选择系统图库图片
     *
     * @param requestCode
     */
    public void selectImagesFromAlbum(int requestCode) {
        // Asks any openable image source for one file. The result comes back to onActivityResult
        // with the given request code and the picked content URI in data.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");//文件类型
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 更新门头图照片列表
     *
     * @param path
     * @param isdelete
     */
    public void refreshUploadImageListHome(String path, boolean isdelete) {
        // On add, the list stores the path returned by CacheM.getCompressImagePath rather than the
        // raw path. On delete, the path handed back by the grid is removed by equality, so it must
        // be the stored one. The grid is then rebound, and the container is hidden once the list
        // is empty; for example, deleting the only storefront image leaves size 0 and hides it.
        if (null != uploadImages_home) {
            if (isdelete) {
                uploadImages_home.remove(path);//删除图片
            } else {//压缩图片
                uploadImages_home.add(CacheM.getCompressImagePath(mActivity, path));
            }
            upload_image_girdview_home.setAdapter(uploadImages_home, true);
            if (uploadImages_home.size() > 0) {
                detail_photo_list_home.setVisibility(View.VISIBLE);
            } else {
                detail_photo_list_home.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新资质照片列表
     *
     * @param path
     * @param isdelete
     */
    public void refreshCertificateUploadImageList(String path, boolean isdelete) {
        // Same add, remove and rebind flow as the storefront list, applied to qualification
        // photos. There is no size check here; the click handler limits additions before the
        // picker opens.
        if (null != uploadImages_certificate) {
            if (isdelete) {
                uploadImages_certificate.remove(path);//删除图片
            } else {//压缩图片
                uploadImages_certificate.add(CacheM.getCompressImagePath(mActivity, path));
            }
            upload_image_girdview_certificate.setAdapter(uploadImages_certificate, true);
            if (uploadImages_certificate.size() > 0) {
                detail_photo_list_certificate.setVisibility(View.VISIBLE);
            } else {
                detail_photo_list_certificate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新相册照片列表
     *
     * @param path
     * @param isdelete
     */
    public void refreshUploadImageList(String path, boolean isdelete) {
        // Same flow for detail photos, tied to the detail grid and the detail_photo_list
        // container.
        if (null != uploadImages_album) {
            if (isdelete) {
                uploadImages_album.remove(path);//删除图片
            } else {//压缩图片
                uploadImages_album.add(CacheM.getCompressImagePath(mActivity, path));
            }
            upload_image_girdview.setAdapter(uploadImages_album, true);
            if (uploadImages_album.size() > 0) {
                detail_photo_list.setVisibility(View.VISIBLE);
            } else {
                detail_photo_list.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("resultCode--------requestCode", resultCode + "---------" + requestCode);
        // Camera results: the photo was written to cameraImagePath in opentCamera, so only the
        // request code decides which list gets it. A cancelled capture returns a code other than
        // RESULT_OK and adds nothing.
        if (resultCode == RESULT_OK) {
            // Any exception from compression or the list refresh is caught and printed, so one bad
            // image does not end the result handling.
            try {
                if (requestCode == REQUEST_DETAIL_CAMERA) {
                    refreshUploadImageList(cameraImagePath, false);
                }
                if (requestCode == REQUEST_HOME_CAMERA) {
                    refreshUploadImageListHome(cameraImagePath, false);
                }
                if (requestCode == REQUEST_CERTIFICATE_CAMERA) {
                    refreshCertificateUploadImageList(cameraImagePath, false);
                }
                LG.e(getClass(), "拍照图片路径---->" + cameraImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /** 从相册读取图片路径 */
        if ((requestCode == REQUEST_DETAIL_ALBUM || requestCode == REQUEST_HOME_ALBUM || requestCode == REQUEST_CERTIFICATE_ALBUM) && resultCode == RESULT_OK) {
            // data is null if the picker returned no intent. The resulting NullPointerException,
            // like one from a null cursor, is caught by the outer catch.
            Uri uri = data.getData();
            try {
                String proj[] = {MediaStore.Images.Media.DATA};
                // Resolves the content URI to a file path through the DATA column. If the provider
                // has no such column, getColumnIndexOrThrow throws IllegalArgumentException, which
                // is also caught by the outer catch.
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // If the cursor has no rows, the getString call below throws
                // CursorIndexOutOfBoundsException, which the inner catch handles.
                cursor.moveToFirst();
                try {
                    cameraImagePath = cursor.getString(column_index);
                    // An empty path adds nothing to any list and takes the else branch with the
                    // hint to pick from the phone's gallery.
                    if (BaseUtils.IsNotEmpty(cameraImagePath)) {
                        if (requestCode == REQUEST_DETAIL_ALBUM) {
                            refreshUploadImageList(cameraImagePath, false);
                        }
                        if (requestCode == REQUEST_HOME_ALBUM) {
                            refreshUploadImageListHome(cameraImagePath, false);
                        }
                        if (requestCode == REQUEST_CERTIFICATE_ALBUM) {
                            refreshCertificateUploadImageList(cameraImagePath, false);
                        }
                    } else {
                        C.showToast(mActivity, "该图片无法正确获取,请到手机相册里面选择图片!");
                    }
                    LG.e(getClass(), "相册图片路径---->" + cameraImagePath);
                } catch (CursorIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } catch (NullPointerException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Request code 1 is not one of the six codes this screen starts. When it arrives with
        // data, the bitmap under the "data" extra is put into a result intent that is set with
        // code 20.
        if (requestCode == 1 && data != null) {
            try {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Intent intent = new Intent();
                intent.putExtra("imageBitmap", bitmap);
                setResult(20, intent);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it stops pointing at a destroyed screen.
        instance = null;
    }

    /**
     * 资质照片删除图片监听
     */
    MyCamreaGridView.DeleteImagePathListener deleteImagePathListenerCertificate = new MyCamreaGridView.DeleteImagePathListener() {
        @Override
        public void deletePath(String path) {
            refreshCertificateUploadImageList(path, true);
        }
    };
    /**
     * 门头照片删除图片监听
     */
    MyCamreaGridView.DeleteImagePathListener deleteImagePathListenerHome = new MyCamreaGridView.DeleteImagePathListener() {
        @Override
        public void deletePath(String path) {
            refreshUploadImageListHome(path, true);
        }
    };
    /**
     * 相册照片删除图片监听
     */
    MyCamreaGridView.DeleteImagePathListener deleteImagePathListener = new MyCamreaGridView.DeleteImagePathListener() {
        @Override
        public void deletePath(String path) {
            refreshUploadImageList(path, true);
        }
    };

    /**
     * One listener serves all eight clickable views and dispatches on view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.collect_business_info_image_take_a_picture_home:
                    // The storefront group allows one image. Both of its buttons open a picker
                    // only while the list is empty, so a second pick is refused with a message.
                    if (null != uploadImages_home && uploadImages_home.size() < 1) {
                        opentCamera(REQUEST_HOME_CAMERA);
                    } else {
                        C.showToast(mActivity, "最多只能上传1张门头图片!");
                    }
                    break;
                case R.id.collect_business_info_image_select_from_photo_home:
                    if (null != uploadImages_home && uploadImages_home.size() < 1) {
                        selectImagesFromAlbum(REQUEST_HOME_ALBUM);
                    } else {
                        C.showToast(mActivity, "最多只能上传1张门头图片!");
                    }
                    break;
                case R.id.collect_business_info_image_take_a_picture:
                    // The detail and qualification groups compare their size with
                    // C.MAX_NET_SIGN_UPLOAD_IMAGE. For example, if that value were 6 and 6 paths
                    // were stored, 6 < 6 is false and the else branch runs.
                    if (null != uploadImages_album && uploadImages_album.size() < C.MAX_NET_SIGN_UPLOAD_IMAGE) {
                        opentCamera(REQUEST_DETAIL_CAMERA);
                    } else {
                        C.showToast(mActivity, "最多只能上传" + C.MAX_NET_SIGN_UPLOAD_IMAGE + "张图片!");
                    }
                    break;
                case R.id.collect_business_info_image_select_from_photo:
                    if (null != uploadImages_album && uploadImages_album.size() < C.MAX_NET_SIGN_UPLOAD_IMAGE) {
                        selectImagesFromAlbum(REQUEST_DETAIL_ALBUM);
                    } else {
                        C.showToast(mActivity, "最多只能上传" + C.MAX_NET_SIGN_UPLOAD_IMAGE + "张图片!");
                    }
                    break;
                case R.id.collect_business_info_image_take_a_picture_certificate:
                    if (null != uploadImages_certificate && uploadImages_certificate.size() < C.MAX_NET_SIGN_UPLOAD_IMAGE) {
                        opentCamera(REQUEST_CERTIFICATE_CAMERA);
                    } else {
                        C.showToast(mActivity, "最多只能上传" + C.MAX_NET_SIGN_UPLOAD_IMAGE + "张图片!");
                    }
                    break;
                case R.id.collect_business_info_image_select_from_photo_certificate:
                    if (null != uploadImages_certificate && uploadImages_certificate.size() < C.MAX_NET_SIGN_UPLOAD_IMAGE) {
                        selectImagesFromAlbum(REQUEST_CERTIFICATE_ALBUM);
                    } else {
                        C.showToast(mActivity, "最多只能上传" + C.MAX_NET_SIGN_UPLOAD_IMAGE + "张图片!");
                    }
                    break;
                case R.id.collect_business_info_add_cache:
                    // Flips the flag and swaps the left drawable between the checked and unchecked
                    // images, so the view shows the current state.
                    if (isAddCache) {
                        isAddCache = false;
                        collect_business_info_add_cache.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.uncheck_button), null, null, null);
                    } else {
                        isAddCache = true;
                        collect_business_info_add_cache.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.checked_button), null, null, null);
                    }
                    break;
                case R.id.net_sign_upload_images_btn:
                    // Reads the static entity before any check, so a null entity throws here.
                    String account = entity.username;
                    // Checks run in order: exactly one storefront image; at least one detail image
                    // when C.MAX_UPLOAD_IMAGE is above zero; at least one qualification image. The
                    // first check that fails shows its message and nothing is saved or sent.
                    if (null != uploadImages_home && uploadImages_home.size() == 1) {
                        if (C.MAX_UPLOAD_IMAGE > 0 && (null == uploadImages_album || uploadImages_album.size() < 1)) {
                            C.showToast(mActivity, "请上传更多的相册图片!");
                        } else if (null == uploadImages_certificate || uploadImages_certificate.size() < 1) {
                            C.showToast(mActivity, "请上传资质图片!");
                        } else {
                            // These fields are set before either branch. The logo takes the single
                            // storefront path, the step resets to 0 and isUpload starts false.
                            entity.account = account;
                            entity.logo = uploadImages_home.get(0);
                            entity.currentDoingStep = 0;
                            entity.isUpload = false;
                            if (isAddCache) {
                                try {
                                    // Looks for earlier records with the same account and the same
                                    // recommending username that have not been uploaded yet.
                                    List<NetSignBusinessInfomation> list = netSignBusinessInfodao.queryBuilder().where().eq("account", account).and().eq("isUpload", false).and().eq("recommendedUserName", applicationMinXin.userInfo.username).query();
                                    ArrayList<NetSignBusinessInfomation> deleteList = new ArrayList<>();
                                    // Records with currentDoingStep above 0 are dropped from the
                                    // matches, so only step-0 records count as duplicates. For
                                    // example, two matches at steps 0 and 2 leave one and the new
                                    // record is refused, while a single match at step 3 leaves
                                    // none and the record is saved.
                                    if (null != list && list.size() > 0) {
                                        // This loop variable shadows the static entity, so the
                                        // entity saved after the loop is still the static one.
                                        for (NetSignBusinessInfomation entity : list) {
                                            if (entity.currentDoingStep > 0) {
                                                deleteList.add(entity);
                                            }
                                        }
                                        list.removeAll(deleteList);
                                    }
                                    if (null == list || list.size() <= 0) {
                                        // Saves the record first, then reads its id through
                                        // queryForSameId so each image row can carry it in cid.
                                        // The image rows must follow the save because they point
                                        // at the stored record.
                                        netSignBusinessInfodao.createOrUpdate(entity);
                                        int entityId = netSignBusinessInfodao.queryForSameId(entity).id;
                                        for (String path : uploadImages_album) {
                                            NetSignImageInfo imageInfo = new NetSignImageInfo();
                                            imageInfo.img = path;
                                            imageInfo.cid = entityId;
                                            imageInfoDao.create(imageInfo);
                                        }
                                        for (String path : uploadImages_certificate) {
                                            NetSignCertificateImageInfo certificateImageInfo = new NetSignCertificateImageInfo();
                                            certificateImageInfo.img = path;
                                            certificateImageInfo.cid = entityId;
                                            NetSignCertificateImageInfoDao.create(certificateImageInfo);
                                        }
                                        C.showToast(mActivity, "商家信息加入缓存成功!");
                                    } else {
                                        C.showToast(mActivity, "该条商家信息已经存在,请勿重复添加!");
                                    }
                                    // Closes the screen in both the saved case and the duplicate
                                    // case. A SQLException skips finish and leaves the screen
                                    // open.
                                    finish();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Upload branch: the image rows are attached to the entity in
                                // memory, without cid, replacing any earlier lists, and are sent
                                // along with the record.
                                entity.imageInfos = new ArrayList<>();
                                for (String path : uploadImages_album) {
                                    NetSignImageInfo imageInfo = new NetSignImageInfo();
                                    imageInfo.img = path;
                                    entity.imageInfos.add(imageInfo);
                                }
                                entity.imageInfosCertificate = new ArrayList<>();
                                for (String path : uploadImages_certificate) {
                                    NetSignCertificateImageInfo certificateInfo = new NetSignCertificateImageInfo();
                                    certificateInfo.img = path;
                                    entity.imageInfosCertificate.add(certificateInfo);
                                }
                                // Shows a blocking loading dialog. It is closed in both the
                                // success callback and the failure callback.
                                showLockLoadingDialog("正在添加商家信息，请稍等...", 30);
                                SingleResultCallBack singleResultCallBack = new SingleResultCallBack(mActivity, "添加商家信息", true, "msg");
                                singleResultCallBack.setSuccessAjax(new SingleResultCallBack.SuccessAjax() {
                                    @Override
                                    public void excuteSuccess() {
                                        closeLoadingDialog();
                                        entity.currentDoingStep = 0;
                                        entity.isUpload = true;
                                        try {
                                            netSignBusinessInfodao.update(entity);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                singleResultCallBack.setFailedAjax(new SingleResultCallBack.FailedAjax() {
                                    @Override
                                    public void excuteFailed() {
                                        closeLoadingDialog();
                                    }
                                });
                                // The verify code is the user's uid and username joined by '#',
                                // passed through C.getDesStr with C.DES_KEY, and sent together
                                // with the record.
                                String verify_code = C.getDesStr(applicationMinXin.userInfo.uid + "#" + applicationMinXin.userInfo.username, C.DES_KEY);
                                ConnectManager.getInstance().uploadNetSignImages(entity, verify_code, singleResultCallBack);
                            }
                        }
                    } else {
                        C.showToast(mActivity, "请选择上传的商家的门头图!");
                    }
                // The submit case has no break, so it falls into default, which only breaks.
                default:
                    break;
            }
        }
    };
}
