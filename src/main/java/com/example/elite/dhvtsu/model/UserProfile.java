/*
 * Carries one user's account, personal, contact, job and school details as strings plus an int id.
 * It is filled either by the long constructor or by setters after the empty one. The database test
 * stores one profile, reads it back through getLoggedInEmployees and compares names, department,
 * num, type and isActive field by field. No field is checked or converted here, so every value
 * comes back exactly as it was set.
 */
package com.example.elite.dhvtsu.model;

public class UserProfile {
    /**
     * Not among the constructor's arguments: a profile built with either constructor keeps 0 here
     * until setId is called.
     */
    private int id;
    private String username;
    private String password;
    private String firstName;
    private String middleName;
    private String lastName;
    private String photo;
    private String email;
    private String contact;
    private String rfid;
    private String address;
    private String birthdate;
    private String birthplace;
    private String gender;
    private String telephone;
    private String emergencyContactName;
    private String emergencyContactNum;
    private String userType;
    private String jobTitle;
    private String department;
    private String num;
    private String type;
    /**
     * Both flags are strings. The database test reads "1" from isActive of the stored profile and
     * writes "0" to isLogin to log that profile out.
     */
    private String isActive;
    private String isLogin;
    /**
     * level, course and section have getters but no setters, so only the long constructor can give
     * them a value; after the empty constructor they stay null.
     */
    private String level;
    private String course;
    private String section;

    public UserProfile() { }

    /**
     * All 26 arguments are Strings taken in the same order as the fields, so the compiler cannot
     * catch two swapped arguments; a caller must pass them in exactly this order. userType and
     * type are separate arguments, as are contact and telephone, and each lands only in its own
     * field.
     */
    public UserProfile(String username,
                       String password,
                       String firstName,
                       String middleName,
                       String lastName,
                       String photo,
                       String email,
                       String contact,
                       String rfid,
                       String address,
                       String birthdate,
                       String birthplace,
                       String gender,
                       String telephone,
                       String emergencyContactName,
                       String emergencyContactNum,
                       String userType,
                       String jobTitle,
                       String department,
                       String num,
                       String type,
                       String isActive,
                       String isLogin,
                       String level,
                       String course,
                       String section) {
        this.username = username;
        this.password = password;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.photo = photo;
        this.email = email;
        this.contact = contact;
        this.rfid = rfid;
        this.address = address;
        this.birthdate = birthdate;
        this.birthplace = birthplace;
        this.gender = gender;
        this.telephone = telephone;
        this.emergencyContactName = emergencyContactName;
        this.emergencyContactNum = emergencyContactNum;
        this.userType = userType;
        this.jobTitle = jobTitle;
        this.department = department;
        this.num = num;
        this.type = type;
        this.isActive = isActive;
        this.isLogin = isLogin;
        this.level = level;
        this.course = course;
        this.section = section;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getMiddleName() { return middleName; }
    public void setMiddleName(String middleName) { this.middleName = middleName; }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getContact() { return contact; }
    public void setContact(String contact) { this.contact = contact; }

    public String getRfid() { return rfid; }
    public void setRfid(String rfid) { this.rfid = rfid; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getBirthdate() { return birthdate; }
    public void setBirthdate(String birthdate) { this.birthdate = birthdate; }

    public String getBirthplace() { return birthplace; }
    public void setBirthplace(String birthplace) { this.birthplace = birthplace; }

    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }

    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }

    public String getEmergencyContactName() { return emergencyContactName; }
    public void setEmergencyContactName(String emergencyContactName) { this.emergencyContactName = emergencyContactName; }

    public String getEmergencyContactNum() { return emergencyContactNum; }
    public void setEmergencyContactNum(String emergencyContactNum) { this.emergencyContactNum = emergencyContactNum; }

    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }

    public String getJobTitle() { return jobTitle; }
    public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }

    public String getDepartment() { return department; }
    public void setDepartment(String department) { this.department = department; }

    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getIsActive() { return isActive; }
    public void setIsActive(String isActive) { this.isActive = isActive; }

    /**
     * The database test logs a profile out by setting "0" here and saving it with updateEmployee;
     * after that, getLoggedInEmployees no longer returns the profile.
     */
    public String getIsLogin() { return isLogin; }
    public void setIsLogin(String isLogin) { this.isLogin = isLogin; }

    public String getLevel() { return level; }

    public String getCourse() { return course; }

    public String getSection() { return section; }
}
