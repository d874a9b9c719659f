/*
 * Shows a dialog that creates a new profile or edits a stored one: name, sex, birthday (which sets
 * the sign and decan) and an optional cropped photo. onCreate takes the person id from saved state
 * and then from the arguments, and registers the crop launcher. onCreateView then loads or builds
 * the Person and fills the views. The listeners keep the Person and the OK button's enabled state
 * in step with what the user enters. A photo goes from the gallery/camera chooser to
 * onActivityResult, then startCrop, then the crop callback, which stores the bitmap. OK runs
 * SaveUserTask, which writes the picture and inserts or updates the person in the background, then
 * dismisses the dialog and posts EventProfileListChanged.
 */
package com.ixdalio.ellehoroscopelib.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;
import com.ixdalio.ellehoroscopelib.events.EventProfileListChanged;
import com.ixdalio.ellehoroscopelib.util.Util;
import com.ixdalio.ellehoroscopelib.widget.ButtonSex;
import com.ixdalio.ellehoroscopelib.widget.ImageViewSign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class FragmentAddProfile extends DialogFragment {
    /**
     * getInstance(int) writes its argument under the same string, so restoreState reads the
     * profile id the same way from both the saved state and the arguments.
     */
    private final String STATE_PROFILE_ID = "personID";
    /**
     * Set in onCreate; startCrop launches it, and its callback receives the cropped image.
     */
    private ActivityResultLauncher<CropImageContractOptions> cropImage;

    /**
     * Zero or less means a new profile, as onCreateView checks; it stays 0 when the fragment comes
     * from getInstance() with no arguments.
     */
    private int personID;

    private Button buttonOK, buttonCancel;
    /**
     * Seeds the date picker: for a new profile it is moved back twenty years, and in edit mode it
     * is set to the stored birthday.
     */
    private Calendar m_calendar = Calendar.getInstance();
    private EditText editName;
    private ButtonSex buttonSex;
    private ImageButton imageViewUser;
    /**
     * Null until a stored picture is loaded or a crop succeeds; SaveUserTask passes it to
     * DatabaseHandler.saveImage.
     */
    private Bitmap m_userPicture = null;
    private ImageViewSign imageViewSign;
    private boolean m_editMode = false;
    private Person person = null;
    private LinearLayout layoutPreviewSign;
    /**
     * OK is enabled only while both this flag and isNameSet are true; this one becomes true once a
     * birthday exists, either stored or picked.
     */
    private boolean isSignSet = false;
    private boolean isNameSet = false;
    private TextView buttonBirthday;
    private TextView labelSignChosen;
    private TextView labelDecanChosen;
    public FragmentAddProfile() {
    }

    /**
     * Puts the id in the arguments so it survives recreation; a positive id opens the dialog in
     * edit mode.
     */
    public static FragmentAddProfile getInstance(int personID) {
        FragmentAddProfile fragment = new FragmentAddProfile();

        Bundle args = new Bundle();
        args.putInt("personID", personID);

        fragment.setArguments(args);

        return fragment;
    }

    public static FragmentAddProfile getInstance() {
        return new FragmentAddProfile();
    }

    /**
     * Request code for the picture chooser; onActivityResult compares against this one.
     */
    private static final int IMAGE_PICKER_SELECT = 15223;
    private static final int REQUEST_IMAGE_CAPTURE = 23452;
    private static final int REQUEST_IMAGE_CROP = 12312;

    /**
     * Absolute path of the temporary file given to the camera app as output; it is put in the
     * saved state so onActivityResult can still read it if the fragment is recreated while the
     * other app is in front.
     */
    private String currentPhoto;

    /**
     * Opens the URI through the content resolver and decodes it; returns null if opening or
     * decoding fails, and try-with-resources closes the stream either way.
     */
    private Bitmap uriToBitmap(Context context, Uri selectedFileUri) {
        Bitmap image = null;

        try (InputStream inputStream = context.getContentResolver().openInputStream(selectedFileUri)) {
            image = BitmapFactory.decodeStream(inputStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return image;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are applied after the saved state, so their person id wins; currentPhoto can
        // only come from the saved state, because the arguments never hold it.
        restoreState(savedInstanceState);
        restoreState(args);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_light_fragment);

        // On success the cropped URI is decoded once for the preview and again for m_userPicture;
        // getView() must still exist when the result arrives.
        cropImage = registerForActivityResult(new CropImageContract(), result -> {
            if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "COOL FINISH CROPPING");

            if (result.isSuccessful()) {
                if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "NICE OK CROPPING");

                //Convert from URI to Bitmap
                Uri uriContent = result.getUriContent();

                ImageView viewImageCrop = ((ImageView) getView().findViewById(R.id.imageView_picture_user));
                Bitmap m_vueImg = uriToBitmap(getContext(), uriContent);
                viewImageCrop.setImageBitmap(m_vueImg);
                m_userPicture = uriToBitmap(getContext(), uriContent);
            }

            else{
                // On failure the previous picture and m_userPicture stay as they were.
                Log.e("IDMOBILE", "CROPPING FAIL");
                Exception error = result.getError();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PROFILE_ID, personID);
        outState.putString("currentPhoto", currentPhoto);
    }

    /**
     * Accepts null and overwrites only the fields whose keys are present, so the two calls in
     * onCreate can be layered.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        if (savedInstanceState.containsKey(STATE_PROFILE_ID)) {
            personID = savedInstanceState.getInt(STATE_PROFILE_ID);
        }
        if (savedInstanceState.containsKey("currentPhoto")) {
            currentPhoto = savedInstanceState.getString("currentPhoto");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // True only in the app with this package: there the sex button is hidden, new profiles
        // default to MALE, and a unisex avatar replaces the sex-based default pictures.
        boolean isHoroscope = getActivity().getPackageName().equals("com.ixdalio.horoscope");



        final View v = inflater.inflate(R.layout.fragment_add, container, false);


        buttonOK = (Button) v.findViewById(R.id.button_ok);
        buttonCancel = (Button) v.findViewById(R.id.button_cancel);
        editName = (EditText) v.findViewById(R.id.editTextName);
        buttonSex = (ButtonSex) v.findViewById(R.id.buttonSex);
        imageViewSign = (ImageViewSign) v.findViewById(R.id.signView);
        imageViewUser = (ImageButton) v.findViewById(R.id.imageView_picture_user);
        layoutPreviewSign = (LinearLayout) v.findViewById(R.id.sign_info);
        buttonBirthday = (TextView) v.findViewById(R.id.button_birthday);
        labelSignChosen = v.findViewById(R.id.textViewSign1);
        labelDecanChosen = v.findViewById(R.id.textViewDecan1);

        // A new profile starts with today's birthday and a placeholder name; the name is replaced
        // from the text field when OK is pressed.
        if (personID <= 0) {
            m_editMode = false;
            person = new Person();
            person.setBirthDay(new Date());
            person.setName("Null");

            if(isHoroscope)
            {
                person.setSex(Person.Sex.MALE);
            }
            else{
                person.setSex(Person.Sex.FEMALE);
            }

        } else {
            m_editMode = true;
            // Edit mode reloads the person from the database on every view creation.
            person = new DatabaseHandler(getActivity()).getPerson(personID);
        }

        if (isHoroscope) {

            buttonSex.setVisibility(View.GONE);
        }

        buttonSex.setSex(person.getSex());
        imageViewSign.setClickable(false);
        imageViewSign.disableAnimation();

        imageViewSign.setImage(person.getSign(), person.getSex());

        // A stored person already has a birthday, so the sign preview is shown at once; OK also
        // needs a non-empty stored name.
        if (m_editMode) {
            editName.setText(person.getName());

            layoutPreviewSign.setVisibility(View.VISIBLE);
            isSignSet = true;
            isNameSet = person.getName().length() > 0;


            // A stored picture path is loaded into m_userPicture, so saving again keeps the
            // picture even if the user does not pick a new one.
            if (person.getPicturePath() != null) {
                m_userPicture = DatabaseHandler.getImageBitmap(person,
                        getActivity());
                imageViewUser.setImageBitmap(m_userPicture);
            } else {
                if(isHoroscope)
                {
                    imageViewUser.setImageResource(R.drawable.unisex_user);
                }
                else
                {
                    imageViewUser.setImageResource(person.getSex().equals(Person.Sex.FEMALE) ? R.drawable.user_default
                            : R.drawable.user_boy_default);
                }
            }

            // Syncing the calendar makes the date picker open on the stored birthday.
            m_calendar.setTime(person.getBirthday());
            refreshBirthdayUi();
        } else {

            if(isHoroscope)
            {
                imageViewUser.setImageResource(R.drawable.unisex_user);
            }
            else
            {
                imageViewUser.setImageResource(person.getSex().equals(Person.Sex.FEMALE) ? R.drawable.user_default
                        : R.drawable.user_boy_default);
            }
            layoutPreviewSign.setVisibility(View.GONE);
            // The picker opens on the same day twenty years before now, but the person keeps
            // today's date, and isSignSet stays false, until a date is actually picked.
            m_calendar.add(Calendar.YEAR, -20);
        }

        // For example, a new profile has isSignSet false, so OK stays disabled even after a name
        // is typed, until a date is chosen.
        buttonOK.setEnabled(isNameSet && isSignSet);
        setupListeners();
        sendEvent();

        // getDialog() is non-null only when the fragment is shown as a dialog, as showDialog does.
        getDialog().setTitle(getString(R.string.help_add_profile));

        return v;
    }

    private void setupListeners() {

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field disables OK again, because only a non-empty name counts.
                isNameSet = s.length() > 0;
                buttonOK.setEnabled(isNameSet && isSignSet);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonSex.setOnSexButtonClicked(new ButtonSex.OnSexButtonClicked() {

            @Override
            public void sexChanged(Person.Sex newSex) {
                // The default avatar changes with sex only while no picture has been chosen or
                // loaded; a chosen picture is never replaced here.
                imageViewSign.setImage(person.getSign(), newSex);
                if (m_userPicture == null) {

                    boolean isHoroscope = getActivity().getPackageName().equals("com.ixdalio.horoscope");
                    if(isHoroscope)
                    {
                        imageViewUser.setImageResource(R.drawable.unisex_user);
                    }
                    else
                    {
                        imageViewUser.setImageResource(newSex.equals(Person.Sex.FEMALE) ? R.drawable.user_default : R.drawable.user_boy_default);
                    }
                }
                person.setSex(newSex);
            }
        });

        buttonBirthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The wrapper decides the theme the DatePickerDialog is built with.
                ContextWrapper wrapper = null;
                if (Util.isMaterialDesignBrokenSamsungDevice()) {
                    // Material date picker is broken on some Samsung devices, use the Holo theme there
                    wrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
                } else {
                    wrapper = getActivity();
                }

                // The picker opens on m_calendar's current year, month and day.
                DatePickerDialog dialog = new DatePickerDialog(wrapper,
                        onDateSetListener, m_calendar
                        .get(Calendar.YEAR), m_calendar
                        .get(Calendar.MONTH), m_calendar
                        .get(Calendar.DAY_OF_MONTH));

                // The selectable range starts at the fixed start date set here and ends one year
                // after the current time.
                Calendar startCal = Calendar.getInstance();
                startCal.set(1900, Calendar.FEBRUARY, 1);

                Calendar endCal = Calendar.getInstance();
                endCal.add(Calendar.YEAR, 1);

                dialog.getDatePicker().setMinDate(startCal.getTimeInMillis());
                dialog.getDatePicker().setMaxDate(endCal.getTimeInMillis());

                dialog.show();
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The action notice is posted before the name is read and before the save task
                // starts.
                EventBus.getDefault().post(new EventNotifyAction());

                String name = editName.getText().toString();
                if (name != null) {
                    person.setName(name);
                }

                // The task is built with the activity, which it uses as its context for the
                // progress dialog and the database.
                new SaveUserTask(getActivity()).execute();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        imageViewUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A temporary file is created first, so the camera app has somewhere to write; if
                // that fails, no chooser is shown.
                File photoFile = null;
                try
                {
                    photoFile = createImageFile();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }

                // Continue only if the File was successfully created
                if (photoFile != null)
                {
                    // The FileProvider authority is the package name, so a provider with that
                    // authority must be declared for this call to succeed.
                    Uri photoURI = FileProvider.getUriForFile(getContext(),
                            getContext().getPackageName(),
                            photoFile);

                    // A gallery pick returns its URI in the result data, whereas a camera capture
                    // writes to the temp file named in EXTRA_OUTPUT; onActivityResult tells the
                    // two apart by whether the data URI is present.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    pickPhoto.setType("image/*");

                    Intent chooser = Intent.createChooser(pickPhoto, getString(R.string.pick_a_picture));

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Verify that there's a camera to handle the intent
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) !=
                            null) {

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ takePictureIntent });
                    }

                    startActivityForResult(chooser, IMAGE_PICKER_SELECT);
                }
            }
        });
    }

    private void refreshSign() {
        String[] sign = getResources().getStringArray(R.array.astrological_sign_array);
        // The enum ordinal indexes the string array, so the array's order must match the order of
        // the sign enum.
        String signStr = sign[person.getSign().ordinal()];
        labelSignChosen.setText(signStr);
    }

    private void refreshDecan() {
        String[] sign = getResources().getStringArray(R.array.astrological_decan_array);
        // Same rule as refreshSign: the decan array must list entries in the decan enum's order.
        String decanStr = sign[person.getDecan().ordinal()];
        labelDecanChosen.setText(decanStr);
    }

    private void refreshBirthdayUi() {
        // The text and both labels are read from the person's birthday, so they must be refreshed
        // after each birthday change.
        String strDate = Util.dateToString(person.getBirthday(),
                getActivity());
        buttonBirthday.setText(strDate);

        refreshSign();
        refreshDecan();
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only year, month and day are set, so the calendar keeps its earlier time of day;
            // monthOfYear is zero-based, like Calendar.MONTH.
            m_calendar.set(Calendar.YEAR, year);
            m_calendar.set(Calendar.MONTH, monthOfYear);
            m_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            person.setBirthDay(m_calendar.getTime());

            isSignSet = true;
            refreshBirthdayUi();
            layoutPreviewSign.setVisibility(View.VISIBLE);
            // The sign image is redrawn from the sign derived from the new birthday, using the
            // current sex.
            imageViewSign.setImage(person.getSign(), person.getSex());
            buttonOK.setEnabled(isNameSet && isSignSet);
        }
    };

    /**
     * Any fragment already under the "dia_add" tag is removed in the same transaction that shows
     * this one, so only one such dialog exists at a time.
     */
    public void showDialog(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("dia_add");
        if (prev != null) {
            ft.remove(prev);
        }
        show(ft, "dia_add");
    }

    public static final int TIME_DIALOG_ID = 25;

    /**
     * File.createTempFile builds a unique name from the JPEG_ prefix, the current time and a
     * generated suffix, inside the app's external pictures directory.
     */
    private File createImageFile() throws IOException
    {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getContext()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file path
        currentPhoto = image.getAbsolutePath();
        // The path is also written to shared preferences, in addition to the field and the saved
        // state.
        saveImagePath(currentPhoto);

        return image;
    }

    /**
     * Stores the path under "image_path" in the "app_prefs" preferences; apply() writes
     * asynchronously.
     */
    private void saveImagePath(String currentPhoto)
    {
        SharedPreferences sharedPreferences = getContext()
                .getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("image_path", currentPhoto);
        editor.apply();
    }

    /**
     * Writes the bitmap as PNG (lossless, so the quality of 100 has no effect) to filename.png,
     * overwriting any earlier file of that name, and returns a file URI, or null on an I/O error.
     */
    private Uri convertBitmapToUri(Context context, Bitmap bitmap, String filename) {
        // Créer un fichier dans le stockage externe
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename + ".png");

        try {
            // Sauvegarder le bitmap dans le fichier
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            // Retourner l'URI du fichier
            return Uri.fromFile(file);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "onActivityResult");

        // Only a successful result for the chooser's request code is handled; a cancelled pick
        // leaves everything unchanged.
        if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK) {

            if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "IMAGE_PICKER_SELECT");

            if (data != null && data.getData() != null) {

                if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "selectedImageUri != null");

                Uri selectedImageUri = data.getData();
                startCrop(selectedImageUri);
            }
            else {

                if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "selectedImageUri == null");

                // No data URI means the camera wrote to currentPhoto; that file is decoded and
                // re-saved as PNG before it is cropped.
                Bitmap bitmap = BitmapFactory.decodeFile(currentPhoto);
                Uri imageUri = convertBitmapToUri(getContext(), bitmap, "monImage");

                startCrop(imageUri);
            }
        }

    }

    /**
     * Cropping shows guidelines, uses a fixed aspect ratio and outputs PNG; the result comes back
     * to the callback registered in onCreate.
     */
    private void startCrop(Uri imageUri) {
        CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.guidelines = CropImageView.Guidelines.ON;
        cropImageOptions.fixAspectRatio = true;
        cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.PNG;

        cropImage.launch(new CropImageContractOptions(imageUri, cropImageOptions));
    }

    private void sendEvent() {

    }

    /**
     * The Class SaveUserTask. saving user, initialising user system
     */
    private class SaveUserTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog dialog;
        private final Context context;

        /**
         * Instantiates a new save user task.
         * 
         * @param context
         *            the context
         */
        public SaveUserTask(Context context) {
            this.context = context;
            // The indeterminate progress dialog is shown in the constructor, on the calling main
            // thread, and closed in onPostExecute.
            dialog = ProgressDialog.show(context, "", null, true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            if (HoroscopeApplication.LOG) Log.i("SaveUserTask", "doInBackground");

            // Image
            String imagePath = DatabaseHandler.saveImage(m_userPicture, context);
            person.setPicturePath(imagePath);

            // Save user
            DatabaseHandler dbHandler = new DatabaseHandler(context);
            if (m_editMode) {
                dbHandler.editPerson(person);
            } else {
                // A new row's id is narrowed to int and stored on the person, so the posted event
                // carries the new id.
                long personId = dbHandler.addPerson(person);
                person.setId((int) personId);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (HoroscopeApplication.LOG) Log.i("SaveUserTask", "onPostExecute");
            super.onPostExecute(result);
            dialog.cancel();

            // dismiss() can throw IllegalStateException once the fragment's state is saved;
            // catching it lets the list-changed event still be posted.
            try {
                dismiss();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // The saved person, including any new id and picture path, goes to subscribers of
            // EventProfileListChanged.
            EventBus.getDefault().post(new EventProfileListChanged(person));
        }
    }

}
