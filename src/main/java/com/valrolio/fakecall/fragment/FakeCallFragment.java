/*
 * Shows the screen where the caller name, number and photo for a fake call are set. The save
 * button packs the name and number into a Bundle, starts MakeCallAfterActivity with it, and then
 * shows a full-screen ad. Tapping the photo asks for storage read permission where needed, opens
 * an image chooser, and sends the picked image to the CropImage cropper at a 1:1 ratio. On a
 * successful crop it shows the bitmap and stores it as an encoded string in default
 * SharedPreferences. Both steps report back through onActivityResult, told apart by request code.
 */
package com.valrolio.fakecall.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrolio.fakecall.R;
import com.valrolio.fakecall.activity.Ads;
import com.valrolio.fakecall.activity.MakeCallAfterActivity;
import com.valrolio.fakecall.utils.Constant;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.FileNotFoundException;

public class FakeCallFragment extends Fragment {

    private CircularImageView imvPhoto;
    private ImageView imvVoice,imvSetting,imvSelect;
    private EditText edtName;
    private EditText edtNumber;
    private TextView tvName;
    private TextView tvNumber;
    private TextView tvPhoto;
    private Button btnSave;
    private Bitmap selectedImage;
    private SharedPreferences sharedPreferences;
    private int gender = 0;

    private ImageView maleImg;
    private ImageView femaleImg;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fake_call, container, false);
        initView(view);
        return view;
    }

    /**
     * Has to run on the inflated layout before any click can arrive, since both listeners read
     * views fetched here.
     */
    private void initView(View view) {
        tvPhoto = (TextView) view.findViewById(R.id.tv_photo);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvNumber = (TextView) view.findViewById(R.id.tv_number);
        edtName = (EditText) view.findViewById(R.id.edt_name);
        edtNumber = (EditText) view.findViewById(R.id.edt_number);
        imvPhoto = (CircularImageView) view.findViewById(R.id.circle_imv_photo);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtName.getText().toString();
                String number = edtNumber.getText().toString();

                // Blocks only when both fields are empty. If either one has text it continues, and
                // the other is sent as an empty string.
                if (name.isEmpty() && number.isEmpty()) {
                    Toast.makeText(getActivity(), "Bạn vui lòng nhập dữ liệu", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constant.MAIN_ACTIVITY_TV_NAME, name);
                    bundle.putString(Constant.MAIN_ACTIVITY_TV_NUMBER, number);
                    Intent intent = new Intent(getActivity(), MakeCallAfterActivity.class);
                    // The name and number sit nested in a Bundle under FAKE_CALL_FRAGMENT_BUNDLE
                    // rather than as direct extras, so they are read back by first getting that
                    // bundle.
                    intent.putExtra(Constant.FAKE_CALL_FRAGMENT_BUNDLE, bundle);
                    startActivity(intent);
                }
                // Runs on every tap, whether the input was rejected or the next activity was
                // started.
                Ads.showFullScreenAd(getActivity());
            }
        });

        imvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttachPhotoClick();

            }
        });
    }

    public void onAttachPhotoClick() {
        // Below API 23 permissions are granted at install, so the check is skipped. Otherwise a
        // missing grant sends a request, and this call does not open the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissionRequest = {Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissionRequest, Constant.REQUEST_READ_EXTERNAL_STORAGE_IMAGE);
        } else {
            doAttachPhoto();
        }
    }

    private void doAttachPhoto() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        // The chooser shows the generic content picker as its main target and the gallery pick as
        // an extra initial option. Both are limited to image types.
        Intent chooserIntent = Intent.createChooser(getIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{pickIntent});
        startActivityForResult(chooserIntent, Constant.PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two request codes arrive here in turn: PICK_IMAGE first with the chosen image, then the
        // cropper's code with the cropped result.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before resultCode is checked, so the error branch below can use it too.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    Bitmap selectedImage = Constant.decodeUri(getActivity(), resultUri);
                    String encodedImage = Constant.encodeImage(selectedImage);
                    imvPhoto.setImageBitmap(selectedImage);
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Saved under the preferences key "987", replacing any earlier photo; apply
                    // writes it asynchronously.
                    sharedPreferences.edit().putString("987", encodedImage).apply();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == Constant.PICK_IMAGE
                && resultCode == Activity.RESULT_OK) {
            // Reached only when the pick returned RESULT_OK, so a cancelled pick does nothing.
            Uri imageUri = data.getData();
            // Passing this fragment sends the crop result back to this onActivityResult instead of
            // to the host activity.
            CropImage.activity(imageUri).setAspectRatio(1, 1).start(getContext(), this);
        }
    }
}
