/*
 * Shows the logged-in user's profile and refreshes the stored copy from the server. When the view
 * is created, the code binds the form fields, starts an asynchronous login request to the server,
 * and then at once fills the fields from the local database row. The fields therefore show the row
 * as it was before the request. A successful response overwrites that row, so the newer data
 * appears only on a later visit. Every step reads element 0 of the logged-in list, so at least one
 * logged-in row must exist, or an IndexOutOfBoundsException is thrown.
 */
package com.example.elite.portal;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.dialog.MessageDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.UserProfile;
import com.ironspruce.solutions.sentinel.main.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Bound in onViewCreated; populateFields fills it through Glide rather than with setText.
     */
    ImageView profilePhoto;
    /**
     * Read-only display targets, all looked up in onViewCreated before either fetch or populate
     * runs.
     */
    TextInputEditText fullName, userName,gender,employeeNumber,address,birthDate,
            birthPlace,telephone,contactNumber,jobTitle,department,
            emergencyContactName,emergencyContactNumber;
    /**
     * Assigned in onViewCreated and used by fetchProfile, including inside its asynchronous
     * response callback.
     */
    AppDatabaseHelper userDao;

    /**
     * Builds a dismissible dialog with an empty title and a no-op OK handler. It reuses the same
     * fragment tag as the network-error dialog in fetchProfile.
     */
    private void showImageDialog(String message, int image) {
        MessageDialog.newInstance().title("").cancelable(true).image(image).message(message)
                .listener(new MessageDialog.OnOkListener() {
                    @Override
                    public void onOk(MessageDialog dialogFragment) {
                    }
                }).show(getActivity().getSupportFragmentManager(), "custom_image_dialog");
    }
    /**
     * Fills the form from local data only and never waits for fetchProfile's response. The local
     * helper here shadows the userDao field with a separate instance.
     */
    private void populateFields(){
        AppDatabaseHelper userDao = new AppDatabaseHelper(getActivity().getApplicationContext());
        final List<UserProfile> profiles = userDao.getLoggedInEmployees();

        // While the photo loads, the thumbnail drawable is shown. If the load fails, the
        // broken-image drawable replaces it.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_thumbnail) // Placeholder image to show while loading
                .centerCrop()
                .dontAnimate()
                .error(R.drawable.ic_broken_image);
        // The URL is the configured server URL, then "storage/user_photo/", then the stored photo
        // file name, with no separator added between them.
        String imageUrl = getString(R.string.server_url) + "storage/user_photo/"+profiles.get(0).getPhoto();
        Glide.with(getContext())
                .load(imageUrl) // Load the image from the URL
                .apply(requestOptions) // Apply the RequestOptions
                .into(profilePhoto);

        // The name is joined in first, last, middle order, with single spaces.
        fullName.setText(profiles.get(0).getFirstName()+" "+profiles.get(0).getLastName()+" "+profiles.get(0).getMiddleName());
        userName.setText(profiles.get(0).getUsername());
        gender.setText(profiles.get(0).getGender());
        employeeNumber.setText(profiles.get(0).getNum());
        address.setText(profiles.get(0).getAddress());
        birthDate.setText(profiles.get(0).getBirthdate());
        birthPlace.setText(profiles.get(0).getBirthplace());
        telephone.setText(profiles.get(0).getTelephone());
        contactNumber.setText(profiles.get(0).getContact());
        jobTitle.setText(profiles.get(0).getJobTitle());
        department.setText(profiles.get(0).getDepartment());
        emergencyContactName.setText(profiles.get(0).getEmergencyContactName());
        emergencyContactNumber.setText(profiles.get(0).getEmergencyContactNum());

    }
    /**
     * Posts the stored username and password of the first logged-in row as JSON. Only on an
     * "auth_res" of "success" does it rebuild that row from the returned "users" object and write
     * it back.
     */
    private void fetchProfile() {
        final List<UserProfile> profiles = userDao.getLoggedInEmployees();

        String email = profiles.get(0).getUsername();
        String password = profiles.get(0).getPassword();
        // Captured before the request so the callback can keep the local row id after the server
        // data replaces the other fields.
        final int id = profiles.get(0).getId();
        JSONObject jsonBody = new JSONObject();
        // put only throws for non-finite numbers or a null key, so with these string values the
        // catch is not expected to run.
        try {
            jsonBody.put("username", email);
            jsonBody.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mainURL = getString(R.string.server_url) + "api/mobile/authuser";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                mainURL,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when "auth_res" is missing. The catch
                            // below then logs it, and nothing is updated or shown.
                            String status = response.getString("auth_res");
                            Log.i("PofileFragmentresponse",status);
                            // Any status other than "success" is ignored without a message to the
                            // user.
                            if (status.equals("success")) {
                                JSONObject user = response.getJSONObject("users");
                                user.getString("user_id");
                                String user_email = user.getString("user_email");
                                // The password is kept from the local row, not taken from the
                                // response, so later requests keep sending the same stored
                                // credentials.
                                String user_password = profiles.get(0).getPassword();
                                String user_PRN = user.getString("user_PRN");
                                String user_firstname = user.getString("user_firstname");
                                String user_lastname = user.getString("user_lastname");
                                String user_middlename = user.getString("user_middlename");
                                // Each of the six parts is followed by one space, including the
                                // last. For example, parts "a", "b", "c", "d", "e" and "f" become
                                // "a b c d e f ".
                                String user_address =       user.getString("user_house_num")+" "+
                                                            user.getString("user_street")+" "+
                                                            user.getString("user_barangay")+" "+
                                                            user.getString("user_city")+" "+
                                                            user.getString("user_province")+" "+
                                                            user.getString("user_zip_code")+" ";
                                String user_mobile_num = user.getString("user_mobile_num");
                                String user_telephone_num = user.getString("user_telephone_num");
                                String user_email2 = user.getString("user_email");
                                String user_birthdate = user.getString("user_birthdate");
                                String user_birthplace = user.getString("user_birthplace");
                                String user_gender = user.getString("user_gender");
                                String user_emergency_contact_name = user.getString("user_emergency_contact_name");
                                String user_emergency_contact_num = user.getString("user_emergency_contact_num");
                                String user_photo = user.getString("user_photo");
                                String user_type = user.getString("user_type");
                                String user_is_active = user.getString("user_is_active");
                                String user_rfid = user.getString("user_rfid");
                                String etype_name = user.getString("etype_name");
                                String job_title_name = user.getString("job_title_name");
                                String department_name = user.getString("department_name");
                                String level_name = user.getString("level_name");
                                String course_name = user.getString("course_name");
                                String section_name = user.getString("section_name");

                                // The arguments are positional, so their order must match the
                                // UserProfile constructor exactly. The literal "1" fills one
                                // position that is not taken from the response.
                                UserProfile updatedUser = new UserProfile(
                                   user_email,
                                   user_password,
                                   user_firstname,
                                   user_middlename,
                                   user_lastname,
                                   user_photo,
                                   user_email2,
                                   user_mobile_num,
                                   user_rfid,
                                   user_address,
                                   user_birthdate,
                                   user_birthplace,
                                   user_gender,
                                   user_telephone_num,
                                   user_emergency_contact_name,
                                   user_emergency_contact_num,
                                   user_type,
                                   job_title_name,
                                   department_name,
                                   user_PRN,
                                   etype_name,
                                   user_is_active,
                                   "1",
                                        level_name,
                                        course_name,
                                        section_name
                                );
                                // Without the original id, updateEmployee would have no key to
                                // match the existing row.
                                updatedUser.setId(id);

                                long update=userDao.updateEmployee(updatedUser);

                                // Any return value other than exactly 1, including 0, shows the
                                // retry hint. Nothing re-populates the fields here in either case.
                                if(update!=1){
                                    showImageDialog("Info not Updated. Try to revisit this page to update", R.drawable.ic_info);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("VError",e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The response can arrive after the fragment has detached. With no
                        // activity there is no fragment manager to show the dialog on.
                        if (getActivity() == null) return;
                        MessageDialog.newInstance()
                                .title("Network connection timeout. Please try again")
                                .cancelable(true)
                                .image(R.drawable.ic_network_failed)
                                .show(getActivity().getSupportFragmentManager(), "custom_image_dialog");
                    }
                });
        // A new request queue is created on every call rather than shared.
        Volley.newRequestQueue(getActivity().getApplicationContext()).add(jsonObjectRequest);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Profile");

        // This must be set before fetchProfile runs, because fetchProfile and its callback both
        // read the field.
        userDao =new AppDatabaseHelper(getActivity().getApplicationContext());

        // The lookups search the activity's view hierarchy by id, so each id must be unique among
        // the views the activity currently holds.
        profilePhoto=getActivity().findViewById(R.id.profilePhoto);
        fullName=getActivity().findViewById(R.id.profileFullname);
        userName=getActivity().findViewById(R.id.profileUserName);
        gender=getActivity().findViewById(R.id.profileGender);
        employeeNumber=getActivity().findViewById(R.id.profileEmployeeNum);
        address=getActivity().findViewById(R.id.profileAddress);
        birthDate=getActivity().findViewById(R.id.profileBirthDate);
        birthPlace=getActivity().findViewById(R.id.profileBirhtPlace);
        telephone=getActivity().findViewById(R.id.profileTelephone);
        contactNumber=getActivity().findViewById(R.id.profileContact);
        jobTitle=getActivity().findViewById(R.id.profileJobTitle);
        department=getActivity().findViewById(R.id.profileDepartment);
        emergencyContactName=getActivity().findViewById(R.id.profileEmerContactName);
        emergencyContactNumber=getActivity().findViewById(R.id.profileEmerContactNum);

        // Only the request is queued here, and it returns at once. populateFields then runs
        // against the data that was already stored.
        fetchProfile();
        populateFields();
    }
}
