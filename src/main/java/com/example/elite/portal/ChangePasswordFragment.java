/*
 * Checks the old, new and confirm password fields and sends a password change request to the
 * server. An empty field gets an inline error, and a confirmation that does not match gets an
 * error on the confirm field. A new password equal to the old one shows a dialog instead.
 * Otherwise the first logged-in employee's username is read from the local database. A progress
 * dialog is shown, and a JSON body is posted through Volley. The server's cp_response value
 * decides which result dialog appears, and a network error shows its own dialog.
 */
package com.example.elite.portal;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.ironspruce.solutions.sentinel.main.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.MessageDialog;

/***
 * Change old password to new password
 */
public class ChangePasswordFragment extends Fragment {
    TextInputEditText oldPasswordField;
    TextInputEditText newPasswordField;
    TextInputEditText confirmPasswordField;
    Button changePasswordButton;

    /***
     *  Show dialog with message and icon
     */
    private void showDialog(String message, int icon) {
        // Volley callbacks can arrive after the fragment has left its activity, when getActivity
        // returns null and no fragment manager is available.
        if (getActivity() == null) return;
        MessageDialog.newInstance()
                .title(message)
                .cancelable(true)
                .image(icon)
                .listener(new MessageDialog.OnOkListener() {
                    @Override
                    public void onOk(MessageDialog dialog) {

                    }
                }).show(getActivity().getSupportFragmentManager(), "custom_image_dialog");
    }

    /***
     * Captures user change password inputs, validate and convert them to json and send via HTTP to server for processing
     */
    private void changePassword() {
        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        // When any field is empty, each empty field gets its own error, so several errors can show
        // at once and no request is sent.
        if (oldPassword.isEmpty() || oldPassword == "" || newPassword.isEmpty() || newPassword == "" || confirmPassword.isEmpty() || confirmPassword == "") {
            if (oldPassword.isEmpty() || oldPassword == "") oldPasswordField.setError("Old Password field is required");
            if (newPassword.isEmpty() || newPassword == "") newPasswordField.setError("New Password field is required");
            if (confirmPassword.isEmpty() || confirmPassword == "") confirmPasswordField.setError("Confirm Password field is required");
        }
        else {
            // The mismatch check comes first, so the same-password dialog appears only when the
            // confirmation matches.
            if (!confirmPassword.equals(newPassword)) confirmPasswordField.setError("Password not matched");
            else if (oldPassword.equals(newPassword)) {
                showDialog("New password must be different to old password.", R.drawable.ic_failed);
                return;
            }
            else {
                // get(0) requires at least one logged-in employee row; with an empty list it
                // throws IndexOutOfBoundsException.
                String username = new AppDatabaseHelper(getActivity().getApplicationContext()).getLoggedInEmployees().get(0).getUsername();
                // A new request queue is created for each submission and stopped once it answers.
                final RequestQueue requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
                JSONObject changePasswordRequest = new JSONObject();
                // Shown before the request is queued; both the response and error callbacks
                // dismiss it.
                final MessageDialog progress = MessageDialog.newInstance();
                progress.gravity(Gravity.CENTER)
                        .progress(true, "Please wait..")
                        .show(getActivity().getSupportFragmentManager(), "progress_dialog");
                // A JSONException here is only printed, and the request is still sent with
                // whatever keys were added.
                try {
                    changePasswordRequest.put("username", username);
                    changePasswordRequest.put("password", oldPassword);
                    changePasswordRequest.put("new_password", newPassword);
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                // The endpoint path is appended directly to the server_url string resource. The
                // old password travels as "password" and the new one as "new_password".
                requestQueue.add(new JsonObjectRequest(Request.Method.POST, getString(R.string.server_url) + "api/mobile/changeauthpassword", changePasswordRequest, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue serves only this one request, so it is stopped as soon as any
                        // answer arrives.
                        requestQueue.stop();
                        String cpResponse;
                        try {
                            // A reply without a cp_response key throws here and goes to the catch,
                            // which only logs it.
                            cpResponse = response.getString("cp_response");
                            Log.i("CP-response", response.toString());
                            progress.cancelable(true).dismiss();
                            // Only "success" and "invalid_password" show a dialog; any other value
                            // just closes the progress dialog.
                            if (cpResponse.equals("success")) {
                                showDialog("Password Changed!", R.drawable.ic_success);
                                // The fields are cleared only after a confirmed success, so a
                                // failed attempt keeps the typed text.
                                oldPasswordField.setText("");
                                newPasswordField.setText("");
                                confirmPasswordField.setText("");
                            } else if (cpResponse.equals("invalid_password")) showDialog("Incorrect Password!", R.drawable.ic_failed);
                        }catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("VError", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on network failure or an error reply, and it also stops the
                        // one-off queue.
                        requestQueue.stop();
                        progress.cancelable(true).dismiss();
                        showDialog("Network connection failed. PLease try again", R.drawable.ic_network_failed);
                    }
                }));
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("ChangePassword");

        oldPasswordField = getActivity().findViewById(R.id.cpTxtOldPass);
        newPasswordField = getActivity().findViewById(R.id.cpTxtNewPass);
        confirmPasswordField = getActivity().findViewById(R.id.cpTxtConfirmPass);
        changePasswordButton = getActivity().findViewById(R.id.btnChangePassword);

        // Every tap runs the whole validation and may send a new request, each with its own queue.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }
}
