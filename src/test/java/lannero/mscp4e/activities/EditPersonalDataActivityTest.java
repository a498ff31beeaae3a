/*
 * Robolectric tests of the personal-data edit form. The form loads the section named by its
 * completeUrl extra and lays its rows out in a TableLayout whose view id is 1000. The helpers sign
 * in and open a section, either through the Registry's edit button or with an intent carrying
 * completeUrl and sectionName, and wait until the load's progress dialog closes. They then find
 * rows by their label text and drive inputs, pickers and SAVE as a user would. realSpinners() and
 * offline() change global system properties, so the @After method clears the spinner property and
 * calls Screens.server() again, which undoes offline().
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.text.InputType;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hrserver.PersonalDataApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPersonalDataActivityTest {

    /** Signs in, opens Registry, taps the section's EDIT and opens the form once it has loaded. */
    static EditPersonalDataActivity residenceForm() throws Exception {
        // Set before the form is opened, so that the spinners of that form use device-like
        // selection.
        realSpinners();
        Screens.server();
        // Resets the data held by the server's personal-data API, so values saved by an earlier
        // test do not carry over.
        PersonalDataApi.reset();
        RegistryActivity registry = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "REGISTRY", RegistryActivity.class);
        ViewGroup content = registry.findViewById(R.id.relativeLayout_contentView);
        // The edit button appears only once the Registry's content has loaded, so the test polls
        // for it before tapping.
        Screens.waitUntil(() -> content.findViewById(R.id.b_click_here) != null);
        content.findViewById(R.id.b_click_here).performClick();
        // The tap only starts EditPersonalDataActivity through an intent; the test then opens that
        // intent and waits for the form to load.
        return form(HomeScreens.started(EditPersonalDataActivity.class));
    }

    /**
     * Spinners select as on a device (the listener runs on layout when the selection changed), not
     * at once on every setSelection as Robolectric does by default.
     */
    static void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() throws Exception {
        // Without this, every later test would inherit the device-like spinner selection instead
        // of Robolectric's default.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        Screens.server();
    }

    /** As with no network: the app's calls go to a port where nothing listens (the next Screens.server() undoes it). */
    static void offline() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, and closing the socket when the try block
        // ends leaves that port with nothing listening, so connections to it are refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The app reads the server's base address from the hr.server system property, so every
        // call after this one fails.
        System.setProperty("hr.server", "http://127.0.0.1:" + port + "/");
    }

    /** Opens the stand-in's form at the path for the signed-in Anna, as a section's edit button does. */
    static EditPersonalDataActivity section(String path, String name) throws Exception {
        // Builds the same extras the edit button passes: completeUrl, with the section's path and
        // the employee id, and sectionName, which the form shows as its header.
        return form(new Intent(Screens.app(), EditPersonalDataActivity.class)
                .putExtra("completeUrl", "https://webservice.hrportal.example/hr/client/" + path + "?employeeId=1001")
                .putExtra("sectionName", name));
    }

    /** The labels of the form's rows, one per line. */
    static String labels(EditPersonalDataActivity form) {
        StringBuilder out = new StringBuilder();
        // Rows without a label_text view add nothing, and each labelled row adds its label and a
        // newline; for example, labelled rows A and B give "A\nB\n".
        for (int i = 0; i < table(form).getChildCount(); i++) {
            TextView l = table(form).getChildAt(i).findViewById(R.id.label_text);
            out.append(l == null ? "" : l.getText() + "\n");
        }
        return out.toString();
    }

    static EditPersonalDataActivity form(Intent intent) throws Exception {
        EditPersonalDataActivity form = Screens.open(intent);
        // The form counts as ready when the table exists and the progress dialog of its load has
        // closed; settle then lets pending layout and listeners run.
        Screens.waitUntil(() -> table(form) != null && !form.progressDialog.isShowing());
        Screens.settle(200);
        return form;
    }

    static TableLayout table(EditPersonalDataActivity form) {
        // The table is looked up by the plain id 1000, not by a resource id.
        return form.findViewById(1000);
    }

    /** The form row whose label is the text. */
    static TableRow row(EditPersonalDataActivity form, String label) {
        TableLayout t = table(form);
        for (int i = 0; i < t.getChildCount(); i++) {
            View r = t.getChildAt(i);
            TextView l = r.findViewById(R.id.label_text);
            // The whole label must match, including the asterisk of a mandatory field, so "City*"
            // finds the city row and "City" would not.
            if (l != null && l.getText().toString().equals(label)) {
                return (TableRow) r;
            }
        }
        // Failing with the label in the message makes a missing or renamed field plain in the test
        // report.
        throw new AssertionError("no row " + label);
    }

    static EditText input(EditPersonalDataActivity form, String label) {
        return row(form, label).findViewById(R.id.input_text);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types into a text row as the user does: focus, text, then focus elsewhere (the field stores it). */
    static void type(EditPersonalDataActivity form, String label, String value) throws Exception {
        EditText field = input(form, label);
        // Focusing before setText and clearing focus after it are both needed, because setText
        // alone does not reach fields that keep their value only on losing focus.
        field.requestFocus();
        field.setText(value);
        field.clearFocus();
        Screens.settle(100);
    }

    /** Taps SAVE and returns the message of the dialog that answers. */
    static String save(EditPersonalDataActivity form) throws Exception {
        // The dialog showing before the tap is kept, so the wait below can tell the new answer
        // apart from it.
        View dialog = HomeScreens.lastDialog();
        TableLayout t = table(form);
        ((ViewGroup) t.getParent()).getChildAt(1).performClick();
        Screens.waitUntil(() -> HomeScreens.lastDialog() != null && HomeScreens.lastDialog() != dialog
                && !form.progressDialog.isShowing());
        View shown = HomeScreens.lastDialog();
        TextView message = shown.findViewById(R.id.dialog_message);
        // The answer comes in one of two dialog layouts, one with dialog_message and one with
        // tv_message, and the one found supplies the text.
        return (message != null ? message : (TextView) shown.findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void drawsEachKindPicksACitySavesAndTheNextLoadShowsIt() throws Exception {
        EditPersonalDataActivity form = residenceForm();
        // Kept so that the same intent can reopen the form at the end and show what the server
        // stored.
        Intent opened = form.getIntent();
        assertEquals("RESIDENCE", text(form.getWindow().getDecorView(), R.id.section_name_text));
        assertEquals("Italy", ((Spinner) row(form, "Country*").findViewById(R.id.spinner_field)).getSelectedItem());
        assertEquals("Genova", text(row(form, "City*"), R.id.select_label));
        assertEquals("16121", input(form, "Postal code*").getText().toString());
        assertEquals("Via Balbi", input(form, "Street*").getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, input(form, "House number").getInputType());
        assertEquals("5", input(form, "House number").getText().toString());
        assertEquals("01-09-2015", text(row(form, "Resident since"), R.id.select_label));
        Screens.snap(form, "i6-edit-residence");

        // the city comes from the picker: the cities of the chosen country, filtered by typing
        row(form, "City*").findViewById(R.id.select_label).performClick();
        // Tapping the city label starts the picker, and its URL carries the code of the selected
        // country.
        Intent pick = HomeScreens.started(CollectionViewActivity.class);
        assertTrue(pick.getStringExtra("completeUrl").endsWith("/p4eo-cities?country=IT&"));
        CollectionViewActivity picker = Screens.open(pick);
        RecyclerView list = picker.findViewById(R.id.collection_list);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Entries are read in list order, each with its city and its province code.
        assertEquals("Genova (GE)\nNapoli (NA)\nSorrento (NA)\nTrieste (TS)\n", Screens.texts(list));
        ((EditText) picker.findViewById(R.id.search_field)).setText("na");
        // The filter "na" leaves two of the four entries, so the wait ends when the adapter's
        // count is 2.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        Screens.settle(100);
        assertEquals("Napoli (NA)\nSorrento (NA)\n", Screens.texts(list));
        Screens.snap(picker, "i6-collection-picker");
        // The second visible entry is Sorrento, and clicking its title makes the picker finish
        // with a result.
        list.getChildAt(1).findViewById(R.id.collection_title).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to the form as the answer to the pick intent.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.settle(200);
        // The label shows only the city's name, without the province code shown in the picker.
        assertEquals("Sorrento", text(row(form, "City*"), R.id.select_label));

        input(form, "Postal code*").setText("80067");
        Screens.settle(200);
        type(form, "Street*", "Corso Italia");
        assertEquals("Your data has been saved", save(form));
        Screens.snap(form, "i6-edit-saved");
        HomeScreens.lastDialog().findViewById(R.id.dialog_ok_button).performClick();
        assertTrue(form.isFinishing());
        // The form finishes with RESULT_OK once the OK of the success dialog is tapped.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Reopening with the first intent loads from the server again, so these values show that
        // the save was stored, and the untouched date keeps its value.
        EditPersonalDataActivity again = form(opened);
        assertEquals("Sorrento", text(row(again, "City*"), R.id.select_label));
        assertEquals("80067", input(again, "Postal code*").getText().toString());
        assertEquals("Corso Italia", input(again, "Street*").getText().toString());
        assertEquals("01-09-2015", text(row(again, "Resident since"), R.id.select_label));
    }
    @Test
    public void saveNeedsEveryMandatoryValueAndThePostalCodeMustFitTheCountry() throws Exception {
        EditPersonalDataActivity form = residenceForm();
        // Emptying one mandatory field is enough for save to refuse.
        type(form, "Street*", "");
        assertEquals("Please fill all mandatory fields", save(form));

        EditText zip = input(form, "Postal code*");
        // Four digits do not fit the country's five-digit format, so the error is set as soon as
        // the text changes.
        zip.setText("1612");
        assertEquals("WRONG FORMAT (00000)", String.valueOf(zip.getError()));
        zip.setText("16122");
        Screens.settle(200);
        // the redrawn form's postal row is the only one left to receive the check
        assertEquals(1, shadowOf(Screens.app()).getReceiversForIntent(new Intent("postalBr")).size());
        // The field is looked up again through input(), because the form was redrawn and the old
        // EditText is no longer the one shown.
        assertEquals("16122", input(form, "Postal code*").getText().toString());
        assertEquals(null, input(form, "Postal code*").getError());

        // as loaded, with the street typed again, nothing mandatory is missing
        type(form, "Street*", "Via Roma");
        assertEquals("Your data has been saved", save(form));
    }

    @Test
    public void phoneTakesOnlyDigitsAndPlusAndTheEMailMustBeAnAddress() throws Exception {
        // Only the sign-in, the server reset and the spinner setting are needed here; the
        // residence form it returns is not used.
        residenceForm();
        EditPersonalDataActivity form = form(new Intent(Screens.app(), EditPersonalDataActivity.class)
                .putExtra("completeUrl", "https://webservice.hrportal.example/hr/client/p4eo-edit-contacts?employeeId=1001")
                .putExtra("sectionName", "CONTACTS"));
        EditText mobile = input(form, "Mobile phone*");
        mobile.requestFocus();
        // The field is emptied and then appended to, so the text goes through the field's input
        // filter as typing would: letters, spaces and dashes are dropped, leaving "+393331234".
        mobile.setText("");
        mobile.getText().append("+39 333-abc 1234");
        assertEquals("+393331234", mobile.getText().toString());

        EditText email = input(form, "Personal e-mail*");
        email.setText("anna.rossi@");
        // The error text ends with a space, so the exact string is compared.
        assertEquals("WRONG FORMAT ", String.valueOf(email.getError()));
        // An e-mail in the wrong format counts as a missing mandatory value when saving.
        assertEquals("Please fill all mandatory fields", save(form));
        input(form, "Personal e-mail*").setText("anna@crew.example");
        Screens.settle(200);
        assertEquals("Your data has been saved", save(form));

        // Reopening with the same intent loads from the server again, so the form shows what was
        // stored.
        EditPersonalDataActivity again = form(form.getIntent());
        assertEquals("+393331234", input(again, "Mobile phone*").getText().toString());
        assertEquals("anna@crew.example", input(again, "Personal e-mail*").getText().toString());
    }

    @Test
    public void fieldsOfKindsTheAppDoesNotDrawOrWithoutTheirParentLeaveTheRestWorking() throws Exception {
        HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // Reset after the sign-in, so these sections load the server's first values.
        PersonalDataApi.reset();
        // a scan field (a kind newer than the app) is not drawn; a postal code with no parent is
        EditPersonalDataActivity form = section("p4eo-edit-documents", "DOCUMENTS");
        // Comparing the full list of labels catches both an extra row and a missing one.
        assertEquals("Passport\nPassport expiry\nSeaman book\nSeaman book expiry\nIssuing office postal code\n", labels(form));
        // of two date rows, the one tapped shows the date picked
        row(form, "Passport expiry").findViewById(R.id.select_label).performClick();
        ((DatePicker) HomeScreens.lastDialog().findViewById(R.id.date_picker)).updateDate(2031, 5, 30);
        // DatePicker months count from zero, so the month 5 set above shows as 06 in the label.
        HomeScreens.lastDialog().findViewById(R.id.date_ok_button).performClick();
        assertEquals("30-06-2031", text(row(form, "Passport expiry"), R.id.select_label));
        // The other date row stays empty, which shows the picker writes only to the row that
        // opened it.
        assertEquals("", text(row(form, "Seaman book expiry"), R.id.select_label));
        Screens.snap(form, "i20-edit-documents");

        // the postal code alone, its country (the parent it names) not in this form
        form = section("p4eo-edit-zip", "POSTAL CODE");
        // The postal code loads its value even though the country it names as parent is not in
        // this form.
        assertEquals("16121", input(form, "Postal code*").getText().toString());
    }

    @Test
    public void aLoadOrSaveWithNoNetworkEndsInAnErrorMessage() throws Exception {
        EditPersonalDataActivity form = residenceForm();
        // The app is pointed at a closed port only after the form has loaded, so only the save
        // fails.
        offline();
        assertEquals("1008 - System Error", save(form));

        // The reopened form's load fails as well, so the wait is for the progress dialog to close,
        // not for a table.
        EditPersonalDataActivity again = Screens.open(form.getIntent());
        Screens.waitUntil(() -> !again.progressDialog.isShowing());
        assertEquals("1008 - System Error", HomeScreens.dialogMessage());
    }
}
