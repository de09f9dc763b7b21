/*
 * Collects a username and password, posts them as JSON to the server's authentication endpoint,
 * and on success stores the returned profile in the local database before opening MainActivity.
 * onCreate creates the database helper and the main intent before anything else, because
 * redirectIfLoggedIn needs both and runs before the views are bound. A click on the login button
 * leads to attemptLogin, which either marks the empty fields or shows a blocking progress dialog
 * and queues one request. The Volley response and error listeners then stop the queue, dismiss
 * that dialog and branch on the server's auth_res value.
 */
package com.example.elite.portal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.UserProfile;
import com.ironspruce.solutions.sentinel.main.R;

import app.dialog.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The activity is its own click listener, so onClick tells buttons apart by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText usernameField;
    EditText passwordField;
    TextView passwordError;
    TextView usernameError;
    /**
     * username and password hold the values read by the latest attemptLogin call, and the success
     * listener reads password from here when it builds the stored profile.
     */
    String username;
    String password;
    Button loginButton;

    /**
     * Created in onCreate before redirectIfLoggedIn queries it, and written only after the server
     * reports success.
     */
    AppDatabaseHelper userStore;

    /**
     * One intent is reused both for the startup redirect and for the redirect after a stored
     * login.
     */
    Intent mainIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userStore = new AppDatabaseHelper(this);
        mainIntent = new Intent(this, MainActivity.class);
        // startActivity does not end this activity, so the view binding below still runs after a
        // redirect.
        redirectIfLoggedIn();
        usernameField = this.findViewById(R.id.editTextUserName);
        passwordField = this.findViewById(R.id.editTextPassword);
        passwordError = this.findViewById(R.id.txtErrorPassword);
        usernameError =this.findViewById(R.id.txtErrorUserName);
        loginButton = this.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);

    }

    /**
     * Shows a cancelable dialog with a title and a drawable, and its OK listener does nothing, so
     * tapping OK just closes it; used for the two rejection results.
     */
    private void showImageDialog(String message, int imageId) {
        MessageDialog.newInstance()
                .title(message)
                .cancelable(true)
                .image(imageId)
                .listener(new MessageDialog.OnOkListener() {
                    @Override
                    public void onOk(MessageDialog dialogFragment) { }
                })
                .show(getSupportFragmentManager(), "custom_image_dialog");
    }

    /**
     * Redirects only when exactly one logged-in record exists, so zero or two such rows leave the
     * user on the login screen.
     */
    private void redirectIfLoggedIn() {
        List<UserProfile> loggedIn = userStore.getLoggedInEmployees();
        if(loggedIn.size() == 1) {
            startActivity(mainIntent);
        }
    }

    private void attemptLogin() {
        username = usernameField.getText().toString();
        password = passwordField.getText().toString();
        Log.i("credentials: ", username);

        // Both fields must be non-empty, and clearing the error labels first removes messages left
        // by an earlier failed attempt.
        if(!username.isEmpty() && username != "" && !password.isEmpty() && password != "") {
            usernameError.setText("");
            passwordError.setText("");

            // A new queue is made for each attempt, and both listeners stop it once this single
            // request has finished.
            final RequestQueue requestQueue = Volley.newRequestQueue(this);

            // Show progress dialog

            final MessageDialog dialog = MessageDialog.newInstance();

            // If put throws, the exception is only printed and the request is still sent with
            // whatever was added.
            JSONObject loginCredentials = new JSONObject();
            try {
                loginCredentials.put("username", username);
                loginCredentials.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The progress dialog is not cancelable, so the user cannot dismiss it while the
            // request is running; each listener makes it cancelable again before dismissing it.
            dialog
                    .gravity(Gravity.CENTER)
                    .cancelable(false)
                    .progress(true, "Logging In..")
                    .show(getSupportFragmentManager(), "progress_dialog");

            // The path is appended to the server_url resource with no separator, so that resource
            // has to end with a slash.
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    getString(R.string.server_url) + "api/mobile/authuser",
                    loginCredentials,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            requestQueue.stop();
                            try {
                                // A response without auth_res throws here and jumps straight to
                                // the catch block, skipping every line below.
                                String authResult = response.getString("auth_res");
                                Log.i("response", response.toString());
                                // hide the progress dialog
                                dialog.cancelable(true).dismiss();

                                // On success every key read from the users object must be present,
                                // since any missing key throws and nothing gets stored.
                                if (authResult.equals("success")) {
                                    JSONObject userToAuth = response.getJSONObject("users");

                                    String user_id = userToAuth.getString("user_id");
                                    String email = userToAuth.getString("user_email");
                                    String user_prn = userToAuth.getString("user_PRN");
                                    String firstname = userToAuth.getString("user_firstname");
                                    String lastname = userToAuth.getString("user_lastname");
                                    String middlename = userToAuth.getString("user_middlename");
                                    // The parts are joined by single spaces in a fixed order, so
                                    // house number 12, street Main, then barangay, zip, city and
                                    // province become one string starting "12 Main".
                                    String address = userToAuth.getString("user_house_num") + " " +
                                            userToAuth.getString("user_street") + " " +
                                            userToAuth.getString("user_barangay") + " " +
                                            userToAuth.getString("user_zip_code") + " " +
                                            userToAuth.getString("user_city") + " " +
                                            userToAuth.getString("user_province");
                                    String mobile_num = userToAuth.getString("user_mobile_num");
                                    String telephone_num = userToAuth.getString("user_telephone_num");
                                    // This reads the same user_email key as email, so both profile
                                    // slots get the same value.
                                    String contact_email = userToAuth.getString("user_email");
                                    String birthdate = userToAuth.getString("user_birthdate");
                                    String birthplace = userToAuth.getString("user_birthplace");
                                    String gender = userToAuth.getString("user_gender");
                                    String emergency_contact_name = userToAuth.getString("user_emergency_contact_name");
                                    String emergency_contact_num = userToAuth.getString("user_emergency_contact_num");
                                    String photo = userToAuth.getString("user_photo");
                                    String type = userToAuth.getString("user_type");
                                    String is_active = userToAuth.getString("user_is_active");
                                    String rfid = userToAuth.getString("user_rfid");
                                    String type_name = userToAuth.getString("etype_name");
                                    String job_title_name = userToAuth.getString("job_title_name");
                                    String dept_name = userToAuth.getString("department_name");
                                    String level = userToAuth.getString("level_name");
                                    String course = userToAuth.getString("course_name");
                                    String section = userToAuth.getString("section_name");

                                    // The constructor is positional, so the argument order must
                                    // match UserProfile. The typed password is stored rather than
                                    // anything returned by the server, and the literal "1" goes in
                                    // the slot after is_active.
                                    boolean employeeInserted = userStore.insertEmployee(new UserProfile(
                                            email,
                                            password,
                                            firstname,
                                            middlename,
                                            lastname,
                                            photo,
                                            contact_email,
                                            mobile_num,
                                            rfid,
                                            address,
                                            birthdate,
                                            birthplace,
                                            gender,
                                            telephone_num,
                                            emergency_contact_name,
                                            emergency_contact_num,
                                            type,
                                            job_title_name,
                                            dept_name,
                                            user_prn,
                                            type_name,
                                            is_active,
                                            "1",
                                            level,
                                            course,
                                            section
                                    ));

                                    // The app moves to the main screen only when the insert
                                    // succeeds. Otherwise a generic message appears under the
                                    // password field.
                                    if(employeeInserted) {
                                        startActivity(mainIntent);
                                    } else {
                                        passwordError.setText("Something went wrong");
                                    }

                                } else if (authResult.equals("invalid_username")) {
                                    showImageDialog("Invalid Username", R.drawable.ic_failed);
                                } else if (authResult.equals("invalid_password")) {
                                    showImageDialog("Incorrect Password", R.drawable.ic_failed);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("VError", e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every Volley failure ends up here, whether it is a timeout, a
                            // missing connection or an error status, yet the dialog always reports
                            // a timeout.
                            requestQueue.stop();
                            dialog.cancelable(true).dismiss();
                            MessageDialog.newInstance()
                                    .title("Network connection timeout. Please try again")
                                    .cancelable(true)
                                    .image(R.drawable.ic_network_failed)
                                    .show(getSupportFragmentManager(), "custom_image_dialog");
                        }
                    }
            );

            // Adding the request to the queue sends it, because Volley.newRequestQueue has already
            // started the queue, and Volley delivers both listeners on the main thread.
            requestQueue.add(request);
        } else {
            // Each empty field gets its own message, so both messages can show at once.
            if (username.isEmpty() || username == "") {
                usernameError.setText("User Name field is required");
            }

            if (password.isEmpty() || password == "") {
                passwordError.setText("Password field is required ");
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the login button is registered with this listener, so btnLogin is the only id
        // handled.
        switch (v.getId()) {
            case R.id.btnLogin:
                attemptLogin();
                break;
        }
    }
}
