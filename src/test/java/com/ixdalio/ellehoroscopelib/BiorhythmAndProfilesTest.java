/*
 * Drives the app through AppHost from its launcher start, against a local server. One group of
 * tests covers the biorhythm screen, first for a person without a birthday and then for a stored
 * profile. The other follows a profile's whole life: added with a cropped photo, then selected,
 * edited and deleted from the side menu. The shared helpers accept the privacy screen, find menu
 * rows, set dates in the picker, and write test pictures. assertRhythms recomputes the expected
 * rhythms from the days since birth and compares them with what the screen shows.
 */
package com.ixdalio.ellehoroscopelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;


import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.Biorythm;
import com.ixdalio.ellehoroscopelib.socialnetwork.FacebookImport;
import com.ixdalio.ellehoroscopelib.widget.BiorythmGraphView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The side menu's biorhythm screen and the profiles, each from the app's start as its users make
 * it (launcher, privacy accepted).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BiorhythmAndProfilesTest {

    /**
     * A plain rule, so each test gets its own server, started before it and stopped after it.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void biorhythmFromTheMenuAsksTheNamelessPersonForABirthdayThenShowsItsRhythms() throws Exception {
        AppHost host = start();
        host.tapMenu("Biorhythm");
        host.run(2000);

        // the default person has no birthday, and no stored profile has one to offer
        Activity activity = host.current();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_options).getVisibility());
        Spinner profiles = activity.findViewById(R.id.spinner_profiles);
        assertFalse(profiles.isEnabled());
        assertEquals("No profile with a date of birth", profiles.getSelectedItem());

        host.tap("Enter a date of birth");
        // Calendar months start at 0, so this picks 2 January 1985.
        pickDate(host, 1985, 0, 2);

        // The expected date is built the same way, with month 0 again standing for January.
        assertRhythms(activity, new GregorianCalendar(1985, 0, 2).getTime());
        // the features group now leads back to the daily horoscope
        host.openMenu();
        // Once the rhythms show, the menu's features group offers the daily horoscope in place of
        // the biorhythm entry.
        assertTrue(host.texts().contains("Daily horoscope"));
        assertFalse(host.texts().contains("Biorhythm"));
    }

    @Test
    public void biorhythmSpinnerOffersTheStoredProfilesWithABirthdayAndShowsTheChosenOnesRhythms() throws Exception {
        AppHost host = start();
        // stored without becoming the current person, as an import from a network does
        new DatabaseHandler(host.current()).addPerson(new Person("Ann", new GregorianCalendar(1990, 6, 15).getTime(), Person.Sex.FEMALE, null));
        host.tapMenu("Biorhythm");
        host.run(2000);

        Activity activity = host.current();
        Spinner profiles = activity.findViewById(R.id.spinner_profiles);
        assertTrue(profiles.isEnabled());
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < profiles.getCount(); i++) {
            entries.add(profiles.getItemAtPosition(i));
        }
        // The first entry is a prompt and the profiles with a birthday follow it, so Ann sits at
        // position 1.
        assertEquals(List.of("Select a profile", "Ann"), entries);

        // Choosing Ann loads her rhythms; month 6 is July, so she was born on 15 July 1990.
        profiles.setSelection(1);
        host.run(500);

        assertRhythms(activity, new GregorianCalendar(1990, 6, 15).getTime());
    }

    @Test
    public void profilesAreAddedWithACroppedPhotoSelectedEditedAndDeletedFromTheMenu() throws Exception {
        // a profile stored at an earlier run: the app starts on it
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addPerson(
                new Person("Bob", new GregorianCalendar(1985, 11, 31).getTime(), Person.Sex.MALE, null));
        AppHost host = start();
        Activity activity = host.current();
        // Bob was born on 31 December 1985 (month 11), a Capricorn. The main screen shows his sign
        // because he is the only stored profile.
        assertEquals("Capricorn", signShown(activity));

        // add: the people header's button, then "Add manually"
        host.openMenu();
        tapAddProfile(activity);
        // The texts on screen are the dialog's title followed by its two choices, in order.
        assertEquals(List.of("Add someone", "Add manually", "Import from a social network"), host.texts());
        host.tapRow("Add manually", false);
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(host.texts().contains("Add a profile"));
        // OK starts disabled and is enabled only after both a name and a birthday are given below.
        assertFalse(add.findViewById(R.id.button_ok).isEnabled());
        ((EditText) add.findViewById(R.id.editTextName)).setText("Ann");
        add.findViewById(R.id.button_birthday).performClick();
        pickDate(host, 1990, 6, 15);
        // 15 July falls in Cancer's third decan.
        assertEquals("Cancer", ((TextView) add.findViewById(R.id.textViewSign1)).getText().toString());
        assertEquals("3rd decan", ((TextView) add.findViewById(R.id.textViewDecan1)).getText().toString());
        assertTrue(add.findViewById(R.id.button_ok).isEnabled());

        // the photo: the gallery hands back a picture, the cropper its square crop
        add.findViewById(R.id.imageView_picture_user).performClick();
        // The photo tap starts a chooser for a result, wrapping a pick intent. The same launch is
        // also taken off the plain started-activity queue, so both queues stay in step for the
        // crop launch read next.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The gallery's picture is 64 by 48 pixels.
        Uri picked = Uri.fromFile(picture(activity, "picked.png", 64, 48));
        // Returning the pick makes the app start the cropper with the picked picture as its
        // source.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE).getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE));
        Uri cropped = Uri.fromFile(picture(activity, "cropped.png", 48, 48));
        // The crop result describes a 48 by 48 square cut from x 8 to 56 of the 64 by 48 original,
        // saved as the cropped file.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(picked, cropped, null, new float[0], new Rect(8, 0, 56, 48), 0, new Rect(0, 0, 64, 48), 1)));
        // A width of 48 shows the dialog displays the cropped picture, not the 64-wide original.
        assertEquals(48, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imageView_picture_user)).getDrawable()).getBitmap().getWidth());

        add.findViewById(R.id.button_ok).performClick();
        host.run(2000);
        // Bob was stored first, so the new profile is expected at index 1.
        Person ann = new DatabaseHandler(activity).getAllPeople().get(1);
        assertEquals("Ann", ann.getName());
        // The stored picture path is relative to the app's files directory, and the file there
        // must not be empty.
        assertTrue(new File(activity.getFilesDir(), ann.getPicturePath()).length() > 0);
        // the current person was a stored one: it stays
        assertEquals("Capricorn", signShown(activity));

        // select: the main screen shows her sign, her name and her clipped picture
        host.openMenu();
        host.tapRow("Ann", false);
        host.run(1000);
        assertEquals("Cancer", signShown(activity));
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.textViewActionBarTitle)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.actionBarImage)).getDrawable()).getBitmap();
        // A transparent corner and an opaque centre show the action bar picture is masked: pixels
        // outside its shape are cleared.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));

        // edit: long press, "Edit", a new name and birthday; the current person follows
        host.openMenu();
        // true means a long press, which opens the row's actions.
        host.tapRow("Ann", true);
        host.tapRow("Edit", false);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.editTextName);
        assertEquals("Ann", name.getText().toString());
        name.setText("Anna");
        edit.findViewById(R.id.button_birthday).performClick();
        // Month 2 is March, and 25 March falls in Aries.
        pickDate(host, 1990, 2, 25);
        edit.findViewById(R.id.button_ok).performClick();
        host.run(2000);
        // Read back by id, since the name has changed.
        Person anna = new DatabaseHandler(activity).getPerson(ann.getId());
        assertEquals("Anna", anna.getName());
        assertEquals(Person.AstrologicalSign.ARIES, anna.getSign());
        assertEquals("Aries", signShown(activity));

        // delete: the row's button and the confirmation; the first stored person comes back
        host.openMenu();
        View row = menuRow(activity, "Anna");
        // The row's right-hand image is its delete button, which asks for confirmation.
        row.findViewById(R.id.imageViewRight).performClick();
        host.run(300);
        assertTrue(host.texts().contains("Remove the profile of Anna?"));
        host.tap("OK");
        host.run(1000);
        // Only Bob remains, and he becomes the current person again.
        assertEquals(1, new DatabaseHandler(activity).getAllPeople().size());
        assertEquals("Capricorn", signShown(activity));

        // the people header also leads to the import from a network
        host.openMenu();
        tapAddProfile(activity);
        host.tapRow("Import from a social network", false);
        host.tapRow("Facebook", false);
        // Choosing Facebook opens the import screen.
        assertEquals(FacebookImport.class, host.current().getClass());
    }

    /** The launcher starts the app; the privacy screen and its two consent questions are accepted. */
    public static AppHost start() throws Exception {
        AppHost host = new AppHost();
        host.startApp("Continue", "Yes", "Yes");
        return host;
    }

    private static void tapAddProfile(Activity activity) {
        // The add button sits in the People header row. Idling the looper lets the choice dialog
        // show.
        menuRow(activity, "People").findViewById(R.id.rightImageViewGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The side menu's row that shows label. */
    private static View menuRow(Activity activity, String label) {
        // The view showing the label can be nested inside the row. Climbing until the parent is
        // the list itself yields the whole row, which holds the row's buttons.
        View row = AppHost.find(activity.findViewById(R.id.left_drawer), label);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Sets the date in the date picker on the screen and taps its OK. */
    static void pickDate(AppHost host, int year, int month, int day) {
        // Waits for the date picker to open. The latest dialog is assumed to be that picker.
        host.run(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as in Calendar.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(500);
    }

    private static String signShown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textViewSign)).getText().toString();
    }

    private static File picture(Activity activity, String name, int width, int height) throws Exception {
        // A solid red ARGB image of the given size, saved as PNG in the cache directory. PNG is
        // lossless, so the quality argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Today's rhythms of one born on birthday: its date, the curves of the graph, each gauge's
     * percentage and label (physical, intellectual, emotional from the top) and the explanation
     * for a high, critical or low phase.
     */
    private static void assertRhythms(Activity activity, Date birthday) {
        // The options asking for a birthday are hidden once the rhythms show.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_options).getVisibility());
        // The birth date is shown in the default locale's short date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(birthday),
                ((TextView) activity.findViewById(R.id.birth_date)).getText().toString());
        // Whole days since birth: elapsed milliseconds divided by 86,400,000 and rounded down.
        long days = (System.currentTimeMillis() - birthday.getTime()) / (24 * 60 * 60000);
        // Cycle lengths in days, in the same order as the types, names and view ids below:
        // physical, intellectual, emotional.
        int[] cycles = {23, 33, 28};
        Biorythm.Type[] types = {Biorythm.Type.PHYSICAL, Biorythm.Type.INTELLECTUAL, Biorythm.Type.EMOTIONAL};
        String[] names = {"Physical", "Intellectual", "Emotional"};
        int[] values = {R.id.value_biorhythm_0, R.id.value_biorhythm_1, R.id.value_biorhythm_2};
        int[] labels = {R.id.physical_label, R.id.intellectual_label, R.id.emotional_label};
        int[] explanations = {R.id.explanation_physical, R.id.explanation_intellectual, R.id.explanation_emotional};
        int[][] phases = {{R.string.physical_up, R.string.physical_critical, R.string.physical_down},
                {R.string.intellectual_up, R.string.intellectual_critical, R.string.intellectual_down},
                {R.string.emotional_up, R.string.emotional_critical, R.string.emotional_down}};
        BiorythmGraphView graph = activity.findViewById(R.id.view_modern_biorhythm);
        for (int i = 0; i < 3; i++) {
            // The rhythm is sin(2π·days/cycle), in −1..1. For example, 10,000 days on a 23-day
            // cycle leaves a remainder of 18, so sine ≈ sin(4.92) ≈ −0.98.
            double sine = Math.sin(2 * Math.PI * days / cycles[i]);
            // Maps −1..1 onto 0..100 and rounds: sine 0 gives 50, −0.98 gives 1, and 1 gives 100.
            int percent = Math.round((float) ((sine + 1) / 2) * 100);
            // The graph's value may be computed a moment apart from this one, so a tolerance of
            // 1e-3 is allowed.
            assertEquals(sine, graph.getValue(types[i]), 1e-3);
            assertEquals(percent + " %", ((TextView) activity.findViewById(values[i])).getText().toString());
            // The gauge value has a space before "%" and the label has none; the label is trimmed
            // before the check.
            assertEquals(names[i] + " " + percent + "%", ((TextView) activity.findViewById(labels[i])).getText().toString().trim());
            // Above 50 picks the high text (index 0), exactly 50 the critical one (1), below 50
            // the low one (2). For example, 73 gives 0 and 12 gives 2.
            int phase = percent > 50 ? 0 : percent == 50 ? 1 : 2;
            assertEquals(activity.getString(phases[i][phase]), ((TextView) activity.findViewById(explanations[i])).getText().toString());
        }
    }
}
