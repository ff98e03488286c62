/*
 * Binds one personnel list row: initItemView caches its child views by id, and bindItemView loads
 * the face photo and then writes the fingerprint count, face count, name and pin from a
 * PersonBean. With a context, the photo goes through Glide with a circle crop and a per-bind cache
 * signature. It falls back to a gender-based default avatar from EntityUtils when the path is
 * empty or names a missing or zero-length file. Without a context, the file is decoded straight
 * into the view. The public view fields are left for outside code to wire the swipe, edit, delete
 * and selection controls.
 */
package com.quanetia.android.module.personnel.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.gui.glide.GlideApp;
import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.model.PersonBean;

import java.io.File;
import java.util.UUID;

public class PersonViewHolder extends BaseViewHolder<PersonBean> {

    public boolean mConfirmDeletion = false;
    public SwipeDragLayout swipeDragLayout;
    public TextView editView;
    public TextView deleteView;
    public ImageView photoView;
    public TextView nameView;
    public TextView faceCountView;
    public TextView fingerprintCountView;
    public TextView pinView;

    public View contentPanel;
    public CheckBox selectedView;

    public PersonViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Picks the default avatar resource from the person's gender, passing 0 when the person has no
     * user profile, so a null profile does not throw; the person itself must be non-null.
     */
    private int getDefaultPhoto(Personnel person) {
        return EntityUtils.asUserAvatarRes(person.getUserProfile() != null ?
                person.getUserProfile().getGender() : 0);
    }

    @Override
    public void initItemView(View itemView) {
        swipeDragLayout = itemView.findViewById(R.id.sdl_view);
        editView = itemView.findViewById(R.id.tv_edit);
        deleteView = itemView.findViewById(R.id.tv_delete);
        photoView = itemView.findViewById(R.id.iv_photo);
        nameView = itemView.findViewById(R.id.tv_name);
        fingerprintCountView = itemView.findViewById(R.id.tv_fingerprint_count);
        faceCountView = itemView.findViewById(R.id.tv_face_count);
        pinView = itemView.findViewById(R.id.tv_pin);
        contentPanel = itemView.findViewById(R.id.lly_content_panel);
        selectedView = itemView.findViewById(R.id.cb_selected);
    }

    @Override
    public void bindItemView(Context context, PersonBean bean, int layoutPosition) {
        // Typed as Object so the later load call can take either this path or the int resource id
        // from getDefaultPhoto through one ternary.
        Object url = bean.getFacePhotoPath();
        if (context != null) {
            // Sets a circle crop and names ic_default_avatar as the error drawable; both option
            // sets are applied to each of the two load branches below.
            RequestOptions requestOptions = RequestOptions.circleCropTransform()
                    .error(R.drawable.ic_default_avatar);
            // 随机签名，使每次绑定都重新加载图片而不使用缓存
            RequestOptions myOptions = new RequestOptions()
                    .signature(new ObjectKey(UUID.randomUUID().toString()));
            // A null or empty path skips the file check and loads the default avatar resource
            // directly.
            if (TextUtils.isEmpty(bean.getFacePhotoPath())) {
                GlideApp.with(context.getApplicationContext())
                        .load(getDefaultPhoto(bean.getUserInfo()))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                // Returning true marks a failed load as handled, so Glide does not
                                // pass the failure on to the target.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the loaded drawable into
                                // photoView as usual.
                                return false;
                            }
                        }).apply(requestOptions)
                        .apply(myOptions)
                        .into(photoView);
            } else {
                // The existence and length check runs on every bind; because url is an Object, the
                // ternary below boxes the int resource id so either branch fits as the load model.
                File f = new File(bean.getFacePhotoPath());
                // 文件不存在或为空时显示默认头像
                GlideApp.with(context.getApplicationContext()).load((f.exists() && f.length() > 0)
                        ? url : getDefaultPhoto(bean.getUserInfo()))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).apply(requestOptions)
                        .apply(myOptions)
                        .into(photoView);
            }
        } else {
            // Without a context Glide is not started, so the file is decoded synchronously on this
            // thread; a missing or unreadable file gives a null bitmap, which leaves photoView
            // with no image.
            Bitmap bitmap = BitmapFactory.decodeFile(bean.getFacePhotoPath());
            photoView.setImageBitmap(bitmap);
        }
        // The counts are ints held on the bean, shown as plain decimal text.
        fingerprintCountView.setText(String.valueOf(bean.getFingerprintCount()));
        faceCountView.setText(String.valueOf(bean.getFaceCount()));
        // Reads the profile without a null check, so the bean needs a person with a non-null user
        // profile here, unlike getDefaultPhoto, which tolerates a missing one.
        nameView.setText(bean.getUserInfo().getUserProfile().getName());
        pinView.setText(bean.getUserInfo().getPin());
    }

}
