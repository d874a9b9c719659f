/*
 * Runs the FacebookImport and VKImport screens against the local server. signIn taps the sign-in
 * button and reads the names the list shows. importRows ticks rows, taps Import and waits for the
 * screen to finish, and the people database is then checked for name, sex, birthday and a stored
 * picture. With the social.signin.cancel system property set, the test expects nobody listed and
 * nothing added.
 */
package com.ixdalio.ellehoroscopelib.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.LocalServer;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.database.Person.Sex;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocialImportTest {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();

    @After
    public void signInAgain() {
        // System properties belong to the whole JVM, so the cancel flag is cleared after each test
        // to keep later sign-ins going through.
        System.clearProperty("social.signin.cancel");
    }

    @Test
    public void facebookImportsTheTickedFriends() throws Exception {
        FacebookImport activity = Robolectric.buildActivity(FacebookImport.class).setup().get();
        List<String> listed = signIn(activity, R.id.login_button);
        assertEquals(List.of("Claire Martin", "Paul Durand", "Lea Bernard"), listed);

        // Rows count from 0, so 1 and 2 are Paul Durand and Lea Bernard; Claire Martin stays
        // unticked.
        List<Person> people = importRows(activity, 1, 2);

        assertEquals(2, people.size());
        assertPerson(people.get(0), "Paul Durand", Sex.MALE, "15/03/1990", activity);
        // no birthday given: 1 January of this year
        assertPerson(people.get(1), "Lea Bernard", Sex.FEMALE, "01/01/" + Calendar.getInstance().get(Calendar.YEAR), activity);
    }

    @Test
    public void vkImportsTheTickedFriendsThatShowABirthday() throws Exception {
        VKImport activity = Robolectric.buildActivity(VKImport.class).setup().get();
        List<String> listed = signIn(activity, R.id.sign_in_button);
        // the friend who hides the birthday is not offered
        assertEquals(List.of("Ivan Petrov", "Olga Smirnova"), listed);

        // With the hidden-birthday friend left out, row 1 is Olga Smirnova.
        List<Person> people = importRows(activity, 1);

        assertEquals(1, people.size());
        assertPerson(people.get(0), "Olga Smirnova", Sex.FEMALE, "05/11/1992", activity);
    }

    @Test
    public void cancelledSignInListsAndAddsNobody() throws Exception {
        System.setProperty("social.signin.cancel", "true");
        FacebookImport facebook = Robolectric.buildActivity(FacebookImport.class).setup().get();
        VKImport vk = Robolectric.buildActivity(VKImport.class).setup().get();

        assertEquals(0, signIn(facebook, R.id.login_button).size());
        assertEquals(0, signIn(vk, R.id.sign_in_button).size());

        // With nobody listed, Import stays disabled on both screens.
        assertFalse(facebook.findViewById(R.id.buttonImport).isEnabled());
        assertFalse(vk.findViewById(R.id.buttonImport).isEnabled());
        // Only the Facebook activity serves as context here; the people table must still be empty.
        assertEquals(0, new DatabaseHandler(facebook).getAllPeople().size());
    }

    /** Taps the sign-in button and returns the names listed once the answers are in. */
    private static List<String> signIn(ListPeopleActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Running the main looper delivers the sign-in answers posted to it before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        // A ListView creates no child rows until it is measured and laid out, so it gets a fixed
        // 480 by 800 px; only the rows that fit are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Both screens show the name in a view with the id name_fb.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_fb)).getText().toString());
        }
        return names;
    }

    /** Ticks the rows, taps Import, waits for the activity to close and returns the people database. */
    private static List<Person> importRows(ListPeopleActivity activity, int... rows) throws InterruptedException {
        ListView list = activity.getListView();
        for (int row : rows) {
            // getChildAt indexes the rows created by signIn's layout, so signIn must run first.
            list.getChildAt(row).findViewById(R.id.chk).performClick();
        }
        activity.findViewById(R.id.buttonImport).performClick();
        // Waits up to 30 s of wall time in 20 ms steps, running the main looper each time so the
        // import's posted work can finish the screen.
        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The whole table is returned; the counts equal the imported rows only because the
        // database starts empty.
        return new DatabaseHandler(activity).getAllPeople();
    }

    private static void assertPerson(Person person, String name, Sex sex, String birthday, Activity activity) {
        assertEquals(name, person.getName());
        assertEquals(sex, person.getSex());
        assertEquals(birthday, new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(person.getBirthday()));
        File picture = new File(activity.getFilesDir(), person.getPicturePath());
        // File.length is 0 for a missing file, so this checks that the picture was written and is
        // not empty.
        assertTrue(name + "'s picture", picture.length() > 0);
    }
}
